package com.weldeno.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.weldeno.api.WeldeNo;
import com.weldeno.moduel.update.UpdateGameDialog;
import com.weldeno.plugin.RR;
import com.weldeno.stub.InitApi;
import com.weldeno.stub.SdkServer;
import com.weldeno.ui.widget.CHAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DemoInitTest {

    private DemoMainActivity activity;

    @Before
    public void setUp() throws Exception {
        System.setProperty("weldeno.server", SdkServer.start());
        activity = Robolectric.buildActivity(DemoMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkServer.get().settings.clear();
        WeldeNo.onApplicationTerminate();
    }

    static void waitForToast() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void initFinishesAgainstTheServerAndUnlocksLogin() throws Exception {
        activity.findViewById(R.id.btn_init).performClick();
        waitForToast();

        assertEquals("init finished:false", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_init).isEnabled());
        assertNotNull(SdkServer.get().lastCall("passport/sdk/init"));
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        SdkServer.get().settings.put(InitApi.LATEST_VERSION, 2.5);
        activity.findViewById(R.id.btn_init).performClick();
        waitForToast();

        assertEquals("init finished:true", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateGameDialog);
        assertTrue(dialog.isShowing());
        String content = ((TextView) dialog.findViewById(RR.id.ch_dialog_update_content)).getText().toString();
        assertTrue(content, content.contains("新版本 2.5"));
        assertEquals("稍后更新", ((TextView) dialog.findViewById(RR.id.ch_dialog_update_cancel)).getText().toString());

        // "立即更新" downloads the package from the server, then asks to install it
        dialog.findViewById(RR.id.ch_dialog_update_btn).performClick();
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof CHAlertDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Dialog installTip = ShadowDialog.getLatestDialog();
        assertEquals("安装包已经下载完成, 请立即更新应用",
                ((TextView) installTip.findViewById(RR.id.ch_dialog_alert_content)).getText().toString());
    }
}
