/*
 * Reads a channel name embedded in an APK. It finds the ZIP end-of-central-directory record and
 * takes the central directory offset from it. It then reads the signing block that ends at that
 * offset and walks the block's ID-value pairs for the channel entry, whose JSON value get parses.
 * A missing block, a malformed block, an I/O error and a JSON error all end as null rather than an
 * exception.
 */
package com.weldeno.channel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * 读取walle渠道包：APK签名块（v2）中id为0x71777777的值是json，其channel字段为渠道。
 * 没有签名块或没有渠道时返回null
 */
public class ChannelReaderWalle {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIG = 0x06054b50;
    private static final String APK_SIG_MAGIC = "APK Sig Block 42";

    public static ChannelInfoWalle get(File apk) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apk, "r");
            String json = readChannelBlock(file);
            if (json == null) {
                return null;
            }
            // optString with a null fallback returns null when the key is absent, so a block
            // without channel gives null.
            String channel = new JSONObject(json).optString("channel", null);
            return channel == null ? null : new ChannelInfoWalle(channel);
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static String readChannelBlock(RandomAccessFile file) throws IOException {
        long cdOffset = findCentralDirOffset(file);
        // The 24-byte footer plus the leading 8-byte size field must fit before the central
        // directory.
        if (cdOffset < 32) {
            return null;
        }
        // 签名块尾部：8字节块大小 + 16字节魔数
        ByteBuffer footer = read(file, cdOffset - 24, 24);
        // The size field counts the whole block except its leading 8-byte copy, so the pairs start
        // at cdOffset - blockSize and span blockSize - 24 bytes.
        long blockSize = footer.getLong(0);
        byte[] magic = new byte[16];
        footer.position(8);
        footer.get(magic);
        // The size bounds keep the block start, cdOffset - blockSize - 8, at or after the start of
        // the file.
        if (!APK_SIG_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))
                || blockSize < 24 || blockSize > cdOffset - 8) {
            return null;
        }
        long pairsStart = cdOffset - blockSize;
        ByteBuffer pairs = read(file, pairsStart, (int) (blockSize - 24));
        // Each pair is an 8-byte length that covers the 4-byte id and the value, so reading one
        // header needs at least 12 bytes.
        while (pairs.remaining() >= 12) {
            long len = pairs.getLong();
            // The length must cover the id and must fit in the remaining bytes, otherwise the
            // block is treated as absent.
            if (len < 4 || len > pairs.remaining()) {
                return null;
            }
            int id = pairs.getInt();
            byte[] value = new byte[(int) len - 4];
            pairs.get(value);
            if (id == CHANNEL_BLOCK_ID) {
                return new String(value, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * 从文件尾部找ZIP End of Central Directory，返回中央目录偏移，找不到返回-1
     */
    private static long findCentralDirOffset(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < 22) {
            return -1;
        }
        // An EOCD record is 22 bytes plus a comment of up to 0xffff bytes, so only that much of
        // the tail is read.
        int tail = (int) Math.min(length, 22 + 0xffff);
        ByteBuffer buf = read(file, length - tail, tail);
        // Scans backward from the last possible position. A candidate counts only when its
        // comment-length field equals the bytes after the record; with no comment, the match is at
        // tail - 22 with length 0.
        for (int i = tail - 22; i >= 0; i--) {
            if (buf.getInt(i) == EOCD_SIG && (buf.getShort(i + 20) & 0xffff) == tail - 22 - i) {
                // The offset is an unsigned 32-bit field, so it is widened without sign extension.
                return buf.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] data = new byte[size];
        file.seek(offset);
        file.readFully(data);
        // ZIP and signing block fields are little-endian.
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }
}
