/*
 * A process-wide singleton that reports whether the chat SDK context holds the external storage
 * write permission.
 */
package com.dalrolio.ecg.chat.helper;

import android.Manifest;
import android.content.pm.PackageManager;

import com.dalrolio.chat.common.core.ChatCommonManager;

public class PermissionsUtil {
    private static final PermissionsUtil INSTANCE = new PermissionsUtil();

    public static PermissionsUtil get() {
        return INSTANCE;
    }

    /**
     * False when there is no context yet; otherwise true only if WRITE_EXTERNAL_STORAGE is granted
     * to this process or its caller.
     */
    public boolean isSDCardPermissionAvaiable() {
        return ChatCommonManager.getInstance().getContext() != null
                && ChatCommonManager.getInstance().getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
