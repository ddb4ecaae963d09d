/*
 * Checks that a bury event that cannot be delivered is cached on disk under the current time line,
 * then sent and deleted after the next init ends. setUp points the SDK at the local SdkServer and
 * gives SdkParams the manifest's app id and key, as init would. tearDown restores the address and
 * terminates the SDK. eventsOf filters the stub's shared event list by sp code, from a start
 * index.
 */
package com.weldeno.moduel.bury;

import static com.weldeno.demo.DemoDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.weldeno.api.WeldeNo;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.CHMetaData;
import com.weldeno.internal.data.DataManager;
import com.weldeno.stub.PushApi;
import com.weldeno.stub.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Bury events: a batch the server does not get is cached under its time line and sent after the next init ends,
 * then the cache is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class BuryRulesTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = SdkServer.start();
        // Set in setUp because the test points it at a dead port for a while.
        System.setProperty("weldeno.server", base);
        // as init does with the manifest's app id and key
        CHMetaData meta = new DataManager(PluginApplication.getContext()).readMeteData();
        SdkParams.getInstance().setAppId(meta.appId);
        SdkParams.getInstance().setAppKey(meta.appKey);
    }

    @After
    public void tearDown() {
        System.setProperty("weldeno.server", base);
        WeldeNo.onApplicationTerminate();
    }

    private static List<JSONObject> eventsOf(int sp, int from) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : PushApi.buryEvents.subList(from, PushApi.buryEvents.size())) {
            if (e.optInt("sp") == sp) {
                list.add(e);
            }
        }
        return list;
    }

    @Test
    public void eventTheServerMissesIsCachedAndSentAfterTheNextInit() throws Exception {
        BuryManager.callInit();
        // callInit sets a new time line; a failed batch is cached at cacheDir/chbury/<time line>.
        String oldLine = TimeLine.getString();
        File cache = new File(PluginApplication.getContext().getCacheDir(), "chbury/" + oldLine);
        int port;
        // A free port is taken and the socket closed at once, so nothing listens there and the
        // send fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("weldeno.server", "http://127.0.0.1:" + port + "/");
        int from = PushApi.buryEvents.size();
        // Records the event that is later checked as sp 500.
        BuryManager.callPay();
        waitFor("cache file", cache::exists);

        System.setProperty("weldeno.server", base);
        // Lets the clock move on so the next init gets a different time line, which the assert
        // below checks.
        Thread.sleep(5);
        BuryManager.callInit();
        assertFalse(oldLine.equals(TimeLine.getString()));
        // initEnd is what sends the cached batch.
        BuryManager.initEnd();
        waitFor("cached event sent", () -> eventsOf(500, from).size() == 1);
        // tl is the old time line divided by 1000: a line of 123456789 gives 123456.
        assertEquals(Long.parseLong(oldLine) / 1000, eventsOf(500, from).get(0).getLong("tl"));
        waitFor("cache deleted", () -> !cache.exists());
    }
}
