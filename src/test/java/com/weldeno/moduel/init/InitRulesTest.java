/*
 * Tests SDK init against SdkServer: how the init request is signed, how the device is activated,
 * and what the init answer configures. setUp points the weldeno.server property at a freshly
 * started server and loads init without permissions. tearDown clears the server settings and
 * terminates the SDK, so the next test starts with no init state. Tests shape the server's answers
 * through server.settings before calling InitMgr or InitRequestApi.
 */
package com.weldeno.moduel.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.weldeno.api.WeldeNo;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.DataManager;
import com.weldeno.moduel.login.LoginPlanConfig;
import com.weldeno.moduel.update.GameUpdateManager;
import com.weldeno.stub.InitApi;
import com.weldeno.stub.SdkServer;
import com.weldeno.utils.DeviceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class InitRulesTest {

    private SdkServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        System.setProperty("weldeno.server", SdkServer.start());
        server = SdkServer.get();
        context = PluginApplication.getContext();
        new InitMgr().loadWithoutPermission();
    }

    @After
    public void tearDown() {
        server.settings.clear();
        WeldeNo.onApplicationTerminate();
    }

    @Test
    public void initRequestIsSignedWithTheAppKeyAndAWrongKeyIsRefused() throws Exception {
        // initSyncRequest(false, ...) sends on the test thread and returns the answer's data
        // object.
        JSONObject data = InitRequestApi.initSyncRequest(false, DeviceUtil.getSimData(context));

        SdkServer.Call call = server.lastCall("passport/sdk/init");
        assertEquals("1001", call.get("g"));
        assertEquals("1", call.get("ra"));
        assertEquals("1.0", call.get("sv"));
        // The expected sn is recomputed with SdkServer.sign over the call's recorded params and
        // the app key "demo-app-key".
        assertEquals(SdkServer.sign(call.params, "demo-app-key"), call.get("sn"));
        assertTrue(data.getString("username").startsWith("ch"));

        // After the app key changes, the signature no longer matches, and the refusal must surface
        // as IOException; returning normally reaches fail.
        SdkParams.getInstance().setAppKey("other-key");
        try {
            InitRequestApi.initSyncRequest(true, DeviceUtil.getSimData(context));
            fail("a request signed with another key must fail");
        } catch (IOException expected) {
        }
    }

    @Test
    public void deviceIsActivatedOnceAndItsNumberKeptForTheApp() throws Exception {
        DataManager dataManager = new DataManager(context);
        InitRequestApi.checkDeviceState(dataManager, 1001, "clip-1");
        String deviceNo = SdkParams.getInstance().getDeviceNo();
        // Activation completes in the background, so the loop idles the main looper and sleeps 20
        // ms up to 100 times (about 2 s) until the stored number matches.
        for (int i = 0; i < 100 && !deviceNo.equals(dataManager.getDeviceNo(1001)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(deviceNo, dataManager.getDeviceNo(1001));
        assertTrue(InitApi.activatedDevices.contains(deviceNo));
        assertEquals("clip-1", server.lastCall("passport/stat/deviceActive").get("clip"));
        int requests = server.calls.size();
        // The device number is already stored for app 1001, so a second check must send no request
        // and the call count stays the same.
        InitRequestApi.checkDeviceState(dataManager, 1001, null);
        assertEquals(requests, server.calls.size());
    }

    @Test
    public void initAnswerConfiguresTheSdkAndAnErrorAnswerFallsBackToTheSavedOnes() {
        server.settings.put("init.login_plan", 1);
        server.settings.put("init.pwdIntensity", 1);
        server.settings.put(InitApi.LATEST_VERSION, 3);
        // doInBackground runs directly on the test thread, so its effects can be asserted right
        // after.
        new InitMgr().doInBackground();

        assertEquals(1, LoginPlanConfig.getInstance().getPlan());
        assertTrue(SdkParams.getInstance().isPwdIntensityOpened());
        assertTrue(GameUpdateManager.getInstance().needUpdate());

        // next start: the server refuses the request (wrong signature)
        WeldeNo.onApplicationTerminate();
        // Resetting the plan to 0 shows whether the saved value of 1 is restored when the server
        // refuses.
        LoginPlanConfig.getInstance().setPlan(0);
        InitMgr initMgr = new InitMgr();
        initMgr.loadWithoutPermission();
        SdkParams.getInstance().setAppKey("other-key");
        // With the wrong key the init answer is refused; the plan and the update flag come back
        // from saved values, while password intensity stays off.
        initMgr.doInBackground();

        assertEquals(1, LoginPlanConfig.getInstance().getPlan());
        assertFalse(SdkParams.getInstance().isPwdIntensityOpened());
        assertTrue(GameUpdateManager.getInstance().needUpdate());
    }
}
