/*
 * Robolectric tests of three paths into the app: push messages handed straight to
 * MyGcmListenerService, the "openFragment" intent extra that MainActivity turns into a page, and
 * token registration through RegistrationIntentService. Notifications are read from the shadow
 * NotificationManager, and each tap intent starts a new MainActivity whose shown fragment is
 * checked. Registration is counted from a log of received registerDevice requests, one line per
 * request. Each test starts from cleared static state and an English user who has agreed.
 */
package com.weltatix.investor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.iid.InstanceID;
import com.weltatix.investor.fragments.*;
import com.weltatix.investor.gcm.MyGcmListenerService;
import com.weltatix.investor.gcm.MyInstanceIDListenerService;
import com.weltatix.investor.gcm.RegistrationIntentService;
import com.weltatix.investor.utils.GeneralPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications open their page; the device registers its instance-id token. */
@RunWith(RobolectricTestRunner.class)
public class PushAndRegistrationTest {

    /**
     * Each line holds one registerDevice request. A missing file counts as no registrations.
     */
    private static final File REGISTER_LOG = new File("target/ws-received/registerDevice.log");

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.agreed("en");
    }

    @Test
    public void aMessageNotifiesAndItsTapOpensThePage() throws Exception {
        // Two messages that name different pages.
        send("Q3 results", "Out now.", "financial-results");
        send("New aircraft", "Delivered.", "fleet");

        List<Notification> shown = shadowOf((NotificationManager) TestSupport.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two notifications shown means the second message did not replace the first.
        assertEquals(2, shown.size());
        assertEquals("Q3 results", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Out now.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Class<?>[] pages = {FragmentFinancialResults.class, FragmentFleet.class};
        // Checks the older notification last, so the test fails if both tap intents carry the
        // newer message's page.
        for (int i = 1; i >= 0; i--) {
            Intent tap = shadowOf(shown.get(i).contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            // A new MainActivity built from the tap intent, as a tap from the notification would
            // start it.
            ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, tap).setup();
            assertEquals(pages[i], TestSupport.page(opened.get()).getClass());
            // Tears the activity down so the next one starts alone.
            opened.pause().stop().destroy();
        }
    }

    /**
     * Builds the bundle the listener reads: a "notification" bundle holding the title, body and
     * page-type, then calls onMessageReceived directly on a created service.
     */
    private static void send(String title, String body, String page) {
        Bundle notification = new Bundle(), data = new Bundle();
        notification.putString("title", title);
        notification.putString("body", body);
        notification.putString("page-type", page);
        data.putBundle("notification", notification);
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("sender", data);
    }

    @Test
    public void eachOpenFragmentKeyShowsItsPage() throws Exception {
        // keys and pages are matched by index. "annual-reports" shares FragmentPresentations,
        // "management-team" shares FragmentDirectors, and an unknown key falls back to HomePage.
        String[] keys = {"main-page", "public-disclosures", "financial-results", "presentations", "creditor-information",
                "flight-network", "fleet", "annual-reports", "board-of-directors", "sustainability", "fact-sheet",
                "group-companies", "analyst-coverage", "management-team", "calendar", "no-such-page"};
        Class<?>[] pages = {HomePage.class, FragmentPublicDisclosures.class, FragmentFinancialResults.class,
                FragmentPresentations.class, FragmentCreditorInformation.class, FragmentFlightNetwork.class,
                FragmentFleet.class, FragmentPresentations.class, FragmentDirectors.class, FragmentSustainability.class,
                FragmentFactSheet.class, FragmentGroupCompanies.class, FragmentAnalystCoverage.class,
                FragmentDirectors.class, FragmentFinancialCalendar.class, HomePage.class};
        for (int i = 0; i < keys.length; i++) {
            Intent intent = new Intent(TestSupport.app(), MainActivity.class).putExtra("openFragment", keys[i]);
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
            Fragment shown = TestSupport.page(main.get());
            // The key is the failure message, so a mismatch names the key.
            assertEquals(keys[i], pages[i], shown.getClass());
            // The fragment classes used for more than one key receive the key as their "TYPE"
            // argument.
            if (pages[i] == FragmentPresentations.class || pages[i] == FragmentDirectors.class) {
                assertEquals(keys[i], shown.getArguments().getString("TYPE"));
            }
            main.pause().stop().destroy();
        }
    }

    @Test
    public void anAcceptedTokenIsRegisteredOnceAndARefreshRegistersItAgain() throws Exception {
        // The token InstanceID gives for these arguments, which the registration is expected to
        // send.
        String token = InstanceID.getInstance(TestSupport.app()).getToken("id", "GCM", null);
        // With the flag set, starting MainActivity starts the registration service. nextService
        // picks up that intent.
        new GeneralPreferences(TestSupport.app()).setHasNewToken(true);
        TestSupport.startMain();
        runRegistration(nextService());
        assertEquals(1, registrations(token));

        // Runs the service again after the flag was cleared; the settle and idle wait give any
        // request time to arrive, and the count must stay at one.
        runRegistration(new Intent(TestSupport.app(), RegistrationIntentService.class));
        TestSupport.settle(500);
        TestSupport.waitForIdleNetwork();
        assertEquals(1, registrations(token));

        // A token refresh sets the flag again and starts the service, so a second registration is
        // expected.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        assertTrue(new GeneralPreferences(TestSupport.app()).hasNewToken());
        runRegistration(nextService());
        assertEquals(2, registrations(token));
    }

    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static void runRegistration(Intent intent) throws Exception {
        assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        // Runs onStartCommand on a new service built from the intent. The cleared flag is the sign
        // the run has finished.
        Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
        TestSupport.waitUntil(() -> !new GeneralPreferences(TestSupport.app()).hasNewToken());
    }

    private static int registrations(String token) throws Exception {
        int count = 0;
        if (REGISTER_LOG.exists()) {
            for (String line : Files.readAllLines(REGISTER_LOG.toPath())) {
                if (line.contains("\"instance-id\":\"" + token + "\"")) {
                    // Each line with this token must also carry the platform and the language the
                    // user picked.
                    assertTrue(line, line.contains("\"platform\":\"Android\"") && line.contains("\"language\":\"en\""));
                    count++;
                }
            }
        }
        return count;
    }
}
