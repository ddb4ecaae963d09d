/*
 * A single Robolectric test of what the demo sets up at start, before any button is tapped: only
 * init is enabled, the application is the demo's own, the SDK holds that application as its
 * context, installs its crash handler, and registers its lifecycle tracker. tearDown ends the SDK
 * after the test so its singletons do not carry over.
 */
package com.weldeno.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.weldeno.api.WeldeNo;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.AppLifecycle;
import com.weldeno.moduel.crash.CrashHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DemoStartTest {

    @After
    public void tearDown() {
        WeldeNo.onApplicationTerminate();
    }

    @Test
    public void appStartShowsSixButtonsWithOnlyInitEnabledAndSetsUpTheSdk() {
        DemoMainActivity activity = Robolectric.buildActivity(DemoMainActivity.class).setup().get();

        assertTrue(activity.findViewById(R.id.btn_init).isEnabled());
        for (int id : new int[]{R.id.btn_login, R.id.btn_entergame, R.id.btn_updateRole, R.id.btn_pay, R.id.btn_switch}) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DemoApplication);
        assertSame(app, PluginApplication.getContext());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // Application keeps its registered callbacks in a private field, read here by reflection;
        // exactly one AppLifecycle there means the tracker was registered once, not twice.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        int tracked = 0;
        for (Object callback : callbacks) {
            tracked += callback instanceof AppLifecycle ? 1 : 0;
        }
        assertEquals(1, tracked);
    }
}
