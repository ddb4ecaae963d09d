/*
 * A single Robolectric test taps the demo's init button against the in-process server and checks
 * the result toast, the button states and that the init request was made. setUp starts the server
 * and sets its address before building the activity, and tearDown clears the server's settings and
 * ends the SDK so later tests start fresh.
 */
package com.weldeno.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.weldeno.api.WeldeNo;
import com.weldeno.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

    @Test
    public void initFinishesAgainstTheServerAndUnlocksLogin() throws Exception {
        activity.findViewById(R.id.btn_init).performClick();
        // The result comes back on the main looper after an HTTP answer, so the test polls for the
        // first toast.
        DemoDriver.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("init finished:false", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_init).isEnabled());
        assertNotNull(SdkServer.get().lastCall("passport/sdk/init"));
    }
}
