/*
 * Holds an oaid string in a static field, filled either from storage through setsOaid or by a
 * reflective fetch. init loads a class by name and calls its getOaid(Context, Runnable). When that
 * Runnable runs, the static field choaid of the same class is read, and a non-empty value is kept
 * here and saved in DataStorage. If the class, method or field is absent, the error is only
 * logged.
 */
package com.weldeno.moduel.init;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.internal.data.DataStorage;
import com.weldeno.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Desc ：对oaid联盟调用一次，在上层调用CHOaid.getOaid(context,callback)
 */
public class MiitHelper {

    private static final String TAG = "MiitHelper";

    /**
     * Null until it is set from storage or from the reflective callback; getOaid returns it as is.
     */
    private static String sOaid;

    public static String getOaid() {
        return sOaid;
    }
    public static void setsOaid(String oaid) {
        sOaid = oaid;
        LogUtil.d(TAG, "setsOaid", oaid);
    }

    public static void init(final Context context) {
        LogUtil.d(TAG, "init");
        try {
            final Class className = Class.forName("com.caohua.mwsdk.oaid.CHOaid");
            Method method = className.getMethod("getOaid", new Class[]{Context.class, Runnable.class});
            if (method != null) {
                // The call only succeeds if getOaid is static; in that case the Class argument
                // passed as receiver is ignored.
                method.invoke(className, new Object[]{context, new Runnable() {
                    @Override
                    public void run() {
                        getOaidReflectValue(context, className);
                    }
                }});
            }
        } catch (Throwable e) {
            LogUtil.e(e, TAG, "oaid error");
        }
    }

    private static void getOaidReflectValue(Context context, Class className) {
        LogUtil.d(TAG, "getOaidReflectValue");
        try {
            Field field = className.getField("choaid");
            Object value = field.get(null);
            String oaid = value == null ? null : String.valueOf(value);
            // An empty or null value keeps any earlier oaid and is not saved.
            if (!TextUtils.isEmpty(oaid)) {
                sOaid = oaid;
                DataStorage.saveOaid(context, oaid);
            }
            LogUtil.d(TAG, "getOaid", sOaid);
        } catch (Throwable fieldError) {
            LogUtil.e(fieldError, TAG);
        }
    }

}
