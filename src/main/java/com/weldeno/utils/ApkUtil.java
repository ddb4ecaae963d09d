/*
 * Helpers around APK files and installed apps: reading a version from an asset bundled inside an
 * APK, handing an APK to the system installer, opening this app's settings page, and testing
 * whether a given package is installed. Each method is static and stands alone. The installer path
 * depends on a file provider declared under the app's package name plus ".fileprovider".
 */
package com.weldeno.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.weldeno.internal.data.DataManager;
import com.weldeno.internal.data.SourceInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * APK、应用安装相关
 */
public class ApkUtil {

    /**
     * 读取apk包内 assets/CaoHuaSDK/SourceInfo.xml 的version，读不到返回0
     */
    public static float getSourceInfoVersion(String apkPath) {
        // Declared outside the try so that finally can close it whichever path returns.
        ZipFile zip = null;
        try {
            zip = new ZipFile(apkPath);
            // APK entries keep assets under an assets/ prefix, so the data layer's file name is
            // looked up below it.
            ZipEntry entry = zip.getEntry("assets/" + DataManager.SOURCE_INFO_FILE_NAME);
            if (entry == null) {
                // A missing entry reports 0, the same as a parse or I/O failure, so callers cannot
                // tell these cases apart.
                return 0;
            }
            InputStream is = zip.getInputStream(entry);
            SourceInfo info = XmlUtil.sourceInfodataParser(is);
            is.close();
            // A null parse result also maps to 0.
            return info == null ? 0 : info.version;
        } catch (IOException e) {
            LogUtil.e(e, "getSourceInfoVersion", apkPath);
            return 0;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    /**
     * 调起系统安装，apk通过 包名.fileprovider 共享给安装器
     */
    public static void installApk(Activity activity, String path) {
        // getUriForFile throws if the provider authority is not declared or the path is not under
        // a directory that provider shares.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; the new-task flag starts the
        // installer as its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void goToApplicationInfoPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI naming this app makes the settings screen open on its details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static boolean isInstallWX(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isInstallQQ(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * A package counts as installed when getPackageInfo finds it; NameNotFoundException means it
     * is absent.
     */
    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
