/*
 * Robolectric tests of the contact page, opened in English in setUp on a fresh activity. They
 * check the map's single marker and camera target, and that the comment form clears after a
 * successful send. They also check that each invalid field gets only its own error and focus with
 * nothing sent, and that a failed send keeps the input and shows a toast.
 */
package com.weltatix.investor;

import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.weltatix.investor.fragments.FragmentContactUs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.*;

/** The contact page's map and comment form. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    /**
     * The index of each field here is what fill's arguments and the error cases refer to.
     */
    private static final int[] FIELDS = {R.id.contact_name, R.id.contact_email, R.id.message_title, R.id.message_content};

    private MainActivity main;
    private FragmentContactUs page;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.agreed("en");
        main = TestSupport.startMain();
        page = TestSupport.open(main, new FragmentContactUs());
    }

    @Test
    public void mapShowsTheHeadOfficeAndTheFormIsSent() throws Exception {
        // A one-slot array lets the lambda store the map; the next line reads it straight away, so
        // the test relies on the callback having run by then.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertEquals(1, map[0].getMarkers().size());
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(main.getString(R.string.thy_gm_title), marker.getTitle());
        // The marker and the camera target must both sit at the position assertAt checks.
        assertAt(marker.getPosition());
        assertAt(map[0].getCameraPosition().target);

        // System.nanoTime makes the message text differ on every run.
        fill("Ayse Yilmaz", "ayse.yilmaz@example.com", "Dividend", "When is the dividend paid? " + System.nanoTime());
        send();
        // Waits until the latest toast is the sent message; only then must every field be empty.
        TestSupport.waitUntil(() -> main.getString(R.string.comment_sent).equals(ShadowToast.getTextOfLatestToast()));
        for (int id : FIELDS) {
            assertEquals("", field(id).getText().toString());
        }
    }

    @Test
    public void eachEmptyOrWrongFieldGetsItsError() throws Exception {
        String empty = main.getString(R.string.comment_name_empty_error);
        // Each case gives the field index, the value to put in it, and the error expected on that
        // field alone; the name-empty text is used for every empty field.
        Object[][] cases = {{0, "", empty}, {1, "", empty},
                {1, "a@example", main.getString(R.string.comment_email_wrong_error)}, {2, "", empty}, {3, "", empty}};
        for (Object[] c : cases) {
            int wrong = (Integer) c[0];
            // All fields are refilled with valid values first, so each case leaves exactly one
            // field wrong.
            fill("Name", "a@example.com", "Title", "Message");
            field(FIELDS[wrong]).setText((String) c[1]);
            send();
            for (int f = 0; f < FIELDS.length; f++) {
                CharSequence error = field(FIELDS[f]).getError();
                // Fields other than the wrong one must show no error, so an error left from the
                // previous case has to be cleared by the new send.
                assertEquals(f == wrong ? c[2] : null, error == null ? null : error.toString());
            }
            assertTrue(field(FIELDS[wrong]).hasFocus());
        }
        // No toast after any of the cases means none of the invalid forms was sent.
        TestSupport.waitForIdleNetwork();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSendingKeepsTheFieldsAndToasts() throws Exception {
        TestSupport.goOffline();
        fill("Ayse Yilmaz", "ayse@example.com", "Title", "Message");
        send();
        TestSupport.waitForIdleNetwork();
        assertEquals(main.getString(R.string.comment_not_sent), ShadowToast.getTextOfLatestToast());
        // After a failed send the entered email is still in place.
        assertEquals("ayse@example.com", field(R.id.contact_email).getText().toString());
    }

    private static void assertAt(LatLng position) {
        // Both coordinates must match to within 1e-9 degrees.
        assertEquals(40.981860, position.latitude, 1e-9);
        assertEquals(28.825402, position.longitude, 1e-9);
    }

    private void fill(String... values) {
        // values must hold at least one entry per field, in FIELDS order.
        for (int i = 0; i < FIELDS.length; i++) {
            field(FIELDS[i]).setText(values[i]);
        }
    }

    private void send() {
        page.getView().findViewById(R.id.comments_send).performClick();
    }

    private EditText field(int id) {
        return (EditText) page.getView().findViewById(id);
    }
}
