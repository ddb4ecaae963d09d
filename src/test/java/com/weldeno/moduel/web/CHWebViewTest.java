package com.weldeno.moduel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.weldeno.moduel.web.js.CompletionHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The JS bridge's dispatch rules and the page navigations CHWebView handles itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CHWebViewTest {

    public static class Target {
        String pinged;

        @JavascriptInterface
        public String echo(Object arg) {
            return "got:" + arg;
        }

        @JavascriptInterface
        public void later(Object arg, CompletionHandler<String> handler) {
            handler.complete("done:" + arg);
        }

        @JavascriptInterface
        public void info(CompletionHandler<String> handler) {
            handler.complete("info");
        }

        @JavascriptInterface
        public void ping() {
            pinged = "yes";
        }

        public String hidden(Object arg) {
            return "hidden";
        }
    }

    private final CHWebView web = new CHWebView(RuntimeEnvironment.getApplication());

    private JSONObject call(String name, String arg) throws Exception {
        CHWebView.Bridge bridge = (CHWebView.Bridge) shadowOf(web).getJavascriptInterface(CHWebView.BRIDGE_NAME);
        return new JSONObject(bridge.call(name, arg));
    }

    private String evaluated() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void bridgeDispatchesByNamespaceAndForm() throws Exception {
        Target root = new Target();
        web.addJavascriptObject(root, null);
        web.addJavascriptObject(new Target(), "ns");

        JSONObject sync = call("echo", "{\"data\":{\"a\":1}}");
        assertEquals(0, sync.getInt("code"));
        assertEquals("got:{\"a\":1}", sync.getString("data"));
        assertEquals("got:null", call("ns.echo", "{}").getString("data"));

        call("ns.later", "{\"data\":\"x\",\"_dscbstub\":\"cb7\"}");
        assertEquals("window.cb7&&window.cb7(\"done:x\");", evaluated());
        call("info", "{\"_dscbstub\":\"cb8\"}");
        assertEquals("window.cb8&&window.cb8(\"info\");", evaluated());
        call("ping", "{\"data\":1}");
        assertEquals("yes", root.pinged);

        // only @JavascriptInterface methods of a known namespace answer
        assertEquals(-1, call("hidden", "{\"data\":1}").getInt("code"));
        assertEquals(-1, call("missing", "{}").getInt("code"));
        assertEquals(-1, call("other.echo", "{}").getInt("code"));
    }

    @Test
    public void closeUrlOverrideAndOtherSchemes() {
        final int[] closed = {0};
        web.setUrlCloseAction(() -> ++closed[0] > 0);
        final String[] overridden = {null};
        web.setActionInterface(new WebActionInterface() {
            @Override
            public com.weldeno.http.Params getPostParams() {
                return null;
            }

            @Override
            public boolean overrideUrlLoading(android.webkit.WebView view, String url) {
                overridden[0] = url;
                return url.contains("/intercept");
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public boolean urlClose() {
                return false;
            }
        });
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, "https://passport.example/sdk/closeWindow"));
        assertEquals(1, closed[0]);
        assertTrue(client.shouldOverrideUrlLoading(web, "https://a.example/intercept"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://a.example/page"));
        assertEquals("https://a.example/page", overridden[0]);

        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?x=1"));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("weixin://wap/pay?x=1", browser.getDataString());
    }
}
