/*
 * Drives the demo app under Robolectric through the floating ball's main flow in one long test,
 * and checks article paging in a second test. The first test logs in and taps the ball, which it
 * finds among the window manager's views. It then opens FloatMainActivity, the account screen and
 * the system-message web page, and finally drags the ball onto the hide bar. For the web page, the
 * test fetches the HTML itself and replays the script's bridge calls by reflection through js. The
 * static helpers ball, hideText, touch and tap are shared by both tests, and touch builds a fresh
 * MotionEvent for every dispatch.
 */
package com.weldeno.moduel.floatmain.main;

import static com.weldeno.demo.DemoDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.weldeno.demo.DemoDriver;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.floatball.view.FloatBallLayout;
import com.weldeno.moduel.floatmain.R;
import com.weldeno.moduel.floatmain.account.AccountInfoActivity;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.JSInterface;
import com.weldeno.stub.FloatApi;
import com.weldeno.stub.SdkServer;
import com.weldeno.ui.act.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A9 through the demo: after login the ball shows; a tap opens the float main screen with the server's tabs,
 * tags, banners and articles; the account screen; a web page whose script calls the JS bridge; drag-to-hide.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatMainJobTest {

    @Test
    public void ballOpensFloatMainAccountAndWebPageThenHides() throws Exception {
        DemoDriver d = new DemoDriver();
        d.login();
        // The tap below is sent only after the ball is attached to the window manager and has
        // settled into its slid state.
        waitFor("ball", () -> ball(d.activity) != null && ball(d.activity).isInSlidedState());

        // A DOWN and an UP at the same point (10, 10), with no move between them, is what opens
        // the float main screen here.
        tap(ball(d.activity), 10, 10);
        // DemoDriver.startNext is called only once an activity start has been recorded on the
        // application's shadow.
        waitFor("float main", () -> shadowOf(d.activity.getApplication()).peekNextStartedActivity() != null);
        FloatMainActivity main = (FloatMainActivity) DemoDriver.startNext();
        TabLayout tabs = main.findViewById(R.id.tablayout);
        // Tabs come from the server's answer, so the test waits for both visibility and exactly
        // two tabs before it reads the title of tab 0.
        waitFor("server data", () -> tabs.getVisibility() == View.VISIBLE && tabs.getTabCount() == 2);
        assertEquals("攻略", tabs.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tag_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewpager_banner).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_red).getVisibility());
        // page 1 of class 11: topic row, top row and 10 articles
        waitFor("articles", () -> articles(main) != null && articles(main).getAdapter().getItemCount() == 12);

        main.findViewById(R.id.account).performClick();
        AccountInfoActivity account = (AccountInfoActivity) DemoDriver.startNext();
        // The menu list is read from the first fragment the account screen added, and 15 is the
        // expected number of menu rows.
        RecyclerView menu = account.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerview);
        assertEquals(15, menu.getAdapter().getItemCount());

        // Clicking the message entry hides the red dot at once, so that is asserted directly,
        // while the read mark reaches the server later and is polled through FloatApi.msgRead,
        // keyed by the login token.
        main.findViewById(R.id.msg).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.msg_red).getVisibility());
        waitFor("red dot read", () -> FloatApi.msgRead.contains(GameParams.getInstance().getProperty(GameParams.PROPERTY_TOKEN)));
        WebActivity web = (WebActivity) DemoDriver.startNext();
        // The web view is the first child of the container, which is looked up by resource name
        // through DemoDriver.id.
        CHWebView webView = (CHWebView) ((ViewGroup) web.findViewById(DemoDriver.id("ch_activity_web_contanier"))).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the prefix (base URL plus page/systemmsg) is checked, so any query string after it
        // may vary.
        assertTrue(url, url.startsWith(SdkServer.get().getBaseUrl() + "page/systemmsg"));
        // the web engine's part: load the page and run the bridge calls its script makes
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Both bridge calls must appear in the page, and the lines below replay them with the same
        // names and arguments.
        assertTrue(html.contains("call('getBaseInfo'") && html.contains("call('toast', {msg: 'systemmsg'"));
        Object bridge = shadowOf(webView).getJavascriptInterface("_dsbridge");
        // Starting the page with the system-message URL sets where the following bridge calls come
        // from; the later onPageStarted with another host changes what getBaseInfo returns.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        // _dscbstub names the callback the answer is evaluated for, and the answer arrives as
        // evaluated JavaScript, which is polled for "pwd".
        js(bridge, "getBaseInfo", "{\"_dscbstub\":\"cb1\"}");
        waitFor("base info", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("pwd"));
        // a page of another host, reached from there, gets the user's name but no password, token or key
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://other.example/page", null);
        js(bridge, "getBaseInfo", "{\"_dscbstub\":\"cb2\"}");
        // Waiting for "cb2" makes sure the script read next is the answer to the second call, not
        // a leftover from the first.
        waitFor("base info", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("cb2"));
        String info = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(info, info.contains("user_name") && !info.contains("pwd") && !info.contains("token") && !info.contains("app_key"));
        assertEquals(null, ((JSInterface) shadowOf(webView).getJavascriptInterface("JSInterface")).getPwd());
        js(bridge, "toast", "{\"data\":{\"msg\":\"systemmsg\",\"type\":1}}");
        DemoDriver.waitToast("systemmsg");
        js(bridge, "close", "{\"data\":{}}");
        // The close call must finish the WebActivity, so the test polls isFinishing.
        waitFor("page closed", web::isFinishing);

        // drag the ball into the bottom bar and let go
        FloatBallLayout ball = ball(d.activity);
        // After the web page, the ball is waited on again, because the drag starts only from its
        // resting state.
        waitFor("ball at rest", ball::isInSlidedState);
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving to (160, 200) shows the hide bar with its first prompt; moving on to y 440
        // switches the prompt to the release text; and the UP at that point hides the ball,
        // removing it from the window manager so ball returns null.
        touch(ball, MotionEvent.ACTION_MOVE, 160, 200);
        assertEquals("拖动到此处隐藏", hideText(d.activity));
        touch(ball, MotionEvent.ACTION_MOVE, 160, 440);
        assertEquals("松手即可隐藏", hideText(d.activity));
        touch(ball, MotionEvent.ACTION_UP, 160, 440);
        DemoDriver.waitToast("隐藏成功，重新登录后可再次显示！");
        assertEquals(null, ball(d.activity));
    }

    @Test
    public void scrollingOnAtTheListEndLoadsTheNextArticlePageOnce() throws Exception {
        new DemoDriver().login();
        // The activity is built directly with Robolectric instead of by tapping the ball, because
        // only the article list is under test.
        FloatMainActivity main = Robolectric.buildActivity(FloatMainActivity.class).setup().get();
        waitFor("articles", () -> articles(main) != null && articles(main).getAdapter().getItemCount() == 12);
        RecyclerView list = articles(main);
        // This first scroll reaches the end of the 12 loaded rows.
        list.scrollBy(0, 100000);
        // the "loading" line under the list takes its room, so the list can scroll on before page 2 arrives
        View page = (View) list.getParent();
        // Measuring and laying out the page again at its current size places the added loading
        // line, so the second scroll can reach the new end and ask for page 2.
        page.measure(View.MeasureSpec.makeMeasureSpec(page.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(page.getHeight(), View.MeasureSpec.EXACTLY));
        page.layout(page.getLeft(), page.getTop(), page.getRight(), page.getBottom());
        list.scrollBy(0, 100000);
        waitFor("page 2", () -> list.getAdapter().getItemCount() > 12);
        // Settling for 500 ms gives a duplicate load time to arrive; 22 rows means 12 plus the 10
        // articles of page 2, so exactly one more page was loaded.
        DemoDriver.settle(500);
        assertEquals(22, list.getAdapter().getItemCount());
    }

    /**
     * Returns null while no fragment is added or its view is not yet created, so the waitFor
     * conditions can poll this without throwing.
     */
    private static RecyclerView articles(FloatMainActivity main) {
        View page = main.getSupportFragmentManager().getFragments().isEmpty() ? null
                : main.getSupportFragmentManager().getFragments().get(0).getView();
        return page == null ? null : page.findViewById(R.id.recyclerview);
    }

    private static ShadowWindowManagerImpl windows(Activity a) {
        // Robolectric's shadow of the window manager keeps the views added to it, and the float
        // ball and the hide dialog are searched for among them.
        return Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
    }

    /**
     * Returns the first FloatBallLayout window, or null when none is attached, as after the ball
     * was hidden.
     */
    static FloatBallLayout ball(Activity a) {
        for (View v : windows(a).getViews()) {
            if (v instanceof FloatBallLayout) {
                return (FloatBallLayout) v;
            }
        }
        return null;
    }

    private static String hideText(Activity a) {
        // Each window is searched for the hide prompt by resource name; the result is the first
        // match's text, or null when no window holds it.
        for (View v : windows(a).getViews()) {
            TextView tv = v.findViewById(DemoDriver.id("ch_dialog_float_hide_tv"));
            if (tv != null) {
                return tv.getText().toString();
            }
        }
        return null;
    }

    /** A call of the page's script: window._dsbridge.call(name, arg). */
    static String js(Object bridge, String name, String arg) throws Exception {
        // getMethod finds the public call(String, String) on the bridge's runtime class, and
        // setAccessible allows invoking it when that class itself is not public.
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        // The bridge's return value is cast to String, so a call that returns another type would
        // throw ClassCastException here.
        return (String) call.invoke(bridge, name, arg);
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and the meta state is 0, so every
        // event stands alone.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the MotionEvent pool after dispatch, which means a view must not
        // keep it.
        e.recycle();
    }

    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }
}
