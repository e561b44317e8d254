/*
 * One Robolectric test that walks through home, the fleet page, a fleet detail and back twice. It
 * then reads every hit the default tracker recorded and expects each to be a screen view whose
 * "&cd" value is the simple class name of the page shown, in the order the pages appeared.
 */
package com.weltatix.investor;

import com.weltatix.investor.fragments.FragmentFleet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Every page sends a screen view named after its class. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTrackingTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.agreed("en");
    }

    @Test
    public void eachPageShownSendsAScreenView() throws Exception {
        MainActivity main = TestSupport.startMain();
        FragmentFleet fleet = TestSupport.open(main, new FragmentFleet());
        // Tapping the fleet list item opens the fleet detail page.
        fleet.getView().findViewById(R.id.fleet_list_item_layout).performClick();
        TestSupport.settle(100);
        // Each back press returns one page, and the page shown again sends its own screen view.
        main.onBackPressed();
        TestSupport.settle(100);
        main.onBackPressed();
        TestSupport.settle(100);

        List<String> screens = new ArrayList<>();
        // Any hit that is not a screen view fails the test.
        for (Map<String, String> hit : App.getController().getDefaultTracker().getHits()) {
            assertEquals("screenview", hit.get("&t"));
            screens.add(hit.get("&cd"));
        }
        assertEquals(Arrays.asList("HomePage", "FragmentFleet", "FragmentFleetDetail", "FragmentFleet", "HomePage"), screens);
    }
}
