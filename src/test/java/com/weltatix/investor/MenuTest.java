/*
 * Robolectric tests for MainActivity's ResideMenu: opening and closing it by toggle, tap and
 * swipe, expanding groups one at a time, opening every entry's page, back navigation, and
 * switching to Turkish. start builds the activity from an intent and takes the menu and its
 * ExpandableListView of entries. click, back and touch then drive them through packed list
 * positions, onBackPressed and raw MotionEvents. Pages are named by class plus their TYPE
 * argument, so entries that reuse one fragment class with different types can be told apart.
 */
package com.weltatix.investor;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatix.investor.fragments.FragmentPublicDisclosureDetail;
import com.weltatix.investor.fragments.FragmentPublicDisclosures;
import com.weltatix.investor.fragments.HomePage;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.reside_menu.ResideMenu;
import com.weltatix.investor.utils.GeneralPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu and navigation, and the language switch from the menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Reassigned by start, which runs twice in the language test, after the restart.
     */
    private MainActivity main;
    private ResideMenu menu;
    private ExpandableListView entries;
    private GeneralPreferences preferences;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        // Kept so the language test can read the language the menu saves.
        preferences = TestSupport.agreed("en");
    }

    private void start(Intent intent) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.settle(200);
        // The cast expects the ResideMenu to be the decor view's first child.
        menu = (ResideMenu) ((ViewGroup) main.getWindow().getDecorView()).getChildAt(0);
        entries = (ExpandableListView) menu.findViewById(R.id.menuItems);
    }

    private void click(int group, int child) throws Exception {
        // A negative child clicks the group header, and otherwise the child within that group.
        // Flat positions count only the rows of expanded groups, so a child can be clicked only
        // once its group is expanded.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        entries.performItemClick(null, entries.getFlatListPosition(packed), 0);
        TestSupport.settle(100);
    }

    private void back() throws Exception {
        main.onBackPressed();
        TestSupport.settle(100);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with metaState 0.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String shown(Fragment page) {
        return page.getClass().getSimpleName()
                + (page.getArguments() == null ? "" : " " + page.getArguments().getString("TYPE"));
    }

    @Test
    public void toggleTapAndSwipeOpenAndCloseTheMenuAndGroupsExpandOneAtATime() throws Exception {
        start(null);
        View toggle = TestSupport.page(main).getView().findViewById(R.id.home_page_toggle_button);
        toggle.performClick();
        assertTrue(menu.isOpened());
        toggle.performClick();
        assertFalse(menu.isOpened());

        // With the menu open again, a tap near the left edge must leave it open and a tap near the
        // right edge must close it.
        toggle.performClick();
        int width = menu.getWidth();
        int middle = menu.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, 20, middle);
        touch(MotionEvent.ACTION_UP, 20, middle);
        assertTrue(menu.isOpened());
        touch(MotionEvent.ACTION_DOWN, width - 20, middle);
        touch(MotionEvent.ACTION_UP, width - 20, middle);
        assertFalse(menu.isOpened());

        // Expanding group 3 collapses group 2, and clicking group 4 collapses group 3. Group 4
        // opens the public disclosures page, so the network is waited on.
        click(2, -1);
        assertTrue(entries.isGroupExpanded(2));
        click(3, -1);
        assertTrue(entries.isGroupExpanded(3));
        assertFalse(entries.isGroupExpanded(2));
        click(4, -1);
        assertFalse(entries.isGroupExpanded(3));
        TestSupport.waitForIdleNetwork();

        // A drag that starts just right of the disclosure header's back button and ends near the
        // right edge opens the menu.
        View header = main.findViewById(R.id.disclosure_back_button);
        touch(MotionEvent.ACTION_DOWN, header.getWidth() + 10, header.getHeight() / 2);
        touch(MotionEvent.ACTION_MOVE, width / 2, header.getHeight() / 2);
        touch(MotionEvent.ACTION_UP, width - 10, header.getHeight() / 2);
        assertTrue(menu.isOpened());
    }

    @Test
    public void everyMenuEntryOpensItsPage() throws Exception {
        start(null);
        // Each {group, child} pair matches the page at the same index, and a child of -1 clicks
        // the group itself.
        int[][] at = {{1, -1}, {0, -1}, {2, 0}, {2, 1}, {2, 2}, {3, 0}, {3, 1}, {3, 2}, {4, -1}, {5, -1},
                {6, 0}, {6, 1}, {6, 2}, {6, 3}, {7, -1}, {8, 0}, {8, 1}, {8, 2}, {8, 3}, {9, -1}};
        String[] pages = {"FragmentShareInformation", "HomePage", "FragmentFinancialResults",
                "FragmentPresentations presentations", "FragmentCreditorInformation",
                "FragmentPresentations traffic-figures", "FragmentFlightNetwork", "FragmentFleet",
                "FragmentPublicDisclosures", "FragmentPresentations annual-reports",
                "FragmentDirectors board-of-directors", "FragmentDirectors management-team",
                "FragmentSustainability", "FragmentRelatedDocuments", "FragmentFinancialCalendar",
                "FragmentFactSheet", "FragmentGroupCompanies", "FragmentAnalystCoverage", "FragmentContactUs",
                "FragmentDownloadedFiles"};
        for (int i = 0; i < at.length; i++) {
            menu.openMenu(0);
            // The group is expanded only if it is not already, because clicking an expanded group
            // collapses it and hides the child.
            if (at[i][1] >= 0 && !entries.isGroupExpanded(at[i][0])) {
                click(at[i][0], -1);
            }
            click(at[i][0], at[i][1]);
            TestSupport.waitForIdleNetwork();
            assertEquals(pages[i], shown(TestSupport.page(main)));
            // Choosing an entry also closes the menu.
            assertFalse(menu.isOpened());
        }
    }

    @Test
    public void backClosesTheMenuThenLeavesTheDetailThenGoesHomeThenLeaves() throws Exception {
        start(null);
        click(4, -1);
        TestSupport.waitForIdleNetwork();
        ListView rows = (ListView) main.findViewById(R.id.list_of_public_disclosures);
        // Opens the detail for the second row.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        TestSupport.settle(100);
        menu.openMenu(0);

        // Back first closes the open menu and leaves the detail in place. Next it returns to the
        // list, whose rows load again. Then it goes home without finishing the activity.
        back();
        assertFalse(menu.isOpened());
        assertTrue(TestSupport.page(main) instanceof FragmentPublicDisclosureDetail);
        back();
        assertTrue(TestSupport.page(main) instanceof FragmentPublicDisclosures);
        TestSupport.waitForIdleNetwork();
        rows = (ListView) TestSupport.page(main).getView().findViewById(R.id.list_of_public_disclosures);
        assertTrue(rows.getAdapter().getCount() > 1);
        back();
        assertTrue(TestSupport.page(main) instanceof HomePage);
        assertFalse(main.isFinishing());

        click(4, -1);
        TestSupport.waitForIdleNetwork();
        rows = (ListView) TestSupport.page(main).getView().findViewById(R.id.list_of_public_disclosures);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        TestSupport.settle(100);
        // Going home through the menu from a detail page means back on home now finishes the
        // activity. If it does not, the message names the page on screen.
        click(0, -1);
        back();
        assertTrue(shown(TestSupport.page(main)), main.isFinishing());
    }

    @Test
    public void turkishInTheMenuRestartsThroughTheAgreementAndPagesShowTurkish() throws Exception {
        start(null);
        // Choosing Turkish saves "tr", finishes main and restarts through UserAgreement.
        menu.findViewById(R.id.menu_turkish).performClick();
        assertEquals("tr", preferences.getLanguage());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserAgreement.class.getName(), next.getComponent().getClassName());

        UserAgreement agreement = Robolectric.buildActivity(UserAgreement.class, next).setup().get();
        TestSupport.waitForIdleNetwork();
        JSONObject text = TestSupport.served("info/tr/user-agreement/0").getJSONArray("info").getJSONObject(0);
        assertEquals(text.getString("data1"), ((TextView) agreement.findViewById(R.id.agreementText)).getText().toString());
        assertTrue(TestSupport.texts(agreement.getWindow().getDecorView()).contains("Kullanıcı Sözleşmesi"));
        agreement.findViewById(R.id.agreedButton).performClick();

        // Accepting starts main again, and start builds it from the intent the agreement screen
        // started.
        start(shadowOf(agreement).getNextStartedActivity());
        click(4, -1);
        TestSupport.waitForIdleNetwork();
        List<String> texts = TestSupport.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Özel durum açıklaması: uçak alım sözleşmesi"));
        assertTrue(texts.contains("Tüm Yıllar"));
        ListView rows = (ListView) main.findViewById(R.id.list_of_public_disclosures);
        JSONArray served = TestSupport.served("info/tr/public-disclosures/0").getJSONArray("info");
        Set<String> expected = new HashSet<>();
        Set<String> listed = new HashSet<>();
        // Titles are compared as sets over the first served.length() rows, so order does not
        // matter, and the count check below rules out extra rows.
        for (int i = 0; i < served.length(); i++) {
            expected.add(served.getJSONObject(i).getString("title"));
            listed.add(((InfoObject) rows.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(served.length(), rows.getAdapter().getCount());
        assertEquals(expected, listed);
    }
}
