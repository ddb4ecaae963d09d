package com.excelliance.lbsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the Lebian small-package SDK, which lets a small install fetch the rest of the game.
 * Whether this install is a small package comes from the app's meta-data (LEBIAN_SMALL_PKG). There is
 * no download server: the first dialog's "下载" marks the full package as fetched, kept in preferences.
 * The dialog is shown on the context it is given (the game passes its Application).
 */
public class LebianSdk {
    private static final String PREFS = "lebian_sdk";

    public static void setPrivacyChecked(Context context) {
        prefs(context).edit().putBoolean("privacy_checked", true).apply();
    }

    public static boolean isSmallPkg(Context context) {
        try {
            Bundle md = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return md != null && md.getBoolean("LEBIAN_SMALL_PKG");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDownloadFinished(Context context) {
        return prefs(context).getBoolean("full_downloaded", false);
    }

    public static void showFirstDialog(final Context context) {
        if (!isSmallPkg(context) || isDownloadFinished(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("下载完整游戏资源？")
                .setPositiveButton("下载", (d, w) -> prefs(context).edit().putBoolean("full_downloaded", true).apply())
                .setNegativeButton("稍后", null)
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
