/*
 * Robolectric tests of FragmentShareInformation: the price chart, the table cells and the popup a
 * chart touch shows. Expected values come from the server's "infoExt" arrays, fetched over HTTP as
 * the app fetches them. The chart's point count is read by reflection from the page's private
 * dataset field. Touches are built at the x of a chosen point from the chart's width and a 30 dp
 * margin, and the popup text is compared with the value and date of that point.
 */
package com.weltatix.investor;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatix.investor.fragments.FragmentShareInformation;
import com.weltatix.investor.utils.GeneralPreferences;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The share information chart, table and chart touch. */
@RunWith(RobolectricTestRunner.class)
public class ShareInformationTest {

    private FragmentShareInformation page;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.agreed("en");
        // The page opens on the daily interval, so the first test checks it without any tab click.
        page = TestSupport.open(TestSupport.startMain(), new FragmentShareInformation());
    }

    @Test
    public void dailyChartAndTableShowTheServersPrices() throws Exception {
        JSONArray daily = served("share-information/gunluk");
        JSONArray stock = served("current-stock");
        // One chart point per price entry.
        assertEquals(daily.length(), points());
        assertEquals(stock.getJSONObject(0).getString("data1"), cell(R.id.share_info_table_row1col2));
        assertEquals(stock.getJSONObject(0).getString("data2"), cell(R.id.share_info_table_row1col3));
        assertEquals(stock.getJSONObject(0).getString("data6"), cell(R.id.share_info_table_row2col2));
        // The cell shows only the part before the first dot, e.g. "1234.56" shows as "1234".
        assertEquals(stock.getJSONObject(1).getString("data1").split("\\.")[0], cell(R.id.share_info_table_row6col2));
        assertEquals(stock.getJSONObject(1).getString("data8"), cell(R.id.share_info_table_row7col3));

        int last = daily.length() - 1;
        // Touching exactly at the last point selects it.
        assertEquals(popup(daily.getJSONObject(last), daily.getJSONObject(last).getString("date")), touch(last, 0, MotionEvent.ACTION_DOWN));
        // 0.3 of a gap past point 2 still selects point 2.
        assertEquals(popup(daily.getJSONObject(2), daily.getJSONObject(2).getString("date")), touch(2, 0.3, MotionEvent.ACTION_DOWN));
        // A move 0.4 of a gap left of the first point, inside the margin, still selects point 0.
        assertEquals(popup(daily.getJSONObject(0), daily.getJSONObject(0).getString("date")), touch(0, -0.4, MotionEvent.ACTION_MOVE));
        // Lifting the finger hides the popup.
        touch(0, 0, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, page.getView().findViewById(R.id.values).getVisibility());
    }

    @Test
    public void eachTabLoadsItsIntervalAndTable() throws Exception {
        JSONObject thy = served("current-stock").getJSONObject(0);
        JSONObject bist = served("current-stock").getJSONObject(1);
        // Intervals and tabs are paired by index.
        String[] intervals = {"haftalik", "aylik", "yillik"};
        int[] tabs = {R.id.stock_weekly, R.id.stock_monthly, R.id.stock_yearly};
        for (int t = 0; t < tabs.length; t++) {
            page.getView().findViewById(tabs[t]).performClick();
            TestSupport.waitForIdleNetwork();
            JSONArray prices = served("share-information/" + intervals[t]);
            assertEquals(prices.length(), points());
            // Tab t reads its cells from fixed offsets, e.g. the monthly tab (t = 1) uses data15,
            // data16 and data20.
            assertEquals(thy.getString("data" + (13 + 2 * t)), cell(R.id.share_info_table_row2col2));
            assertEquals(thy.getString("data" + (14 + 2 * t)), cell(R.id.share_info_table_row3col2));
            assertEquals(thy.getString("data" + (19 + t)), cell(R.id.share_info_table_row4col2));
            assertEquals(bist.getString("data" + (19 + t)), cell(R.id.share_info_table_row7col2));
            // Row 5 stays empty on these tabs.
            assertEquals("", cell(R.id.share_info_table_row5col2));
            JSONObject first = prices.getJSONObject(0);
            // For these intervals the popup shows only the first 10 characters of the date, while
            // the daily chart shows it whole.
            assertEquals(popup(first, first.getString("date").substring(0, 10)), touch(0, 0, MotionEvent.ACTION_DOWN));
        }
    }

    @Test
    public void tabsTappedInARowLeaveNoLoadingDialogBehind() throws Exception {
        // Two taps before any answer arrives. Every loading dialog shown must be closed once the
        // network is idle.
        page.getView().findViewById(R.id.stock_weekly).performClick();
        page.getView().findViewById(R.id.stock_monthly).performClick();
        TestSupport.waitForIdleNetwork();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void anIntervalStoredWithoutPricesShowsAnEmptyChartOffline() throws Exception {
        // Stores an empty array for the weekly interval. Offline, the page can only use this copy,
        // and the chart must still show, with zero points.
        new GeneralPreferences(TestSupport.app()).saveValue("share-information/haftalik", "[]", 1);
        TestSupport.goOffline();
        page.getView().findViewById(R.id.stock_weekly).performClick();
        TestSupport.waitForIdleNetwork();
        assertEquals(0, points());
    }

    private static JSONArray served(String path) throws Exception {
        return TestSupport.served(path).getJSONArray("infoExt");
    }

    private static String popup(JSONObject point, String date) throws Exception {
        // data5 is parsed to a Double and printed again, so "12.50" appears as "12.5".
        return "THYAO: " + Double.valueOf(point.getString("data5")) + "\r\n" + date;
    }

    private String cell(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private GraphicalView chart() {
        LinearLayout container = page.getView().findViewById(R.id.chart);
        // Exactly one chart in the container shows that reloading a tab replaces the chart instead
        // of adding another.
        assertEquals(1, container.getChildCount());
        return (GraphicalView) container.getChildAt(0);
    }

    private int points() throws Exception {
        chart();
        Field dataset = FragmentShareInformation.class.getDeclaredField("dataset");
        dataset.setAccessible(true);
        return ((XYMultipleSeriesDataset) dataset.get(page)).getSeriesAt(0).getItemCount();
    }

    /** Touches the chart at the x of point i, moved by the given part of the gap between points. */
    private String touch(int i, double shift, int action) throws Exception {
        GraphicalView chart = chart();
        // Lets layout run so the chart has a size to compute positions from.
        TestSupport.settle(200);
        assertTrue(chart.getWidth() > 0);
        // The 30 dp margin in pixels, e.g. 30 at density 1.
        int margin = (int) (30 * chart.getResources().getDisplayMetrics().density);
        // The plot width split over the gaps between points, e.g. width 1000, margin 30 and 11
        // points give (1000 - 60) / 10 = 94.
        float gap = (chart.getWidth() - 2f * margin) / (points() - 1);
        // With that gap, i = 2 and shift 0.3 touch x = 30 + 2.3 * 94 = 246.2, at half the chart's
        // height.
        MotionEvent event = MotionEvent.obtain(0, 0, action, (float) (margin + (i + shift) * gap), chart.getHeight() / 2f, 0);
        chart.dispatchTouchEvent(event);
        return ((TextView) page.getView().findViewById(R.id.values)).getText().toString();
    }
}
