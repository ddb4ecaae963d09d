/*
 * Keeps tracking text in files named by a numeric code under the cache directory's chbury folder
 * until it can be uploaded. write hands text to FileUtil.writeFile for a code's file.
 * checkOfflineData gathers every other file's text, pruning old and oversized files, and
 * deleteAllCacheFile removes them; both skip the file named exceptCode. File work goes to
 * IOExe.runOnThread, and results come back through IOExe.runOnUIThread to an IReadData callback.
 * Every path is rebuilt from PluginApplication.getContext(), so nothing is read or written while
 * it is null.
 */
package com.weldeno.moduel.bury;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.utils.FileUtil;
import com.weldeno.utils.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class RWUtils {

    private static final String FILE_TAG = "chbury";

    /**
     * 缓存文件最大保存个数
     */
    private static final int MAX_CACHE_COUNT = 2;

    /**
     * 读取所有缓存
     */
    public static void checkOfflineData(final String exceptCode, final IReadData readData) {
        // The callback is skipped when nothing was read, including when no other file exists.
        // Exceptions are only logged.
        IOExe.runOnThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String[] fileList = getFileList(exceptCode);
                    final String str = readFileList(fileList);

                    if (TextUtils.isEmpty(str)) {
                        LogUtil.d("bury checkOffline no data");
                        return;
                    }

                    IOExe.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (readData != null) {
                                readData.read(str);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e("checkOfflineData error:" + e.getMessage());
                }

            }
        });

    }

    /**
     * Unlike checkOfflineData, this reads one full path and always calls back, even with null or
     * empty text.
     */
    public static void checkCurrentTimeLineData(final String path, final IReadData readData) {
        IOExe.runOnThread(new Runnable() {
            @Override
            public void run() {

                final String str = FileUtil.readTxtFile(path);

                IOExe.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (readData != null) {
                            readData.read(str);
                        }
                    }
                });
            }
        });

    }

    private static String readFileList(String[] fileList) {
        if (fileList == null || fileList.length == 0) {
            return null;
        }
        Context context = PluginApplication.getContext();
        if (context == null) {
            return null;
        }

        // Arrays.sort compares names as text, so "9" sorts after "10"; the order is numeric only
        // for codes of equal length.
        Arrays.sort(fileList);
        LogUtil.d("bury offline file list:" + Arrays.toString(fileList));

        StringBuilder stringBuilder = new StringBuilder();
        // Zero or negative when there are at most two files, so then only the size rule below
        // deletes anything.
        int deleteCount = fileList.length - MAX_CACHE_COUNT;
        int deletedCount = 0;

        for (int i = 0; i < fileList.length; i++) {
            String fileName = fileList[i];
            // 清空文件缓存过大 或文件未及时上传的旧文件
            if (i > 0 && deletedCount < deleteCount) {
                deleteFile(fileName);
                deletedCount++;
                continue;
            }
            String content = read(context, fileName);
            if (!TextUtils.isEmpty(content)) {
                // Above 10,000 characters the file is deleted without its text being returned.
                if (content.length() > 1000 * 10) {
                    deleteFile(fileName);
                    deletedCount++;
                    continue;
                }
                stringBuilder.append(content);
            }
        }

        // Empty, not null, when every file was deleted or empty; checkOfflineData treats both
        // cases the same.
        return stringBuilder.toString();
    }

    /**
     * Uses the same layout as write, read and deleteFile, so its result can be passed to
     * checkCurrentTimeLineData or deleteFileByPath.
     */
    public static String getPath(Context context, String filename) {
        if (context == null || TextUtils.isEmpty(filename)) {
            return null;
        }
        return context.getCacheDir() + File.separator +
                FILE_TAG + File.separator + filename;
    }

    public static void deleteFile(String filename) {
        final Context context = PluginApplication.getContext();
        if (context == null) {
            return;
        }

        String path = context.getCacheDir() + File.separator +
                FILE_TAG + File.separator + filename;

        File file = new File(path);
        if (file.exists()) {
            LogUtil.d("bury delete File:" + path);
            file.delete();
        }
    }

    public static void deleteFileByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);

        if (file.exists()) {
            LogUtil.d("bury delete File:" + path);
            file.delete();
        }
    }

    /**
     * An empty exceptCode makes getFileList match nothing, so nothing is deleted.
     */
    public static void deleteAllCacheFile(final String exceptCode) {
        IOExe.runOnThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] fileList = getFileList(exceptCode);
                    if (fileList == null || fileList.length == 0) {
                        return;
                    }
                    for (String fileName : fileList) {
                        deleteFile(fileName);
                    }
                } catch (Exception e) {
                    LogUtil.e("deleteAllCacheFile error:" + e.getMessage());
                }
            }
        });
    }

    /**
     * 获取缓存文件名称
     */
    private static String[] getFileList(final String exceptCode) {
        Context context = PluginApplication.getContext();
        if (context == null) {
            return null;
        }
        String path = context.getCacheDir() + File.separator + FILE_TAG;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return null;
        }

        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // An empty exceptCode rejects every name, so callers see no files at all rather
                // than all of them.
                if (TextUtils.isEmpty(exceptCode)) {
                    return false;
                }
                if (exceptCode.equals(name)) {
                    return false;
                }
                return true;
            }
        };

        // File.list returns an empty array when no name passes the filter, and null on an I/O
        // error.
        return file.list(filter);
    }

    public static void write(final String content, final long code) {
        IOExe.runOnThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("RWUtils write content:" + content + ", code:" + code);
                Context context = PluginApplication.getContext();
                // Runs even with a null context; the inner write then returns false, which is only
                // logged.
                boolean rtn = write(context, content, code);
                LogUtil.d("RWUtils write status:" + rtn);
            }
        });
    }

    private static boolean write(Context context, String content, long code) {
        if (context == null || TextUtils.isEmpty(content)) {
            return false;
        }
        String path = context.getCacheDir() + File.separator +
                FILE_TAG + File.separator + code;
        // The code becomes the file name; for example, code 1500456069 writes chbury/1500456069 in
        // the cache directory.
        return FileUtil.writeFile(path, content.getBytes(), true);
    }

    private static String read(Context context, String code) {
        if (context == null) {
            return null;
        }
        String path = context.getCacheDir() + File.separator +
                FILE_TAG + File.separator + code;

        return FileUtil.readTxtFile(path);
    }

}
