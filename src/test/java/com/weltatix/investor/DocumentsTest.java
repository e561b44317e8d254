/*
 * Robolectric tests of the document pages: disclosures, financial results, and the PDF report
 * lists. served loads the server's JSON items and sorts them newest first by date, and titles
 * filters them with a predicate to build the expected rows. select sets a spinner and waits until
 * the list shows those rows. groups flattens year or category headers and their nested lists into
 * one sequence, and the disclosure detail is checked as a prev, current and next window.
 */
package com.weltatix.investor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltatix.investor.fragments.FragmentFactSheet;
import com.weltatix.investor.fragments.FragmentFinancialResults;
import com.weltatix.investor.fragments.FragmentPresentations;
import com.weltatix.investor.fragments.FragmentPublicDisclosures;
import com.weltatix.investor.fragments.FragmentRelatedDocuments;
import com.weltatix.investor.fragments.FragmentSustainability;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Public disclosures, financial results and the PDF lists: newest first, filters, groups, the disclosure detail. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void disclosuresNewestFirstAndDetailMovesThroughThem() throws Exception {
        ListView list = open("en", new FragmentPublicDisclosures(), null).findViewById(R.id.list_of_public_disclosures);
        // All served titles, newest first, with no filter.
        List<String> all = titles(served("en", "public-disclosures"), o -> true);
        assertEquals(all, titles(list));

        // Opening position 1 shows items 0, 1 and 2 as the previous, current and next entries.
        list.performItemClick(null, 1, 1);
        TestSupport.settle(300);
        View detail = TestSupport.page(main).getView();
        assertEquals(all.subList(0, 3), texts(detail, R.id.prev_disclosure_name, R.id.disclosure_detail_name, R.id.next_disclosure_name));
        detail.findViewById(R.id.next_announcement_layout).performClick();
        // The next button shifts the window by one, to items 1, 2 and 3.
        assertEquals(all.subList(1, 4), texts(detail, R.id.prev_disclosure_name, R.id.disclosure_detail_name, R.id.next_disclosure_name));
        // Two steps back from item 1 reach item 0, where the previous control is hidden as
        // INVISIBLE rather than GONE.
        detail.findViewById(R.id.prev_announcement_layout).performClick();
        detail.findViewById(R.id.prev_announcement_layout).performClick();
        assertEquals(all.get(0), text(detail, R.id.disclosure_detail_name));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.prev_announcement_layout).getVisibility());

        main.onBackPressed();
        TestSupport.settle(300);
        assertTrue(TestSupport.page(main) instanceof FragmentPublicDisclosures);
        // Back restores the disclosures list with its full order.
        assertEquals(all, titles((ListView) TestSupport.page(main).getView().findViewById(R.id.list_of_public_disclosures)));
    }

    @Test
    public void disclosureYearAndMonthFilters() throws Exception {
        View page = open("en", new FragmentPublicDisclosures(), null);
        Spinner years = page.findViewById(R.id.spinner_of_years);
        Spinner months = page.findViewById(R.id.spinner_of_months);
        ListView list = page.findViewById(R.id.list_of_public_disclosures);
        List<JSONObject> all = served("en", "public-disclosures");
        assertEquals("All Years", years.getItemAtPosition(0));
        // Spinner position 0 means every year; the year at position 2 is read from the spinner
        // rather than written out.
        String year = (String) years.getItemAtPosition(2);
        select(years, 2, list, titles(all, o -> year(o).equals(year)));
        // The month spinner position equals the month number, for example 10 for October, and
        // position 0 means every month.
        select(months, 10, list, titles(all, o -> year(o).equals(year) && month(o) == 10));
        // Resetting the year to all keeps the month filter in force.
        select(years, 0, list, titles(all, o -> month(o) == 10));
        select(months, 4, list, titles(all, o -> month(o) == 4));
        // No served disclosure falls in January, so the list must empty rather than keep its old
        // rows.
        select(months, 1, list, new ArrayList<String>());
        select(months, 0, list, titles(all, o -> true));

        select(years, 2, list, titles(all, o -> year(o).equals(year)));
        // With the year filter on, row 0 must open the first filtered item, not the first item
        // overall.
        list.performItemClick(null, 0, 0);
        TestSupport.settle(300);
        assertEquals(titles(list).get(0), text(TestSupport.page(main).getView(), R.id.disclosure_detail_name));
    }

    @Test
    public void financialResultsNewestFirstWithYearAndQuarterFilters() throws Exception {
        View page = open("en", new FragmentFinancialResults(), null);
        Spinner years = page.findViewById(R.id.financial_spinner_of_years);
        Spinner quarters = page.findViewById(R.id.financial_spinner_of_quarters);
        ListView list = page.findViewById(R.id.list_of_financial_results);
        List<JSONObject> all = served("en", "financial-results");
        assertEquals(titles(all, o -> true), titles(list));
        // Year position 1 is the newest year, and quarter position 1 is labelled 3 Months; the
        // quarter position equals the quarter number.
        assertEquals(Arrays.asList("All Years", "2025", "3 Months"), Arrays.asList(years.getItemAtPosition(0),
                years.getItemAtPosition(1), quarters.getItemAtPosition(1)));
        select(quarters, 1, list, titles(all, o -> quarter(o) == 1));
        select(years, 2, list, titles(all, o -> quarter(o) == 1 && year(o).equals("2024")));
        select(quarters, 2, list, titles(all, o -> quarter(o) == 2 && year(o).equals("2024")));
        // No served result matches the second quarter of the year at position 3, so the list
        // empties.
        select(years, 3, list, new ArrayList<String>());
        select(quarters, 4, list, titles(all, o -> quarter(o) == 4 && year(o).equals("2023")));
        // Exactly one served result matches that year and the fourth quarter.
        assertEquals(1, list.getAdapter().getCount());
        select(years, 0, list, titles(all, o -> quarter(o) == 4));
    }

    @Test
    public void reportListsAreGroupedByYearNewestFirst() throws Exception {
        View page = open("en", new FragmentPresentations(), "presentations");
        assertEquals(main.getString(R.string.presentations), text(page, R.id.presentation_page_title));
        List<String> expected = new ArrayList<>();
        // served is sorted newest first, so items of each year are adjacent, and a year header is
        // added before its first item.
        for (JSONObject item : served("en", "presentations")) {
            if (!expected.contains(year(item))) {
                expected.add(year(item));
            }
            expected.add(item.getString("title"));
        }
        assertEquals(expected, groups((ListView) page.findViewById(R.id.list_of_presentations)));
    }

    @Test
    public void factSheetAndSustainabilityListsNewestFirst() throws Exception {
        View facts = open("tr", new FragmentFactSheet(), null);
        // The second open reuses the same Turkish activity.
        assertEquals(titles(served("tr", "fact-sheet"), o -> true), titles((ListView) facts.findViewById(R.id.list_of_fact_sheets)));

        View sustainability = open("tr", new FragmentSustainability(), null);
        List<JSONObject> all = served("tr", "sustainability");
        // The page description must come from the newest served item.
        assertEquals(all.get(0).getString("description"), text(sustainability, R.id.sustainability_description));
        assertEquals(titles(all, o -> true), titles((ListView) sustainability.findViewById(R.id.list_of_sustainability)));
    }

    @Test
    public void relatedDocumentsInTheirFourGroupsInTurkish() throws Exception {
        View page = open("tr", new FragmentRelatedDocuments(), null);
        List<String> groups = Arrays.asList("corporate-governance", "general-assembly", "policies", "other");
        List<JSONObject> all = served("tr", "related-documents");
        // List.sort is stable, so items keep their newest-first order within each group, and the
        // groups follow the order of the groups list.
        all.sort(Comparator.comparing(o -> groups.indexOf(o.optString("data1"))));
        List<String> expected = new ArrayList<>();
        // Labels are indexed by the group's position in groups, so the two arrays must stay in the
        // same order.
        String[] labels = {"Kurumsal Yönetim İlkeleri", "Genel Kurul", "Politikalar", "Diğer"};
        for (int i = 0; i < all.size(); i++) {
            // A header is added at the first item and wherever data1 changes from the item before.
            if (i == 0 || !all.get(i).getString("data1").equals(all.get(i - 1).getString("data1"))) {
                expected.add(labels[groups.indexOf(all.get(i).getString("data1"))]);
            }
            expected.add(all.get(i).getString("title"));
        }
        assertEquals(expected, groups((ListView) page.findViewById(R.id.list_of_related_documents)));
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
        return TestSupport.open(main, page).getView();
    }

    /** The items the server sends, newest first. */
    private static List<JSONObject> served(String lang, String type) throws Exception {
        JSONArray info = TestSupport.served("info/" + lang + "/" + type + "/0").getJSONArray("info");
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < info.length(); i++) {
            items.add(info.getJSONObject(i));
        }
        items.sort(Comparator.comparing((JSONObject o) -> {
            String d = o.optString("date");
            // The key rearranges the date's day (chars 0-1), month (3-4) and year (6-9) into year,
            // month, day, then appends the rest from char 11, so comparing the strings orders by
            // time; reversed gives newest first.
            return d.substring(6, 10) + d.substring(3, 5) + d.substring(0, 2) + d.substring(11);
        }).reversed());
        return items;
    }

    private static String year(JSONObject item) {
        return item.optString("date").substring(6, 10);
    }

    private static int month(JSONObject item) {
        return Integer.parseInt(item.optString("date").substring(3, 5));
    }

    private static int quarter(JSONObject item) {
        // Maps months 1-3 to quarter 1, and so on; month 10 gives 9 / 3 + 1 = 4.
        return (month(item) - 1) / 3 + 1;
    }

    private static List<String> titles(List<JSONObject> items, Predicate<JSONObject> kept) {
        List<String> titles = new ArrayList<>();
        for (JSONObject item : items) {
            if (kept.test(item)) {
                titles.add(item.optString("title"));
            }
        }
        return titles;
    }

    private static void select(Spinner spinner, int item, ListView list, List<String> titles) throws Exception {
        spinner.setSelection(item);
        // The list may update after the selection, so the check waits until the rows equal the
        // expected titles.
        TestSupport.waitUntil(() -> titles.equals(titles(list)));
    }

    /** The titles a list shows, each row's own text. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Report rows hold presentation_item_name and disclosure rows hold disclosure_name;
            // whichever the row has is read.
            titles.add(row.findViewById(R.id.presentation_item_name) != null
                    ? text(row, R.id.presentation_item_name) : text(row, R.id.disclosure_name));
        }
        return titles;
    }

    private static List<String> groups(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each group row holds a header in presentation_year and its items in a nested list,
            // and both are flattened into the result in order.
            View group = list.getAdapter().getView(i, null, list);
            rows.add(text(group, R.id.presentation_year));
            rows.addAll(titles((ListView) group.findViewById(R.id.list_of_presentations_by_year)));
        }
        return rows;
    }

    private static List<String> texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(view, id));
        }
        return texts;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
