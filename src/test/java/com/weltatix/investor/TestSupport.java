package com.weltatix.investor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.weltatix.investor.network.CustomDownloadManager;
import com.weltatix.investor.objects.SplashActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import webservice.InvestorServer;

/** What the tests share: the stand-in server, waiting for Volley's answers, the app's static state. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        InvestorServer.ensureStarted();
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 20 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Lets requests in flight finish: runs the main looper for about the given time. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The intent the activity starts next, once it does. */
    public static Intent waitForStartedActivity(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Clears the static state the app keeps for its process, as a new process would have it. */
    public static void resetApp() throws Exception {
        SplashActivity.maxTrialReached = false;
        SplashActivity.handshakeTrial = 0;
        MainActivity.currentPage = "HOME";
        Field manager = CustomDownloadManager.class.getDeclaredField("dManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }
}
