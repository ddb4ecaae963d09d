package com.weldeno.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * InitMgr and SwitchAccountMgr rely on this order: pre on the caller, the blocking work on a worker, post on the
 * main looper with the worker's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractAsyncTaskTest {

    @Test
    public void preOnCallerThenBackgroundOnWorkerThenPostOnMain() throws InterruptedException {
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        final Thread caller = Thread.currentThread();
        final Thread[] worker = new Thread[1];
        final CountDownLatch backgroundDone = new CountDownLatch(1);

        new AbstractAsyncTask<String>() {
            @Override
            public void onPreExecute() {
                assertEquals(caller, Thread.currentThread());
                steps.add("pre");
            }

            @Override
            public String doInBackground() {
                worker[0] = Thread.currentThread();
                steps.add("background");
                backgroundDone.countDown();
                return "result";
            }

            @Override
            public void onPostExecute(String result) {
                assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
                steps.add("post:" + result);
            }
        }.execute();

        assertEquals("pre", steps.get(0));
        backgroundDone.await(5, TimeUnit.SECONDS);
        assertNotEquals(caller, worker[0]);
        long end = System.currentTimeMillis() + 5000;
        while (steps.size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("pre", "background", "post:result"), steps);
    }
}
