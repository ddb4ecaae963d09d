/*
 * Checks FloatBallLayout's start position taken from the stored float position, and where a drag
 * ends: the ball snaps to the nearer screen edge, then slides half out of view. The screen width
 * comes from the test display metrics. The drag test measures and lays out the ball itself, and
 * records the last (x, y) its layout listener reports.
 */
package com.weldeno.moduel.floatball.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.weldeno.internal.data.DataStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Where the ball starts and where a drag lands.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBallRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final int width = ctx.getResources().getDisplayMetrics().widthPixels;

    @Test
    public void startSideAndHeightFollowTheStoredPosition() {
        FloatBallLayout fresh = new FloatBallLayout(ctx);
        // With no stored position the ball starts on the left edge at x 0, y 150.
        assertTrue(fresh.isSlideToLeft());
        assertEquals(0, fresh.getInitX());
        assertEquals(150, fresh.getInitY());

        // After saving x 200 and y 320, the ball starts on the right edge at the screen width and
        // keeps y 320.
        DataStorage.saveFloatPosition(ctx, 200, 320);
        FloatBallLayout right = new FloatBallLayout(ctx);
        assertFalse(right.isSlideToLeft());
        assertEquals(width, right.getInitX());
        assertEquals(320, right.getInitY());
        // the web-push ball (notHide) takes the side opposite the main ball
        FloatBallLayout pushBall = new FloatBallLayout(ctx, true);
        assertTrue(pushBall.isSlideToLeft());
        assertEquals(0, pushBall.getInitX());
    }

    @Test
    public void dragSnapsToTheNearerEdgeThenHalfSlidesAway() {
        FloatBallLayout ball = new FloatBallLayout(ctx);
        ball.setFloatType(0, null);
        // Unspecified specs let the ball take its own size; the layout places it at the origin.
        ball.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ball.layout(0, 0, ball.getMeasuredWidth(), ball.getMeasuredHeight());
        final int[] last = new int[2];
        ball.setOnLayoutChangedListener((x, y) -> {
            last[0] = x;
            last[1] = y;
        });

        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_MOVE, width - 80, 200);
        // The reported y is the touch y less the offset of the down event: 200 - 5 = 195.
        assertEquals(195, last[1]);
        touch(ball, MotionEvent.ACTION_UP, width - 80, 200);
        // Three seconds cover the snap to the edge and the half slide that follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(width, last[0]);
        // After the snap only x is reported; y carries the no-change flag.
        assertEquals(FloatBallLayout.OnLayoutChangedListener.FLAG_NO_CHANGED, last[1]);
        assertFalse(ball.isSlideToLeft());
        // Half the width is slid off the right edge, within 0.5 px.
        assertEquals(ball.getWidth() / 2f, ball.getTranslationX(), 0.5f);
        assertTrue(ball.isInSlidedState());
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool once it has been dispatched.
        e.recycle();
    }
}
