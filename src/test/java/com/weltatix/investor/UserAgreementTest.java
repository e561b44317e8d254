/*
 * Robolectric tests of the UserAgreement activity, each starting from setUp, which calls
 * TestSupport.resetApp and sets the language to "en". The agree button stays invisible until the
 * served text is shown; accepting stores the flag, finishes and starts MainActivity. Choosing
 * Turkish stores "tr" and restarts the screen in Turkish. SplashActivity routes back to the
 * agreement when the stored version trails the served one, and offline with no text an error
 * dialog appears. Expected texts come from the same served JSON rather than literals.
 */
package com.weltatix.investor;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weltatix.investor.objects.SplashActivity;
import com.weltatix.investor.utils.GeneralPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user agreement screen. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {

    /**
     * Rebuilt in each setUp over TestSupport.app(); the tests read the language, acceptance flag
     * and stored version through it.
     */
    private GeneralPreferences preferences;

    @Before
    public void setUp() throws Exception {
        // Runs before the preferences are made and the language is set, so those settings are
        // written after it.
        TestSupport.resetApp();
        preferences = new GeneralPreferences(TestSupport.app());
        // With "en" the screen must show the entry's "data2" text; the Turkish test expects
        // "data1".
        preferences.setLanguage("en");
    }

    /**
     * Gives "" when nothing was loaded, as the offline test checks.
     */
    private static String text(UserAgreement screen) {
        return ((TextView) screen.findViewById(R.id.agreementText)).getText().toString();
    }

    /**
     * The tests read "info"[0] "data1"/"data2" and the top-level "version" from this object.
     */
    private static JSONObject served() throws Exception {
        return TestSupport.served("info/en/user-agreement/0");
    }

    @Test
    public void showsTheTextOnceLoadedAndAgreeOpensMain() throws Exception {
        ActivityController<UserAgreement> controller = Robolectric.buildActivity(UserAgreement.class).create();
        UserAgreement screen = controller.get();
        View agree = screen.findViewById(R.id.agreedButton);
        // Checked after create() but before start and resume, so the button is invisible before
        // any text has loaded.
        assertEquals(View.INVISIBLE, agree.getVisibility());
        controller.start().resume().visible();
        // The text and the button are only checked after loading has finished.
        TestSupport.waitForIdleNetwork();

        assertEquals(served().getJSONArray("info").getJSONObject(0).getString("data2"), text(screen));
        assertEquals(View.VISIBLE, agree.getVisibility());
        agree.performClick();
        assertTrue(preferences.isAgreementAccepted());
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTurkishRowRestartsTheScreenInTurkish() throws Exception {
        UserAgreement screen = Robolectric.buildActivity(UserAgreement.class).setup().get();
        TestSupport.waitForIdleNetwork();
        screen.findViewById(R.id.english_layout_button).performClick();
        // Choosing the language already in use starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.turkish_layout_button).performClick();

        assertEquals("tr", preferences.getLanguage());
        assertTrue(screen.isFinishing());
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserAgreement.class.getName(), again.getComponent().getClassName());
        // Builds a second screen from the captured intent, as the restart would.
        UserAgreement turkish = Robolectric.buildActivity(UserAgreement.class, again).setup().get();
        assertEquals(served().getJSONArray("info").getJSONObject(0).getString("data1"), text(turkish));
        assertEquals(View.VISIBLE, turkish.findViewById(R.id.agreedButton).getVisibility());
        // This title shows that the restarted screen's layout uses Turkish resources.
        assertTrue(TestSupport.texts(turkish.getWindow().getDecorView()).contains("Kullanıcı Sözleşmesi"));
    }

    @Test
    public void aNewAgreementVersionOnTheServerAsksForAcceptanceAgain() throws Exception {
        TestSupport.agreed("en");
        JSONObject served = served();
        // Stores the served entries one version behind, e.g. served version 5 stored as 4, so the
        // splash sees a newer agreement.
        preferences.saveValue("user-agreement", served.getJSONArray("info").toString(), served.getLong("version") - 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestSupport.waitForStartedActivity(splash);

        assertEquals(UserAgreement.class.getName(), next.getComponent().getClassName());
        // A newer version clears the earlier acceptance and records the served version.
        assertFalse(preferences.isAgreementAccepted());
        assertEquals(served.getLong("version"), preferences.getVersion("user-agreement"));
    }

    @Test
    public void noTextAndNoConnectionShowsAnErrorDialog() throws Exception {
        // Cut off before the activity is built, so its first load fails.
        TestSupport.goOffline();
        UserAgreement screen = Robolectric.buildActivity(UserAgreement.class).setup().get();
        // Polls until the latest dialog is showing with the error_occured message.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && screen.getString(R.string.error_occured).equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.agreedButton).getVisibility());
        assertEquals("", text(screen));
    }
}
