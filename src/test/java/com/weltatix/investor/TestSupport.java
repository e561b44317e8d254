package com.weltatix.investor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.weltatix.investor.network.CustomDownloadManager;
import com.weltatix.investor.network.MemoryCache;
import com.weltatix.investor.network.SingletonRequest;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.SplashActivity;
import com.weltatix.investor.utils.GeneralPreferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 20 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Wall-clock limit; each pass also moves the looper's clock by 100 ms, so delayed app
        // tasks run faster than real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Volley's threads post answers to the main looper, which runs only when idled here;
            // the sleep gives those threads time.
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
        // An array so the anonymous class can set the result.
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
        // The server must be up before any page asks for data.
        startServer();
        // Statics outlive a single test, so each is set back here.
        SplashActivity.maxTrialReached = false;
        SplashActivity.handshakeTrial = 0;
        MainActivity.currentPage = "HOME";
        setStatic(CustomDownloadManager.class, "dManager", null);
        setStatic(WSUtil.class, "memoryCache", null);
        Field instance = SingletonRequest.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The old queue is stopped before it is dropped so its threads deliver nothing into the
        // next test.
        if (instance.get(null) != null) {
            ((SingletonRequest) instance.get(null)).getRequestQueue().stop();
            instance.set(null, null);
        }
    }

    /** The image as WSUtil hands it to a page, once it has it. */
    public static Bitmap image(String url) throws Exception {
        // Slot 1 marks that the callback ran, as the bitmap itself may be null.
        Object[] result = new Object[2];
        new WSUtil().getImage(app(), url, bitmap -> {
            result[0] = bitmap;
            result[1] = true;
        });
        waitUntil(() -> result[1] != null);
        return (Bitmap) result[0];
    }

    /** The Files folder where the app keeps its images and PDFs. */
    public static File filesFolder() {
        return new File(MemoryCache.getAbsoluteFile(app()).getParentFile(), "Files");
    }

    /** Drops every image the app has kept, on disk and in memory. */
    public static void forgetImages() throws Exception {
        File[] files = filesFolder().listFiles();
        // listFiles gives null when the folder does not exist yet.
        for (File file : files == null ? new File[0] : files) {
            // Only .png files go; other files in the folder, such as the PDFs, stay.
            if (file.getName().endsWith(".png")) {
                file.delete();
            }
        }
        setStatic(WSUtil.class, "memoryCache", null);
    }

    /** Takes the device off the network: every request of the app's queue fails to connect. */
    public static void goOffline() throws Exception {
        RequestQueue offline = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(
                new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String url) {
                        // Every URL goes to port 1 on this machine, so no request reaches the
                        // server.
                        return "https://127.0.0.1:1/";
                    }
                })));
        // An unstarted queue would keep requests waiting instead of failing them.
        offline.start();
        Field queue = SingletonRequest.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        queue.set(SingletonRequest.getInstance(app()), offline);
    }

    /** A user who already accepted the agreement, in the given language. */
    public static GeneralPreferences agreed(String language) {
        GeneralPreferences preferences = new GeneralPreferences(app());
        preferences.setLanguage(language);
        preferences.updateOrCreatePreference("UserAgreement", "1");
        return preferences;
    }

    /** MainActivity started as the launch starts it, its home page shown. */
    public static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(200);
        return main;
    }

    /** The page MainActivity shows now. */
    public static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.home_page);
    }

    /** Opens the page the way the menu does and waits until its data has arrived. */
    public static <T extends Fragment> T open(MainActivity main, T fragment) throws Exception {
        // Settling first runs the fragment change so its requests are queued before the queue is
        // checked.
        main.setCurrentFragment(fragment, "");
        settle(200);
        waitForIdleNetwork();
        return fragment;
    }

    /** Waits until the app's requests in flight have been answered and delivered. */
    public static void waitForIdleNetwork() throws Exception {
        // Without this the queue could look empty before the page has queued anything.
        settle(300);
        final RequestQueue queue = SingletonRequest.getInstance(app()).getRequestQueue();
        final int[] pending = new int[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                pending[0] = 0;
                // A filter that always answers false counts the queue's requests without
                // cancelling any; Volley keeps each there until delivered, so zero means every
                // answer has reached its listener.
                queue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(com.android.volley.Request<?> request) {
                        pending[0]++;
                        return false;
                    }
                });
                return pending[0] == 0;
            }
        });
        settle(100);
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views and everything under them are skipped; so are empty texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The stand-in server's answer to GET path (after /investorapp-ws/), read as the app reads it. */
    public static JSONObject served(String path) throws Exception {
        // Read through the platform's URL stream, not Volley, so it adds nothing to the app's
        // queue.
        try (InputStream in = new URL("https://investor-api.example/investorapp-ws/" + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A valid handshake for this day, as the launch makes it. */
    public static void handshake() throws Exception {
        SplashActivity.generateNewUID();
        final boolean[] done = new boolean[1];
        new com.weltatix.investor.network.WSUtil().saveDevice(app(),
                new com.weltatix.investor.network.RequestSuccessListener() {
                    @Override
                    public void onResponseReturned(String result, boolean hasError) {
                        // Set on error as well, so a failed handshake also ends the wait.
                        done[0] = true;
                    }
                });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
