/*
 * Robolectric tests for the home page: the image slider and its dots, the current stock value,
 * percentage and arrow, and the shortcut buttons that open other pages. Expected values come from
 * TestSupport.served responses and are compared with the views once network activity goes idle.
 * setUp does not start MainActivity, so each test can change preferences or swap the request queue
 * before starting it. The arrow test places a BaseHttpStack between Volley and a real HurlStack
 * and rewrites the data3 field of the current-stock reply.
 */
package com.weltatix.investor;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.weltatix.investor.fragments.HomePage;
import com.weltatix.investor.utils.GeneralPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's slider, current stock bar and shortcut buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Assigned by each test rather than in setUp, because some tests must change state before the
     * activity starts.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.agreed("en");
    }

    /**
     * Reads the current page from main on every call, so lookups reach whatever fragment is
     * showing, including after back navigation or a restart.
     */
    private View home() {
        return TestSupport.page(main).getView();
    }

    /**
     * Returns the resource id the stock indicator's drawable was created from, read through its
     * Robolectric shadow, for comparison with arrowFor.
     */
    private int arrow() {
        return shadowOf(((ImageView) home().findViewById(R.id.current_stock_indicator)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Maps a data3 state to its expected arrow: "increase" gives green_up, "decrease" gives
     * red_arrow_down, and any other value, such as "equal", gives gray_arrow_right.
     */
    private static int arrowFor(String state) {
        return state.equals("increase") ? R.mipmap.green_up
                : state.equals("decrease") ? R.drawable.red_arrow_down : R.drawable.gray_arrow_right;
    }

    /**
     * Rebuilds a date laid out as dd?MM?yyyy?rest into yyyyMMdd followed by rest, so string order
     * matches date order. The day is taken from 0–1, the month from 3–4, the year from 6–9 and the
     * remainder from 11 on, so shorter strings throw.
     */
    private static String dateKey(JSONObject slide) {
        String date = slide.optString("date");
        return date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2) + date.substring(11);
    }

    @Test
    public void aSliderStoredWithoutSlidesGivesWayToTheServersSlides() throws Exception {
        // An empty slider array stored in preferences must not be shown as it is. The page must
        // fall back to the server's slides, which is checked by counting the dots.
        new GeneralPreferences(TestSupport.app()).saveValue("slider", "[]", 0);
        main = TestSupport.startMain();
        TestSupport.waitForIdleNetwork();
        assertEquals(TestSupport.served("info/en/slider/0").getJSONArray("info").length(),
                ((LinearLayout) home().findViewById(R.id.viewPagerCountDots)).getChildCount());
    }

    @Test
    public void showsTheSliderNewestFirstAndTheCurrentStock() throws Exception {
        main = TestSupport.startMain();
        TestSupport.waitForIdleNetwork();
        ViewPager pager = (ViewPager) home().findViewById(R.id.slider);
        LinearLayout dots = (LinearLayout) home().findViewById(R.id.viewPagerCountDots);
        TextView title = (TextView) home().findViewById(R.id.slider_description);
        JSONArray served = TestSupport.served("info/en/slider/0").getJSONArray("info");
        List<JSONObject> slides = new ArrayList<>();
        for (int i = 0; i < served.length(); i++) {
            slides.add(served.getJSONObject(i));
        }
        // Newest first, the order the page is expected to show.
        slides.sort(Comparator.comparing(HomePageTest::dateKey).reversed());

        assertEquals(slides.size(), pager.getAdapter().getCount());
        assertEquals(slides.size(), dots.getChildCount());
        // Walks from the last slide to the first so every setCurrentItem actually moves the pager.
        // It checks the title with HTML stripped, the selected dot, and that the next dot,
        // wrapping to 0, is unselected. For example, with 3 slides and i=2, dot 0 must be
        // unselected. This needs at least two slides, since with one the same dot is checked both
        // ways.
        for (int i = slides.size() - 1; i >= 0; i--) {
            pager.setCurrentItem(i);
            assertEquals(Html.fromHtml(slides.get(i).getString("title")).toString(), title.getText().toString());
            assertEquals(R.drawable.selected_image, shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.nonselected_image, shadowOf(((ImageView) dots.getChildAt((i + 1) % slides.size())).getDrawable()).getCreatedFromResId());
        }
        // Waits until the first pager child's image has finished loading into a BitmapDrawable.
        TestSupport.waitUntil(() -> ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        JSONObject thy = TestSupport.served("current-stock").getJSONArray("infoExt").getJSONObject(0);
        assertEquals(thy.getString("data1"), ((TextView) home().findViewById(R.id.current_stock_value)).getText().toString());
        // The percentage is shown as the number with any % removed, followed by a space and %.
        assertEquals(thy.getString("data2").replace("%", "") + " %",
                ((TextView) home().findViewById(R.id.current_stock_percentage)).getText().toString());
        assertEquals(arrowFor(thy.getString("data3")), arrow());
    }

    @Test
    public void theArrowFollowsTheStockState() throws Exception {
        // A one-element array so the anonymous stack can read the state that the loop sets.
        final String[] state = new String[1];
        final HurlStack server = new HurlStack();
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new BaseHttpStack() {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) throws IOException,
                    AuthFailureError {
                // Every request still reaches the real server. Only the reply to a URL ending in
                // /current-stock is rewritten.
                HttpResponse response = server.executeRequest(request, headers);
                if (!request.getUrl().endsWith("/current-stock")) {
                    return response;
                }
                // Replaces every "data3":"word" pair with the current state. The rewritten body is
                // returned as a 200 response with no headers.
                String body = new String(response.getContent().readAllBytes(), StandardCharsets.UTF_8)
                        .replaceAll("\"data3\":\"\\w+\"", "\"data3\":\"" + state[0] + "\"");
                return new HttpResponse(200, new ArrayList<Header>(), body.getBytes(StandardCharsets.UTF_8));
            }
        }));
        // Installs this queue in the app's SingletonRequest before any activity starts.
        LaunchTest.use(queue);

        for (String s : new String[]{"decrease", "increase", "equal"}) {
            state[0] = s;
            // A new activity each round makes the page fetch the stock again, now with the new
            // state.
            main = TestSupport.startMain();
            TestSupport.waitForIdleNetwork();
            assertEquals(s, arrowFor(s), arrow());
        }
    }

    @Test
    public void theShortcutButtonsAndTheStockBarOpenTheirPages() throws Exception {
        main = TestSupport.startMain();
        // The buttons and the expected pages are paired by index. A page is named by its class,
        // plus its TYPE argument when it has arguments.
        int[] buttons = {R.id.financial_results_layout_button, R.id.traffic_results_layout_button,
                R.id.presentations_layout_button, R.id.announcements_layout_button, R.id.calendar_layout_button,
                R.id.contact_layout_button, R.id.home_stock_holder};
        String[] pages = {"FragmentFinancialResults", "FragmentPresentations traffic-figures",
                "FragmentPresentations presentations", "FragmentPublicDisclosures", "FragmentFinancialCalendar",
                "FragmentContactUs", "FragmentShareInformation"};
        for (int i = 0; i < buttons.length; i++) {
            home().findViewById(buttons[i]).performClick();
            TestSupport.waitForIdleNetwork();
            Fragment page = TestSupport.page(main);
            assertEquals(pages[i], page.getClass().getSimpleName()
                    + (page.getArguments() == null ? "" : " " + page.getArguments().getString("TYPE")));
            // Back must return to the home page before the next button, because home() looks the
            // buttons up on the current page.
            main.onBackPressed();
            TestSupport.settle(100);
            assertTrue(TestSupport.page(main) instanceof HomePage);
        }
        TestSupport.waitForIdleNetwork();
    }
}
