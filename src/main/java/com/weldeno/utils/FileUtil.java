/*
 * File helpers for device numbers, update packages and text files. A device number is stored in
 * the app's internal files directory and, when storage write permission is granted, in a hidden
 * file per appId under a folder on external storage. Both routes go through readTxtFile and
 * writeFile, which report failure as null or false instead of throwing. The rest covers the update
 * APK location, free space, permission bits, and reading an account name out of a URL.
 */
package com.weldeno.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写：设备号文件、更新包路径、文本文件
 */
public class FileUtil {
    private static final String DEVICE_FILE = "weldeno_device_no";
    private static final String EXTERNAL_DIR = "WeldeNo";

    public static String readDeviceFileFromInternal(Context context) {
        // Returns null if the file has never been written.
        return readTxtFile(new File(context.getFilesDir(), DEVICE_FILE).getPath());
    }

    public static void saveDeviceFileInternal(Context context, String deviceNo) {
        // Overwrites any earlier number (append is false); a failed write is only logged inside
        // writeFile.
        writeFile(new File(context.getFilesDir(), DEVICE_FILE).getPath(), deviceNo.getBytes(StandardCharsets.UTF_8), false);
    }

    /**
     * 外部存储中每个appId一个设备号文件（卸载重装后仍在），没有存储权限时读不到
     */
    public static String readDeviceFile(Context context, int appId) {
        // Without the storage write permission this returns null, the same as a missing file.
        if (!HostDeviceUtil.hasSdcardWritePermission(context)) {
            return null;
        }
        return readTxtFile(getExternalDeviceFile(appId).getPath());
    }

    public static boolean saveDeviceFilePath(Context context, String deviceNo, int appId) {
        if (!HostDeviceUtil.hasSdcardWritePermission(context)) {
            return false;
        }
        // Returns false both when permission is missing and when the write fails.
        return writeFile(getExternalDeviceFile(appId).getPath(), deviceNo.getBytes(StandardCharsets.UTF_8), false);
    }

    private static File getExternalDeviceFile(int appId) {
        // The leading dot makes the file hidden; e.g. appId 12 gives WeldeNo/.weldeno_device_no_12
        // under the external storage root.
        return new File(Environment.getExternalStorageDirectory(), EXTERNAL_DIR + File.separator + "." + DEVICE_FILE + "_" + appId);
    }

    /**
     * 更新包保存位置：files/update/包名.apk（安装时通过FileProvider共享）
     */
    public static String getUpdateApkPath(Context context) {
        return new File(context.getFilesDir(), "update" + File.separator + context.getPackageName() + ".apk").getPath();
    }

    public static long getAvailableSize(String path) {
        // Free bytes available to the app on the file system holding path; StatFs throws if the
        // path is invalid.
        return new StatFs(path).getAvailableBytes();
    }

    /**
     * 让文件对所有用户可读可执行
     */
    public static void chmodExe(String path) {
        File file = new File(path);
        // Passing false for ownerOnly applies each bit to every user; the boolean results are
        // ignored.
        file.setReadable(true, false);
        file.setExecutable(true, false);
    }

    /**
     * 找回账号页面跳转的地址里带的账号：参数account（或username），否则是整个查询串
     */
    public static String getFindAccountName(String url) {
        Uri uri = Uri.parse(url);
        // Examples: ?account=abc returns abc, ?username=xy returns xy, ?abc returns abc, and a URL
        // without a query returns null.
        String account = uri.getQueryParameter("account");
        if (account == null) {
            account = uri.getQueryParameter("username");
        }
        if (account == null) {
            account = uri.getQuery();
        }
        return account;
    }

    /**
     * 读取整个文本文件（UTF-8），文件不存在或读取失败返回null
     */
    public static String readTxtFile(String path) {
        File file = new File(path);
        // A missing path and a directory both count as absent and return null.
        if (!file.isFile()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Reads in 4 KB chunks and decodes only at the end, so a multi-byte character split
            // across two chunks is still decoded correctly.
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e(e, "readTxtFile", path);
            return null;
        } finally {
            close(is);
        }
    }

    public static boolean writeFile(String path, byte[] data, boolean append) {
        File file = new File(path);
        File dir = file.getParentFile();
        // Creates missing parent folders; the write fails early only if they cannot be made.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream os = null;
        try {
            // With append true, data is added at the end; with false, the file is truncated first.
            os = new FileOutputStream(file, append);
            os.write(data);
            os.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e(e, "writeFile", path);
            return false;
        } finally {
            close(os);
        }
    }

    /**
     * Close errors are logged and swallowed, so they never replace the caller's result.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
    }
}
