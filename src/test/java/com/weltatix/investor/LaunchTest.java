/*
 * Robolectric tests for the launch from SplashActivity: the handshake, fetching the user
 * agreement, and choosing between the agreement screen and MainActivity. The retry tests use
 * handshakesFailing, which installs a Volley queue through use. That queue's stack records the
 * uuid of each handshake and throws ConnectException for the first n of them, while other requests
 * reach the real server. The assertions read SplashActivity's static trial fields, the saved
 * preferences and the next started intent. HomePageTest also calls use to install its own queue.
 */
package com.weltatix.investor;

import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.weltatix.investor.fragments.FragmentFleet;
import com.weltatix.investor.network.RequestSuccessListener;
import com.weltatix.investor.network.SingletonRequest;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.SplashActivity;
import com.weltatix.investor.utils.Constants;
import com.weltatix.investor.utils.GeneralPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The launch shakes hands, fetches the agreement and opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        // setUp only resets the app. Tests that need an accepted agreement record one themselves.
        TestSupport.resetApp();
    }

    @Test
    public void firstRunShakesHandsAndOpensTheAgreement() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestSupport.waitForStartedActivity(splash);

        assertEquals(UserAgreement.class.getName(), next.getComponent().getClassName());
        // A successful first run leaves the trial counter at 0 and stores the agreement text with
        // a positive version.
        assertEquals(0, SplashActivity.handshakeTrial);
        assertFalse(SplashActivity.maxTrialReached);
        GeneralPreferences preferences = new GeneralPreferences(TestSupport.app());
        assertNotEquals(Constants.DEFAULT_PREFERENCE_VALUE, preferences.getValueForBothLanguage("user-agreement"));
        assertTrue(preferences.getVersion("user-agreement") > 0);
    }

    @Test
    public void onceAgreedTheLaunchOpensMainWithTheOpenFragmentExtra() throws Exception {
        // The accepted flag and the served agreement, saved with its version, are in place before
        // launch, and the splash is then expected to go to MainActivity.
        GeneralPreferences preferences = TestSupport.agreed("en");
        JSONObject agreement = TestSupport.served("info/en/user-agreement/0");
        preferences.saveValue("user-agreement", agreement.getJSONArray("info").toString(), agreement.getLong("version"));
        // The OPEN_FRAGMENT extra must come through the splash unchanged, and MainActivity then
        // opens FragmentFleet from it.
        Intent launch = new Intent(TestSupport.app(), SplashActivity.class).putExtra(Constants.OPEN_FRAGMENT, "fleet");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = TestSupport.waitForStartedActivity(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fleet", next.getStringExtra(Constants.OPEN_FRAGMENT));
        assertTrue(preferences.isAgreementAccepted());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.settle(200);
        assertTrue(TestSupport.page(main) instanceof FragmentFleet);
    }

    /**
     * Installs a queue that records each handshake's uuid and throws ConnectException on the first
     * `failures` handshakes. Other requests fail only when failures reaches MAX_SAVE_TRY, which is
     * the fully offline case, and otherwise go to the real server. Returns the live, synchronized
     * uuid list.
     */
    private List<String> handshakesFailing(final int failures) throws Exception {
        final List<String> uuids = Collections.synchronizedList(new ArrayList<String>());
        final HurlStack server = new HurlStack();
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new BaseHttpStack() {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> headers)
                    throws IOException, AuthFailureError {
                boolean handshake = request.getUrl().endsWith(Constants.HANDSHAKE);
                if (handshake) {
                    // Keeps only the value after uuid= up to the next &. For example, the body
                    // a=1&uuid=X&b=2 gives X.
                    uuids.add(new String(request.getBody(), "UTF-8").replaceAll(".*uuid=([^&]*).*", "$1"));
                }
                // uuids.size() already counts this call. With failures at 2, the first and second
                // handshakes throw and the third goes through.
                if (handshake ? uuids.size() <= failures : failures >= Constants.MAX_SAVE_TRY) {
                    throw new ConnectException("offline");
                }
                return server.executeRequest(request, headers);
            }
        }));
        use(queue);
        return uuids;
    }

    /**
     * Starts the queue and writes it by reflection into SingletonRequest's private mRequestQueue,
     * so requests sent through that singleton use it. It must run before the activity under test
     * makes any request.
     */
    static void use(RequestQueue queue) throws Exception {
        queue.start();
        Field field = SingletonRequest.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        field.set(SingletonRequest.getInstance(TestSupport.app()), queue);
    }

    @Test
    public void aFailedHandshakeIsRetriedWithANewUuid() throws Exception {
        List<String> uuids = handshakesFailing(2);
        Intent next = TestSupport.waitForStartedActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());

        assertEquals(UserAgreement.class.getName(), next.getComponent().getClassName());
        // Three distinct uuids show that each retry sent a new one, and the last one sent is the
        // uuid the splash keeps.
        assertEquals(3, new HashSet<>(uuids).size());
        assertEquals(uuids.get(2), SplashActivity.getUID());
        assertEquals(0, SplashActivity.handshakeTrial);
        assertFalse(SplashActivity.maxTrialReached);
    }

    @Test
    public void offlineTheLaunchGivesUpAfterTheLastTrialAndGoesOn() throws Exception {
        List<String> uuids = handshakesFailing(Constants.MAX_SAVE_TRY);
        Intent next = TestSupport.waitForStartedActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());

        assertEquals(UserAgreement.class.getName(), next.getComponent().getClassName());
        // Every handshake fails, each with its own uuid, yet the launch still moves on to
        // UserAgreement with maxTrialReached set.
        assertEquals(Constants.MAX_SAVE_TRY, new HashSet<>(uuids).size());
        assertEquals(Constants.MAX_SAVE_TRY, SplashActivity.handshakeTrial);
        assertTrue(SplashActivity.maxTrialReached);
        // After the last trial, tryToContact must send no handshake. The listener fails the test
        // if it is called, and the uuid count must not grow while the test settles.
        new WSUtil().tryToContact(TestSupport.app(), new RequestSuccessListener() {
            @Override
            public void onResponseReturned(String result, boolean hasError) {
                fail("a handshake after the last trial");
            }
        });
        TestSupport.settle(500);
        assertEquals(Constants.MAX_SAVE_TRY, uuids.size());
    }
}
