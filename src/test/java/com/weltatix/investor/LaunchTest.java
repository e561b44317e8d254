package com.weltatix.investor;

import android.content.Intent;

import com.weltatix.investor.objects.SplashActivity;
import com.weltatix.investor.utils.Constants;
import com.weltatix.investor.utils.GeneralPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** J1: the launch shakes hands, fetches the agreement and opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void firstRunShakesHandsAndOpensTheAgreement() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestSupport.waitForStartedActivity(splash);

        assertEquals(UserAgreement.class.getName(), next.getComponent().getClassName());
        assertEquals(0, SplashActivity.handshakeTrial);
        assertFalse(SplashActivity.maxTrialReached);
        GeneralPreferences preferences = new GeneralPreferences(TestSupport.app());
        assertNotEquals(Constants.DEFAULT_PREFERENCE_VALUE, preferences.getValueForBothLanguage("user-agreement"));
        assertTrue(preferences.getVersion("user-agreement") > 0);
    }
}
