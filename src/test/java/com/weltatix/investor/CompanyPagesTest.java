/*
 * Robolectric tests that start MainActivity in a chosen language, open one company page fragment
 * and check that its list rows match what is built from the server's JSON. The tests then click
 * into detail pages, move between them and press back. open starts the activity only on its first
 * call in a test and passes an optional TYPE argument. rows renders every adapter position and
 * joins its texts. The detail field holds the root view of the page being checked, and texts,
 * assertShows and swipe all read it, so each test reassigns it after every navigation.
 */
package com.weltatix.investor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatix.investor.fragments.FragmentAnalystCoverage;
import com.weltatix.investor.fragments.FragmentDirectors;
import com.weltatix.investor.fragments.FragmentFleet;
import com.weltatix.investor.fragments.FragmentFlightNetwork;
import com.weltatix.investor.fragments.FragmentGroupCompanies;
import com.weltatix.investor.objects.Aircraft;
import com.weltatix.investor.objects.InfoObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Flight network, fleet, board of directors and management team, group companies, analyst coverage. */
@RunWith(RobolectricTestRunner.class)
public class CompanyPagesTest {

    /**
     * Set by open only while null, so the language of a test's first open decides the activity's
     * language; the analyst test nulls it after a reset to start a second activity in another
     * language.
     */
    private MainActivity main;
    /**
     * Root view of the page currently shown; it is stale after any click or back press that
     * replaces the page, so tests reassign it before calling texts, assertShows or swipe.
     */
    private View detail;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void flightNetworkContinentCountryAndCities() throws Exception {
        ListView continents = open("en", new FragmentFlightNetwork(), null).findViewById(R.id.list_of_flight_network);
        // The ids must follow the order of R.array.destination_continents in this language,
        // because continents pairs ids[c] with names[c]; in English Asia comes before Australia.
        assertEquals(continents("en", "turkey", "africa", "americas", "europe", "asia", "australia"), rows(continents));
        // Position 3 is Europe, and its count 4 is the number of served countries whose
        // description is europe.
        assertEquals("Europe 4 countries", rows(continents).get(3));

        // The row view's own click handler opens the continent here, while countries below are
        // opened with the list's item click.
        continents.getAdapter().getView(3, null, continents).performClick();
        TestSupport.settle(300);
        List<String> europe = Arrays.asList("Austria", "Germany", "Spain", "United Kingdom");
        assertEquals(europe, rows(list(TestSupport.page(main), R.id.list_of_flight_detail)));
        assertEquals("Europe", text(TestSupport.page(main).getView(), R.id.detail_page_title));

        // The same country is opened and left twice, so a continent page rebuilt by back must
        // still open its country and show its own title and count.
        for (int visit = 0; visit < 2; visit++) {
            // Position 1 of the alphabetical list is Germany.
            list(TestSupport.page(main), R.id.list_of_flight_detail).performItemClick(null, 1, 1);
            // The country page is read only after pending network work is idle.
            TestSupport.waitForIdleNetwork();
            detail = TestSupport.page(main).getView();
            assertEquals(Arrays.asList("Europe", "Germany", "4 destinations"),
                    texts(R.id.detail_page_title, R.id.detail_continent_name, R.id.detail_count));
            assertEquals(Arrays.asList("Berlin", "Cologne", "Frankfurt", "Munich"), rows(list(TestSupport.page(main), R.id.list_of_flight_detail)));

            // Back returns to the continent page, which is a different view, so detail is read
            // again before the next check.
            main.onBackPressed();
            TestSupport.settle(300);
            detail = TestSupport.page(main).getView();
            assertEquals(Arrays.asList("Europe", "4 countries"), texts(R.id.detail_page_title, R.id.detail_count));
        }

        // A second back, past the continent, must reach the continent list fragment.
        main.onBackPressed();
        TestSupport.settle(300);
        assertTrue(TestSupport.page(main) instanceof FragmentFlightNetwork);
    }

    @Test
    public void flightNetworkInTurkishOrderAndCollator() throws Exception {
        ListView continents = open("tr", new FragmentFlightNetwork(), null).findViewById(R.id.list_of_flight_network);
        List<String> rows = rows(continents);
        // In Turkish the expected order puts Australia before Asia, so the ids swap those two, and
        // row 0 counts Turkey's destinations rather than countries.
        assertEquals(continents("tr", "turkey", "africa", "americas", "europe", "australia", "asia"), rows);
        assertEquals(Arrays.asList("Türkiye 4 nokta", "Avustralya 2 ülke", "Asya 4 ülke"), Arrays.asList(rows.get(0), rows.get(4), rows.get(5)));

        continents.getAdapter().getView(5, null, continents).performClick();
        TestSupport.settle(300);
        // The expected order follows the Turkish alphabet, where Ç sorts between C and D; plain
        // code point order would put Çin after every unaccented name.
        assertEquals(Arrays.asList("Çin", "Güney Kore", "Hindistan", "Japonya"), rows(list(TestSupport.page(main), R.id.list_of_flight_detail)));

        main.onBackPressed();
        TestSupport.settle(300);
        continents = list(TestSupport.page(main), R.id.list_of_flight_network);
        continents.getAdapter().getView(0, null, continents).performClick();
        TestSupport.settle(300);
        Fragment turkey = TestSupport.page(main);
        assertEquals(Arrays.asList("Ankara", "İzmir", "Sivas", "Şırnak"), rows(list(turkey, R.id.list_of_flight_detail)));
        // Clicking a city must not navigate anywhere: after the network is idle the same fragment
        // instance is still shown.
        list(turkey, R.id.list_of_flight_detail).performItemClick(null, 0, 0);
        TestSupport.waitForIdleNetwork();
        assertSame(turkey, TestSupport.page(main));
    }

    @Test
    public void aContinentWithoutCountriesCountsNone() throws Exception {
        // Every country described as australia is removed, the rest are saved as the stored
        // country value, and the app is put offline before the page opens, so the rows come from a
        // list without Australia.
        JSONArray countries = served("info/en/country", "info");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < countries.length(); i++) {
            if (!countries.getJSONObject(i).getString("description").equals("australia")) {
                kept.put(countries.getJSONObject(i));
            }
        }
        TestSupport.agreed("en").saveValue("country", kept.toString(), 0);
        TestSupport.goOffline();
        ListView continents = open("en", new FragmentFlightNetwork(), null).findViewById(R.id.list_of_flight_network);
        // Row 5 is Australia in English; it must still appear, with a count of 0, rather than drop
        // out.
        assertEquals("Australia 0 countries", rows(continents).get(5));
    }

    @Test
    public void fleetSortedWithCargoLastTotalAndDetail() throws Exception {
        ListView list = open("en", new FragmentFleet(), null).findViewById(R.id.list_of_fleet);
        List<JSONObject> fleet = fleet();
        List<String> expected = new ArrayList<>();
        int total = 0;
        // Each expected row is the name followed by the aircraft count, and the total adds those
        // counts across the sorted fleet.
        for (JSONObject plane : fleet) {
            expected.add(plane.getString("name") + " " + plane.getString("numberOfAircrafts") + " aircraft");
            total += plane.getInt("numberOfAircrafts");
        }
        assertEquals(expected, rows(list));
        // Checks that the sorted fleet ends with a cargo aircraft, and so that the fleet()
        // ordering is what the page is compared against.
        assertTrue(fleet.get(fleet.size() - 1).getString("name").contains("Cargo"));
        assertTrue(text(TestSupport.page(main).getView(), R.id.fleet_aircraft_number_text).contains(total + " aircraft"));

        // Row 1 is opened so that assertShows compares the second sorted aircraft, not just the
        // first.
        list.getAdapter().getView(1, null, list).performClick();
        TestSupport.settle(300);
        detail = TestSupport.page(main).getView();
        assertShows(fleet.get(1));

        main.onBackPressed();
        TestSupport.settle(300);
        assertTrue(TestSupport.page(main) instanceof FragmentFleet);
    }

    @Test
    public void fleetArrowsAndSwipesMoveBetweenAircraft() throws Exception {
        ListView list = open("en", new FragmentFleet(), null).findViewById(R.id.list_of_fleet);
        List<JSONObject> fleet = fleet();
        list.getAdapter().getView(0, null, list).performClick();
        TestSupport.settle(300);
        detail = TestSupport.page(main).getView();
        // performClick returns false when no click listener ran, so on the first aircraft the left
        // arrow has none.
        assertFalse(detail.findViewById(R.id.fleet_detail_left_arrow).performClick());
        // A 70 to 250 swipe moves the finger right and asks for the previous aircraft; at index 0
        // the page must stay put.
        swipe(70, 250);
        assertShows(fleet.get(0));
        assertTrue(detail.findViewById(R.id.fleet_detail_right_arrow).performClick());
        assertShows(fleet.get(1));
        // A 250 to 70 swipe moves the finger left and goes to the next aircraft; this step needs
        // at least three aircraft served.
        swipe(250, 70);
        assertShows(fleet.get(2));
        swipe(70, 250);
        assertShows(fleet.get(1));
        detail.findViewById(R.id.fleet_detail_left_arrow).performClick();
        assertShows(fleet.get(0));
        // Starting at index 0, size minus 1 leftward swipes reach the last aircraft.
        for (int i = 1; i < fleet.size(); i++) {
            swipe(250, 70);
        }
        assertShows(fleet.get(fleet.size() - 1));
        assertFalse(detail.findViewById(R.id.fleet_detail_right_arrow).performClick());
        // A further next swipe at the end must leave the last aircraft shown.
        swipe(250, 70);
        assertShows(fleet.get(fleet.size() - 1));
    }

    @Test
    public void directorsAndManagersWithPhotosAndDetails() throws Exception {
        FragmentDirectors page = new FragmentDirectors();
        // The TYPE argument board-of-directors selects which people list the page shows and which
        // title it uses.
        ListView list = open("en", page, "board-of-directors").findViewById(R.id.list_of_directors);
        assertEquals(main.getString(R.string.board_of_directors), text(page.getView(), R.id.directors_page_title));
        JSONArray served = served("info/en/board-of-directors", "info");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < served.length(); i++) {
            expected.add(served.getJSONObject(i).getString("title") + " " + served.getJSONObject(i).getString("data1"));
        }
        List<String> rows = rows(list);
        // Both sides are sorted because only the set of rows is checked, not their order.
        Collections.sort(expected);
        Collections.sort(rows);
        assertEquals(expected, rows);
        View row = list.getAdapter().getView(0, null, list);
        // photo waits for the row image, which must arrive as an 80 pixel high bitmap.
        assertEquals(80, photo(row, R.id.director_pic).getHeight());

        list.performItemClick(row, 0, 0);
        TestSupport.settle(300);
        detail = TestSupport.page(main).getView();
        // Finds the served person whose title equals row 0's name, starting from entry 0 as a
        // default; if titles repeat, the last match wins.
        JSONObject person = served.getJSONObject(0);
        for (int i = 0; i < served.length(); i++) {
            person = served.getJSONObject(i).getString("title").equals(text(row, R.id.director_name)) ? served.getJSONObject(i) : person;
        }
        // The title is expected twice, as the page title and as the name on the detail page.
        assertEquals(Arrays.asList(person.getString("title"), person.getString("title"), person.getString("data1"),
                person.getString("data2"), person.getString("description")), texts(R.id.director_page_title,
                R.id.director_detail_name, R.id.director_detail_position, R.id.director_detail_email, R.id.director_background));
        Bitmap round = photo(detail, R.id.director_detail_pic);
        // The detail photo must be square and must differ from the 80 pixel list thumbnail, so the
        // detail does not reuse the row's bitmap.
        assertEquals(round.getWidth(), round.getHeight());
        assertNotEquals(80, round.getHeight());

        main.onBackPressed();
        TestSupport.settle(300);
        // Back must return the very fragment instance that was opened, not a new one.
        assertSame(page, TestSupport.page(main));
    }

    @Test
    public void aRowReusedBeforeItsImageArrivesKeepsItsNewImage() throws Exception {
        ListView fleet = open("en", new FragmentFleet(), null).findViewById(R.id.list_of_fleet);
        // Row 1's image address is a fixed prefix plus the aircraft's seating plan image path.
        assertReusedRowKeepsItsImage(fleet, "https://investor-app.example/investorapp-ws/image/"
                + ((Aircraft) fleet.getAdapter().getItem(1)).getSeatingPlanImageUrl(), R.id.fleet_background);

        // main is already set, so the directors page opens in the same activity as the fleet page.
        ListView directors = open("en", new FragmentDirectors(), "board-of-directors").findViewById(R.id.list_of_directors);
        assertReusedRowKeepsItsImage(directors, "https://ws.example/investorapp-ws/image/"
                + ((InfoObject) directors.getAdapter().getItem(1)).getUrl(), R.id.director_pic);
    }

    /** Row 0's view is reused for row 1 (its image at hand) while row 0's image is still being fetched. */
    private static void assertReusedRowKeepsItsImage(ListView list, String secondImage, int imageView) throws Exception {
        // Starts with no images held, then calls image twice; the second result is compared by
        // identity, so the bitmap the row shows must be that exact object.
        TestSupport.forgetImages();
        TestSupport.image(secondImage);
        Bitmap second = TestSupport.image(secondImage);
        View row = list.getAdapter().getView(0, null, list);
        // The row view built for item 0 is passed as convertView for item 1, which rebinds it
        // while item 0's image is still outstanding.
        list.getAdapter().getView(1, row, list);
        TestSupport.waitForIdleNetwork();
        // After the network is idle, item 0's late image must not have replaced item 1's bitmap in
        // the reused row.
        assertSame(second, ((BitmapDrawable) ((ImageView) row.findViewById(imageView)).getDrawable()).getBitmap());
    }

    @Test
    public void groupCompaniesSortedByName() throws Exception {
        View page = open("en", new FragmentGroupCompanies(), null);
        JSONArray served = served("info/en/group-companies", "info");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < served.length(); i++) {
            JSONObject company = served.getJSONObject(i);
            // Each expected row joins title, description and url; sorting these whole strings
            // orders them by title first.
            expected.add(company.getString("title") + " " + company.getString("description") + " " + company.getString("url"));
        }
        Collections.sort(expected);
        assertEquals(expected, rows((ListView) page.findViewById(R.id.group_companies_list)));
    }

    @Test
    public void analystsSortedByTheLanguagesCollator() throws Exception {
        ListView list = open("tr", new FragmentAnalystCoverage(), null).findViewById(R.id.list_of_analysts);
        List<String> rows = rows(list);
        assertEquals(Arrays.asList("Ak", "Citigroup", "Çağdaş", "İş", "Sermaye", "Şeker"), column(rows, 0));
        JSONObject is = served("info/tr/analyst-coverage", "info").getJSONObject(3);
        // The row at position 3 shows data2 with a leading plus sign, and it must match the fourth
        // served entry, so the served order and the Turkish sort agree there.
        assertEquals(String.join(" ", is.getString("title"), is.getString("data1"), "+" + is.getString("data2"), is.getString("url")), rows.get(3));

        // main is cleared after the reset so open starts a new activity in English instead of
        // reusing the Turkish one.
        TestSupport.resetApp();
        main = null;
        rows = rows((ListView) open("en", new FragmentAnalystCoverage(), null).findViewById(R.id.list_of_analysts));
        // With the English collator the accented letters sort as their base letters, so Cagdas
        // comes before Citigroup and Seker before Sermaye.
        assertEquals(Arrays.asList("Ak", "Cagdas", "Citigroup", "Is", "Seker", "Sermaye"), column(rows, 0));
        // The last row must still hold a plus sign followed by digits between spaces.
        assertTrue(rows.get(5).matches(".* \\+\\d+ .*"));
    }

    private View open(String lang, Fragment page, String type) throws Exception {
        if (main == null) {
            TestSupport.agreed(lang);
            main = TestSupport.startMain();
        }
        if (type != null) {
            Bundle args = new Bundle();
            args.putString("TYPE", type);
            page.setArguments(args);
        }
        // When type is null, no arguments are set, and the fragment keeps whatever defaults it
        // has.
        return TestSupport.open(main, page).getView();
    }

    private static JSONArray served(String path, String list) throws Exception {
        // The server path always ends in /0, and the array is read under the given key.
        return TestSupport.served(path + "/0").getJSONArray(list);
    }

    /** Each continent row as the server's countries make it: Turkey's destinations, the others' countries. */
    private List<String> continents(String lang, String... ids) throws Exception {
        JSONArray countries = served("info/" + lang + "/country", "info");
        String[] names = main.getResources().getStringArray(R.array.destination_continents);
        List<String> rows = new ArrayList<>();
        for (int c = 0; c < ids.length; c++) {
            int count = 0;
            for (int i = 0; i < countries.length(); i++) {
                // Counts served countries whose description equals the continent id; if four
                // entries say europe, the row is the continent name, 4 and the word for countries.
                count += countries.getJSONObject(i).getString("description").equals(ids[c]) ? 1 : 0;
            }
            // Only the first id uses the destinations word, so Turkey must always be passed first.
            rows.add(names[c] + " " + count + " " + main.getString(c == 0 ? R.string.destinations : R.string.country_word));
        }
        return rows;
    }

    /** The server's aircraft sorted by name, cargo last. */
    private static List<JSONObject> fleet() throws Exception {
        JSONArray served = served("aircraft", "aircraft");
        List<JSONObject> fleet = new ArrayList<>();
        for (int i = 0; i < served.length(); i++) {
            fleet.add(served.getJSONObject(i));
        }
        // The sort key prefixes 1 to names containing Cargo and 0 to the rest, so X Cargo becomes
        // 1X Cargo and sorts after 0Y, while names inside each group stay alphabetical.
        fleet.sort((a, b) -> (a.optString("name").contains("Cargo") ? "1" : "0").concat(a.optString("name"))
                .compareTo((b.optString("name").contains("Cargo") ? "1" : "0").concat(b.optString("name"))));
        return fleet;
    }

    private void assertShows(JSONObject plane) throws Exception {
        String[] keys = {"numberOfAircrafts", "seatingCapacity", "maximumTakeOffWeight", "wingspan", "length",
                "height", "maximumAltitude", "maximumCargoCapacity"};
        // The header is the aircraft name followed by Specifications; each spec value then goes
        // through Html.fromHtml so that any markup in the served text is compared as plain text.
        List<String> expected = new ArrayList<>(Arrays.asList(plane.getString("name") + " Specifications"));
        for (String key : keys) {
            expected.add(Html.fromHtml(plane.getString(key)).toString());
        }
        // The view ids must follow the same order as keys, because the lists are compared position
        // by position.
        assertEquals(expected, texts(R.id.plane_type_specification, R.id.number_of_aircraft, R.id.plane_seating_capacity,
                R.id.max_takeoff, R.id.wingspan, R.id.plane_length, R.id.plane_height, R.id.max_altitude, R.id.max_cargo_capacity));
    }

    private void swipe(float fromX, float toX) {
        View slider = detail.findViewById(R.id.fleet_slider_layout);
        // The down event and the up event are 100 ms apart at the same height, with no move events
        // in between; the direction comes only from fromX and toX.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    private static Bitmap photo(View view, int id) throws Exception {
        // Waits until the ImageView has a drawable, since the image can arrive after the view is
        // built; the cast assumes a BitmapDrawable.
        TestSupport.waitUntil(() -> ((ImageView) view.findViewById(id)).getDrawable() != null);
        return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap();
    }

    private static ListView list(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Each position is rendered with a null convertView, so every row is built fresh and view
        // recycling plays no part in what is read.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", TestSupport.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private static List<String> column(List<String> rows, int column) {
        List<String> cells = new ArrayList<>();
        for (String row : rows) {
            // Splits on single spaces, so it returns the first word of a multi-word cell, not the
            // whole cell.
            cells.add(row.split(" ")[column]);
        }
        return cells;
    }

    private List<String> texts(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(detail, id));
        }
        return texts;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
