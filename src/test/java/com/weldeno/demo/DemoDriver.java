package com.weldeno.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.pay.ui.PayDialog;
import com.weldeno.stub.SdkServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the demo app as a player does, against the stand-in servers: taps, dialog input, waiting for answers.
 */
public class DemoDriver {
    public final ActivityController<DemoMainActivity> controller;
    public final DemoMainActivity activity;
    private static long lastLogin;

    public DemoDriver() throws Exception {
        System.setProperty("weldeno.server", SdkServer.start());
        // the SDK's singletons outlive a test: start each one as a new process would, with the SDK's exit clean-up
        SdkLifeCycle.getInstance().onDestroy();
        controller = Robolectric.buildActivity(DemoMainActivity.class).setup();
        activity = controller.get();
    }

    /** Runs the main looper (and lets the HTTP workers answer) until cond holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets answers already on their way arrive: about ms of real time with the main looper running. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor("settle", () -> System.currentTimeMillis() >= end);
    }

    public static boolean toastShown(String text) {
        return toasts(text) > 0;
    }

    private static CharSequence textOf(Toast t) {
        try {
            java.lang.reflect.Field f = ShadowToast.class.getDeclaredField("text");
            f.setAccessible(true);
            Object text = f.get(shadowOf(t));
            return text == null ? "" : (CharSequence) text;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void waitToast(String text) {
        waitFor("toast " + text, () -> toastShown(text));
    }

    public void tap(int id) {
        activity.findViewById(id).performClick();
    }

    /** The newest showing dialog, or null. */
    public static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public static int id(String name) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The shown view with this id name in the newest dialog that holds one. */
    public static View find(String name) {
        int id = id(name);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                View v = shown.get(i).findViewById(id);
                if (v != null && v.isShown()) {
                    return v;
                }
            }
        }
        return null;
    }

    public static View waitView(String name) {
        waitFor("view " + name, () -> find(name) != null);
        return find(name);
    }

    /** Types into the newest AlertDialog's input and presses its positive button. */
    public static void answer(String input) {
        AlertDialog d = (AlertDialog) topDialog();
        findEdit(d.getWindow().getDecorView()).setText(input);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    public static String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    /** Starts the next activity the app asked for, as Android would. */
    public static Activity startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", intent != null && intent.getComponent() != null);
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A manifest meta-data value as another packing of the APK carries it (a run's step, e.g.
     * call:com.weldeno.demo.DemoDriver.setMetaData|CH_Plugin_Channel|1101); the SDK reads the channel once.
     */
    public static void setMetaData(String key, String value) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(key, value);
    }

    /** A role id no earlier test used (roles stay on the stand-in server). */
    public static String newRoleId() {
        return String.valueOf(System.nanoTime() % 1000000000L);
    }

    /** The last request on a path whose parameter key has this value, or null. */
    public static SdkServer.Call lastCall(String path, String key, String value) {
        List<SdkServer.Call> calls = SdkServer.get().calls;
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).path.equals(path) && value.equals(calls.get(i).get(key))) {
                return calls.get(i);
            }
        }
        return null;
    }

    /** Init, then login: by the saved account, or through the SDK's register dialog with what it offers. */
    public void login() {
        tap(R.id.btn_init);
        waitFor("init", () -> activity.findViewById(R.id.btn_login).isEnabled());
        // the SDK ignores a login within 3 s of the last one, and its singleton outlives the previous test
        settle(lastLogin + 3100 - System.currentTimeMillis());
        lastLogin = System.currentTimeMillis();
        tap(R.id.btn_login);
        boolean[] registered = new boolean[1];
        waitFor("login", () -> {
            // a saved account logs in by itself; else register with what the dialog offers and confirm saving it
            if (find("ch_save_pwd_ok") != null) {
                find("ch_save_pwd_ok").performClick();
            } else if (!registered[0] && find("ch_dialog_login_entergame") != null) {
                registered[0] = true;
                find("ch_dialog_login_entergame").performClick();
            }
            return activity.findViewById(R.id.btn_entergame).isEnabled();
        });
    }

    /** Enter game with this role id through the demo's role-id dialog. */
    public void enterGame(String roleId) {
        tap(R.id.btn_entergame);
        answer(roleId);
        waitFor("enter game", () -> activity.findViewById(R.id.btn_pay).isEnabled());
    }

    /** The pay item names shown, in order. */
    public static String rows() {
        ListView list = (ListView) find("ch_layout_new_pay_select_type_list");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(id("ch_dialog_pay_select_type_name"));
            sb.append(sb.length() > 0 ? "," : "").append(name.getText());
        }
        return sb.toString();
    }

    /** Taps Pay, enters the amount and opens the SDK's pay dialog once PayActivity starts. */
    public Activity openPay(String amount) {
        tap(R.id.btn_pay);
        answer(amount);
        waitFor("PayActivity", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().endsWith(".PayActivity")) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // handled by the test
                return false;
            }
            return next != null;
        });
        Activity pay = startNext();
        ((PayDialog) topDialog()).onWindowFocusChanged(true);
        waitFor("pay items", () -> ((ListView) find("ch_layout_new_pay_select_type_list")).getAdapter() != null);
        return pay;
    }

    public static int toasts(String text) {
        int n = 0;
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            n += text.contentEquals(textOf(t)) ? 1 : 0;
        }
        return n;
    }
}
