/*
 * Resumable download of one URL into the file at filePath. download measures the file already on
 * disk, asks for the rest with a Range header and enqueues the call. handleResponse then writes
 * the body from that offset through a RandomAccessFile and reports start, whole-file percentage,
 * completion or failure to the listener. The stream and file fields are shared by handleResponse
 * and close, so each exit path can release them. saveWithProgress and save are other writers that
 * take a response directly, and cancel deletes the file and cancels the pending call.
 */
package com.weldeno.moduel.download;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.weldeno.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileDownloader extends Downloader {
    private static final String TAG = "FileDownloader";
    /**
     * Byte offset where writing resumes. download sets it from the file on disk and every writer
     * reads it, so download must run before a response is handled.
     */
    private long startsPoint;
    private String filePath;
    /**
     * Call created by download. Whether it was cancelled decides if a read or write error is
     * reported as a failure.
     */
    private Call downloadTask;

    public FileDownloader(String filePath) {
        this.filePath = filePath;
    }

    /**
     * These are fields rather than locals so that close can release whatever handleResponse
     * managed to open.
     */
    InputStream is;
    BufferedInputStream bis;
    RandomAccessFile randomAccessFile;

    @Override
    public void handleResponse(Response response) {
        // Any status outside 200–299 closes the response and fails without touching the file.
        if (!response.isSuccessful()) {
            LogUtil.e(TAG, "handleResponse code:" + response.code());
            response.close();
            downloadListener.failed("下载出错");
            return;
        }
        long length = response.body().contentLength();
        // An empty body counts as finished, and the file on disk is reported complete as it is. An
        // unknown length (-1) is not caught here and falls through to the copy.
        if (length == 0) {
            LogUtil.d(TAG, "handleResponse: response.body().contentLength() = 0");
            LogUtil.d(TAG, "下载完成:" + filePath);
            response.close();
            downloadListener.complete(filePath);
            return;
        }
        LogUtil.d(TAG, "下载开始: length_", length, "start", startsPoint);
        // The total passed to start is the full file size: 499 bytes kept plus 501 remaining gives
        // 1,000.
        downloadListener.start(length + startsPoint);

        is = response.body().byteStream();
        bis = new BufferedInputStream(is);
        File file = new File(filePath);
        boolean fileError = false;
        try {
            // Mode rwd writes content through to storage on every write and creates the file if it
            // is absent. seek places the first write at the resume offset rather than at zero.
            randomAccessFile = new RandomAccessFile(file, "rwd");
            randomAccessFile.seek(startsPoint);
        } catch (FileNotFoundException e) {
            fileError = true;
            LogUtil.e(TAG, "handleResponse FileNotFoundException:" + e);
            downloadListener.failed("下载出错, 文件读取失败");
            return;
        } catch (IOException e) {
            fileError = true;
            LogUtil.e(TAG, "handleResponse randomAccessFile seek IOException:" + e);
            downloadListener.failed("下载出错, 文件读写失败");
            return;
        } finally {
            // The finally block still runs after the returns in the catches, so either failure
            // releases the response streams opened above. On success fileError stays false and the
            // streams stay open for the copy loop.
            if (fileError) {
                close();
            }
        }

        double current = startsPoint;
        double total = startsPoint + length;
        // Chunks of 2 KB. A read may return fewer bytes than that, and only len bytes are written.
        byte[] buff = new byte[2048];
        try {
            int len;
            while ((len = bis.read(buff)) != -1) {
                current += len;
                // Progress is for the whole file, including bytes kept on disk. Resuming at 499 of
                // 1,000 with 200 bytes read gives (699 / 1000) * 100 = 69. The operands are
                // doubles so the division is not truncated to 0. None is reported when the
                // body's length is unknown (-1).
                if (length > 0) {
                    int p = (int) (current / total * 100);
                    downloadListener.loading(p);
                }
                // A write failure stops the copy. If the call was already cancelled, the failure
                // is expected and nothing is reported.
                if (!writeAccessFile(randomAccessFile, buff, len)) {
                    if (!downloadTask.isCanceled()) {
                        downloadListener.failed("下载出错, 文件写入失败");
                    }
                    return;
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "handleResponse InputStream.read IOException:" + e);
            // Cancelling an OkHttp call makes the pending read throw, so a cancelled download ends
            // without a failure report.
            if (!downloadTask.isCanceled()) {
                downloadListener.failed("下载出错, 请检查网络状况");
            }
            return;
        } finally {
            // streams are released before reporting completion
            close();
        }
        LogUtil.d(TAG, "下载完成:" + filePath);
        // Reports the absolute path, whereas the empty-body case reports filePath as it was given.
        downloadListener.complete(file.getAbsoluteFile() + "");
    }

    /**
     * Closes the raw stream before its buffered wrapper. An exception from one close skips the
     * remaining closes and is only printed.
     */
    private void close() {
        try {
            if (is != null) {
                is.close();
            }
            if (bis != null) {
                bis.close();
            }
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same copy as handleResponse, using locals instead of fields and without the status or cancel
     * checks. Any exception, including a failed write, becomes one generic failure.
     */
    public void saveWithProgress(Response response) {
        long length = response.body().contentLength();
        if (length == 0) {
            LogUtil.d(TAG, "handleResponse: response.body().contentLength() = 0");
            downloadListener.complete(filePath);
            return;
        }
        downloadListener.start(length + startsPoint);

        InputStream is = null;
        BufferedInputStream bis = null;
        long current = startsPoint;
        double total = startsPoint + length;
        byte[] buff = new byte[2048];
        RandomAccessFile randomAccessFile = null;
        try {
            is = response.body().byteStream();
            bis = new BufferedInputStream(is);
            File file = new File(filePath);
            randomAccessFile = new RandomAccessFile(file, "rwd");
            randomAccessFile.seek(startsPoint);
            int len;
            while ((len = bis.read(buff)) != -1) {
                current += len;
                // current is a long but total is a double, so the division is done in floating
                // point: 750 of 1,000 gives 75.
                int p = (int) (current / total * 100);
                downloadListener.loading(p);
                randomAccessFile.write(buff, 0, len);
            }
            downloadListener.complete(file.getAbsoluteFile() + "");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "handleResponse error:" + e + ", msg:" + e.getMessage());
            downloadListener.failed("下载出错");
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Turns a write IOException into false so that the caller decides whether to report it.
     */
    private boolean writeAccessFile(RandomAccessFile randomAccessFile, byte[] buff, int len) {
        try {
            randomAccessFile.write(buff, 0, len);
        } catch (IOException e) {
            LogUtil.e(TAG, "writeAccessFile IOException:" + e);
            return false;
        }
        return true;
    }

    @Override
    public void download(String url) {
        LogUtil.d(TAG, "url:" + url);
        // Must come before the request is built, because both the Range header and the later seek
        // use this offset.
        startsPoint = getFileStart();
        LogUtil.d(TAG, "startsPoint", startsPoint);
        Request.Builder builder = new Request.Builder();
        builder.get();
        builder.url(url);
        // Open-ended range: bytes=499- asks for everything from offset 499 to the end.
        builder.header("RANGE", "bytes=" + startsPoint + "-");
        Request mRequest = builder.build();
        okHttpClient.newBuilder().addInterceptor(createInterceptor(downloadListener));
        downloadTask = okHttpClient.newCall(mRequest);
        // enqueue runs the request off the calling thread, and the result arrives in onResponse or
        // onFailure.
        downloadTask.enqueue(this);
    }

    /**
     * Writes the body into a memory-mapped region of the file that starts at startsPoint and is
     * sized by contentLength. The listener is not notified, and errors are only printed.
     */
    public void save(Response response) {
        ResponseBody body = response.body();
        InputStream in = body.byteStream();
        FileChannel channelOut = null;
        RandomAccessFile randomAccessFile = null;
        try {
            File file = new File(filePath);
            randomAccessFile = new RandomAccessFile(file, "rwd");
            channelOut = randomAccessFile.getChannel();
            // A READ_WRITE mapping grows the file when startsPoint plus the length exceeds its
            // current size.
            MappedByteBuffer mappedByteBuffer = channelOut.map(FileChannel.MapMode.READ_WRITE, startsPoint,
                    body.contentLength());
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                mappedByteBuffer.put(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
                if (channelOut != null) {
                    channelOut.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建拦截器
     */
    private Interceptor createInterceptor(final DownloadListener downloadListener) {
        // Wraps each response body in a DownloadResponseBody that receives the listener.
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownloadResponseBody(originalResponse, downloadListener))
                        .build();
            }
        };
    }

    /**
     * 获取断点续传的起始位置
     */
    private long getFileStart() {
        // Returns the file length minus one for a non-empty file, so the last stored byte is
        // requested again and overwritten. 500 bytes on disk gives 499, and a missing or empty
        // file gives 0.
        File file = new File(filePath);
        long end = file.length();
        return end > 0 ? end - 1 : end;
    }

    public void cancel() {
        // The file is deleted before the call is cancelled, so a later download starts from offset
        // 0.
        delete();
        if (downloadTask != null && !downloadTask.isCanceled()) {
            downloadTask.cancel();
        }
    }

    public void delete() {
        File file = new File(filePath);
        // A missing file is skipped, and the result of the deletion is not checked.
        if (file.exists()) {
            file.delete();
        }
    }
}
