/*
 * Checks at startup whether phone-state and storage permissions are available, with start as the
 * entry point. Its finish step, requestPermissionFinished, also runs from
 * onRequestPermissionsResult. Before calling the CallBack's permissionRequestFinish, that step
 * makes sure a device identifier exists. If none was stored, it generates a random IMEI-style
 * value, a fixed IMSI and a random SIM serial, and saves them through DataStorage.
 * showSetPermissionDialog is a separate static helper that sends the user to the app's settings
 * page.
 */
package com.weldeno.internal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.weldeno.internal.data.DataStorage;
import com.weldeno.utils.ApkUtil;
import com.weldeno.utils.HostDeviceUtil;
import com.weldeno.utils.LogUtil;

import java.util.Random;

public class PermissionHelper {

    private static final String TAG = "PermissionHelper";

    private final int RequestPhoneAndSDWriteCode = 10101;

    private final int RequestSDWriteCode = 10102;

    /**
     * Loaded from DataStorage in the constructor. An empty value is what makes hasPhoneData false
     * and triggers generation in requestPermissionFinished.
     */
    private String defaultIMEI; //如果本地没有保存imei，用随机生成的值填充

    private String defaultIMSI;

    private String defaultSimSerial;

    private Context context;

    private CallBack callBack;

    private AlertDialog tipDialog;

    public PermissionHelper(Context context, CallBack callBack) {
        this.callBack = callBack;
        this.context = context;
        defaultIMEI = DataStorage.getIMEI(context);
    }

    private boolean hasPhoneData() {
        return !TextUtils.isEmpty(defaultIMEI);
    }

    /**
     * 申请权限步骤执行完成，不管是否成功
     */
    private void requestPermissionFinished() {
        LogUtil.d(TAG, "requestPermissionFinished!!!");
        // Generated identifiers are saved, so on later runs the constructor loads them and this
        // step is skipped.
        if (!hasPhoneData()) {
            setPhoneData(context);
        }

        callBack.permissionRequestFinish();
    }

    /**
     * 检查手机信息和存储权限，结束后回调
     */
    public void start() {
        boolean hasRWPermission = HostDeviceUtil.hasSdcardWritePermission(context);
        LogUtil.d(TAG, "hasSdcardWritePermission:" + hasRWPermission);
        boolean hasPhonePermission = HostDeviceUtil.hasPhonePermission(context);
        LogUtil.d(TAG, "hasPhonePermission:" + hasPhonePermission);

        boolean hasPhoneData = hasPhoneData();

        LogUtil.d(TAG, "hasPhoneData:" + hasPhoneData);

        // Finishes at once when storage write is granted and either an identifier is already
        // stored or phone permission is granted.
        if ((hasPhoneData || hasPhonePermission) && hasRWPermission) {
            requestPermissionFinished();
            return;
        }

        boolean hasRequestPhonePermission = true;
        boolean hasRequestStoragePermission = true;

        if (hasRequestPhonePermission && hasRequestStoragePermission) {
            requestPermissionFinished();
        } else {
            if (hasRequestStoragePermission) {
                hasRWPermission = true;
            }
            if (hasRequestPhonePermission) {
                hasPhonePermission = true;
            }

            boolean shown = DataStorage.isReqeustPermissionDialogShown(context);
            if (shown) {
                LogUtil.d(TAG, "request dialog shown");
                requestPermissions((hasPhoneData || hasPhonePermission) ? false : true,
                        hasRWPermission ? false : true, false);

                return;
            }

            DataStorage.requestPermissionDialogShown(context);

            showTipDialog((hasPhoneData || hasPhonePermission) ? false : true,
                    hasRWPermission ? false : true, false);
        }
    }

    private void showTipDialog(final boolean phone, final boolean storage, final boolean sms) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                AlertDialog.THEME_HOLO_LIGHT);
        // The dialog cannot be cancelled, so the only way out is the button that goes on to
        // requestPermissions.
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage(getTipDialogDescription(phone, storage));
        builder.setNegativeButton("下一步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tipDialog.dismiss();
                LogUtil.d(TAG, "showTipDialog");
                requestPermissions(phone, storage, sms);
            }
        });
        tipDialog = builder.create();
        tipDialog.show();
        tipDialog.setCancelable(false);
    }

    private String getTipDialogDescription(boolean phone, boolean storage) {
        // Returns null when neither phone nor storage is set, so the caller must pass at least one
        // of them.
        String result = null;
        if (phone && storage) {
            result = "为了游戏正常运行，需要您允许获取手机信息权限和读写手机存储权限";
        } else if (phone) {
            result = "为了游戏正常运行，需要您允许获取手机信息权限";
        } else if (storage) {
            result = "为了游戏正常运行，需要您允许读写手机存储权限";
        }
        return result;
    }

    private void requestPermissions(boolean phone, boolean storage, boolean sms) {
        LogUtil.d(TAG, "requestPermissions: phone_" + phone + ", storage_" + storage, "sms", sms);
        getRequestPermissions(phone, storage, sms);
        getRequestCode(phone, storage);
    }

    private int getRequestCode(boolean phone, boolean storage) {
        // Only phone decides the code: with phone it is 10101, and without it 10102, whether or
        // not storage is set.
        return phone ? RequestPhoneAndSDWriteCode : RequestSDWriteCode;
    }

    private String[] getRequestPermissions(boolean phone, boolean storage, boolean sms) {
        // Builds the list from the three flags in a fixed order: phone state, then external
        // storage write, then SMS, each included when its flag is set. With all flags false it
        // returns null. For example, phone=false, storage=true and sms=true give
        // WRITE_EXTERNAL_STORAGE and SEND_SMS.
        String[] permissions = null;

        if (phone && storage) {
            if (sms) {
                permissions = new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.SEND_SMS
                };
            } else {
                permissions = new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
        } else if (phone) {
            if (sms) {
                permissions = new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.SEND_SMS
                };
            } else {
                permissions = new String[] {
                        Manifest.permission.READ_PHONE_STATE
                };
            }
        } else if (storage) {
            if (sms) {
                permissions = new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.SEND_SMS
                };
            } else {
                permissions = new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
        } else if (sms) {
            permissions = new String[] {
                    Manifest.permission.SEND_SMS
            };
        }
        return permissions;
    }

    private void setPhoneData(Context context) {
        // 没有权限或者获取数据出错
        setDefaultPhoneData(context);
    }

    private void setDefaultPhoneData(Context context) {
        LogUtil.d(TAG, "setPhoneData has no permission or error, setDefaultPhoneData");
        // Each value is saved right after it is generated, in the order IMEI, subscriber id, SIM
        // serial.
        defaultIMEI = getDefaultIMEI();
        DataStorage.saveIMEI(context, defaultIMEI);
        defaultIMSI = getDefaultIMSI();
        DataStorage.saveSubscriberId(context, defaultIMSI);
        defaultSimSerial = getDefaultSimSerial();
        DataStorage.saveSimSerial(context, defaultSimSerial);
        LogUtil.d(TAG, "defaultIMEI:" + defaultIMEI +
                ", defaultIMSI:" + defaultIMSI +
                ", defaultSimSerial:" + defaultSimSerial);
    }

    private String getDefaultIMEI() {
        // Takes the digits from index 8 of the current millisecond count, so 1234567890123 gives
        // "90123". The random part falls in 10000..99999: a Math.random() of 0.5 gives (4.5 + 1) *
        // 10000 = 55000. The result is then "54321" + "90123" + "55000".
        String time = String.valueOf(System.currentTimeMillis()).substring(8);
        long randomPreffix = (long) ((Math.random() * 9 + 1) * 10000);
        return "54321" + time + String.valueOf(randomPreffix);
    }

    private String getDefaultSimSerial() {
        String abc = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        // The fixed prefix is followed by ten characters, each drawn uniformly from the 62 letters
        // and digits, giving a 16-character string.
        sb.append("543210");
        for (int i = 0; i < 10; i++) {
            int number = random.nextInt(62);
            sb.append(abc.charAt(number));
        }
        return sb.toString();
    }

    private String getDefaultIMSI() {
        // The subscriber id is always the constant "0", never a random value.
        return "0";
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.debug(TAG, "onRequestPermissionsResult:" + requestCode);
        // A missing or empty array skips the logging and goes straight to the finish step.
        if (permissions == null ||
                permissions.length == 0 ||
                grantResults == null ||
                grantResults.length == 0) {
            LogUtil.error(TAG, "permissions null!!!");
            requestPermissionFinished();
            return;
        }

        for (int i = 0; i < permissions.length; i++) {
            LogUtil.d(TAG, "permission:" + permissions[i] + ", result:" + grantResults[i]);
        }

        LogUtil.debug(TAG, "onRequestPermissionsResult end");

        // These re-checks only log the current state; the finish step runs whatever was granted.
        boolean hasPhonePermission = HostDeviceUtil.hasPhonePermission(context);
        LogUtil.d(TAG, "check PhonePermission:" + hasPhonePermission);

        boolean hasRWPermission = HostDeviceUtil.hasSdcardWritePermission(context);
        LogUtil.d(TAG, "check SdcardWritePermission:" + hasRWPermission);

        requestPermissionFinished();
    }

    /**
     * Uses no instance state, so it can be called without a PermissionHelper. "下一步" opens the
     * app's settings page through ApkUtil, and "放弃" just closes the dialog.
     */
    public static void showSetPermissionDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("读写手机存储权限被禁止,需要您前往设置页面进行授权");
        builder.setNegativeButton("下一步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ApkUtil.goToApplicationInfoPage(activity);
            }
        });

        builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog tipDialog = builder.create();
        tipDialog.show();
        // Non-cancelable on both the builder and the dialog, so back presses and outside taps
        // cannot close it and the user must pick a button.
        tipDialog.setCancelable(false);
    }

    public interface CallBack {
        /**
         * Called by requestPermissionFinished whether or not any permission was granted.
         */
        void permissionRequestFinish();
    }
}
