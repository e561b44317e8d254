/*
 * Shows share information for one of four intervals: a table of figures from two stock records,
 * and a line chart of a price series with a touch popup. Picking a tab runs selectChartIntervals,
 * which highlights the tab and calls loadData. loadData fills the table from the two cached
 * StockObjects, or downloads them first, then asks the base class for chart data. That data
 * arrives in OnStockDataReceived and passes through buildUI into openChart. Tab indexes 0 to 3 are
 * shared by the interval array, the three tab view arrays and setStockTable. Touch handlers later
 * read the chart state that buildUI and openChart store.
 */
package com.weltatix.investor.fragments;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.network.DownloadTaskInterface;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.StockObject;
import com.weltatix.investor.utils.DeviceScreen;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.ThinnerTextView;
import com.weltatix.investor.utils.comparator.DateComparator;

import java.util.ArrayList;
import java.util.Collections;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;

public class FragmentShareInformation extends BaseDataLoaderFragment {


    /**
     * Path suffixes indexed 0 to 3 in the same order as the tab arrays built in onCreateView.
     * loadData appends one to objType to form the chart data request, and buildUI stores the
     * chosen one in currentInterval.
     */
    public static final String[] interval = {"/gunluk", "/haftalik", "/aylik", "/yillik"};

    /**
     * Prefix of the chart data request key; loadData joins it with the selected interval suffix.
     */
    private static final String objType = "share-information";

    /**
     * Point size handed to the chart renderer in openChart.
     */
    private static final float pointSize = 4.0f;

    /**
     * The four tab layouts in interval order; each click listener passes its own position to
     * selectChartIntervals.
     */
    private RelativeLayout[] listenerLayout;

    /**
     * Tab labels, indexed like listenerLayout; the selected one is set to white and the rest to
     * gray.
     */
    private TextView[] listenerText;

    /**
     * Indicator views under the tabs, indexed like listenerLayout; only the selected one is
     * visible.
     */
    private View[] listenerView;

    /**
     * Popup text shown while the chart is touched; setPopup positions it horizontally and fills it
     * with the nearest point's value and date.
     */
    private TextView values;

    private ThinnerTextView tableCell11;

    private ThinnerTextView tableCell12;

    private ThinnerTextView tableCell13;

    private ThinnerTextView tableCell14;

    private ThinnerTextView tableCell21;

    private ThinnerTextView tableCell22;

    private ThinnerTextView tableCell23;

    private ThinnerTextView tableCell24;

    private ThinnerTextView tableCell31;

    private ThinnerTextView tableCell32;

    private ThinnerTextView tableCell33;

    private ThinnerTextView tableCell34;

    private ThinnerTextView tableCell41;

    private ThinnerTextView tableCell42;

    private ThinnerTextView tableCell43;

    private ThinnerTextView tableCell51;

    private ThinnerTextView tableCell52;

    private ThinnerTextView tableCell53;

    private ThinnerTextView tableCell61;

    private ThinnerTextView tableCell62;

    private ThinnerTextView tableCell63;

    private ThinnerTextView tableCell64;

    private ThinnerTextView tableCell71;

    private ThinnerTextView tableCell72;

    private ThinnerTextView tableCell73;

    private ThinnerTextView tableCell74;

    private LinearLayout chartContainer;

    private RelativeLayout daily;

    private RelativeLayout weekly;

    private RelativeLayout monthly;

    private RelativeLayout yearly;

    private TextView dailyText;

    private TextView weeklyText;

    private TextView monthlyText;

    private TextView yearlyText;

    private View dailyIndicator;

    private View weeklyIndicator;

    private View monthlyIndicator;

    private View yearlyIndicator;

    /**
     * Vertical line that follows the touch on the chart, kept between the chart's left and right
     * margins.
     */
    private View verticalIndicator;

    private GraphicalView mChart;

    /**
     * Chart renderer rebuilt on every openChart; it also holds the custom x axis text labels.
     */
    private XYMultipleSeriesRenderer multirenderer;

    /**
     * Cached records from the current stock download: element 0 feeds the upper table rows and
     * element 1 feeds rows 6 and 7. While either is null, loadData downloads them again.
     */
    private StockObject thyStock, bistStock;

    /**
     * Static, so its value is shared by every instance of this fragment. It is read by
     * getDividerByInterval and by the date formatting in buildUI and setPopup.
     */
    private static String currentInterval = "";

    /**
     * The chart being shown; getClosestIndex uses it to convert data points into screen
     * coordinates.
     */
    private XYChart xyChart;

    /**
     * Dataset holding the single price series; the touch handling reads series 0 from it.
     */
    private XYMultipleSeriesDataset dataset;

    /**
     * Parsed records in chart order; index i matches x value i in the series, so setPopup can
     * fetch the date for the touched point.
     */
    private ArrayList<StockObject> stockValues;

    /**
     * Axis label text for each series point, at the same index as stockValues.
     */
    private ArrayList<String> dates;
    
    public FragmentShareInformation() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view arrays built below must be filled before selectChartIntervals(0) runs, because
        // it indexes them.
        View view = inflater.inflate(R.layout.fragment_share_information, container, false);

        ImageView back_button = view.findViewById(R.id.stock_info_back_button);

        back_button.setOnClickListener(this);

        values = view.findViewById(R.id.values);

        verticalIndicator = view.findViewById(R.id.verticalIndicator);

        daily = view.findViewById(R.id.stock_daily);
        weekly = view.findViewById(R.id.stock_weekly);
        monthly = view.findViewById(R.id.stock_monthly);
        yearly = view.findViewById(R.id.stock_yearly);

        dailyText = view.findViewById(R.id.stock_daily_text);
        weeklyText = view.findViewById(R.id.stock_weekly_text);
        monthlyText = view.findViewById(R.id.stock_monthly_text);
        yearlyText = view.findViewById(R.id.stock_yearly_text);

        dailyIndicator = view.findViewById(R.id.daily_indicator_view);
        weeklyIndicator = view.findViewById(R.id.weekly_indicator_view);
        monthlyIndicator = view.findViewById(R.id.monthly_indicator_view);
        yearlyIndicator = view.findViewById(R.id.yearly_indicator_view);

        listenerLayout = new RelativeLayout[]{daily, weekly, monthly, yearly};
        listenerText = new TextView[]{dailyText, weeklyText, monthlyText, yearlyText};
        listenerView = new View[]{dailyIndicator, weeklyIndicator, monthlyIndicator, yearlyIndicator};

        chartContainer = view.findViewById(R.id.chart);

        //Stock table
        tableCell11 = view.findViewById(R.id.share_info_table_row1col1);
        tableCell12 = view.findViewById(R.id.share_info_table_row1col2);
        tableCell13 = view.findViewById(R.id.share_info_table_row1col3);
        tableCell14 = view.findViewById(R.id.share_info_table_row1col4);
        tableCell21 = view.findViewById(R.id.share_info_table_row2col1);
        tableCell22 = view.findViewById(R.id.share_info_table_row2col2);
        tableCell23 = view.findViewById(R.id.share_info_table_row2col3);
        tableCell24 = view.findViewById(R.id.share_info_table_row2col4);
        tableCell31 = view.findViewById(R.id.share_info_table_row3col1);
        tableCell32 = view.findViewById(R.id.share_info_table_row3col2);
        tableCell33 = view.findViewById(R.id.share_info_table_row3col3);
        tableCell34 = view.findViewById(R.id.share_info_table_row3col4);
        tableCell41 = view.findViewById(R.id.share_info_table_row4col1);
        tableCell42 = view.findViewById(R.id.share_info_table_row4col2);
        tableCell43 = view.findViewById(R.id.share_info_table_row4col3);
        tableCell51 = view.findViewById(R.id.share_info_table_row5col1);
        tableCell52 = view.findViewById(R.id.share_info_table_row5col2);
        tableCell53 = view.findViewById(R.id.share_info_table_row5col3);
        tableCell61 = view.findViewById(R.id.share_info_table_row6col1);
        tableCell62 = view.findViewById(R.id.share_info_table_row6col2);
        tableCell63 = view.findViewById(R.id.share_info_table_row6col3);
        tableCell64 = view.findViewById(R.id.share_info_table_row6col4);
        tableCell71 = view.findViewById(R.id.share_info_table_row7col1);
        tableCell72 = view.findViewById(R.id.share_info_table_row7col2);
        tableCell73 = view.findViewById(R.id.share_info_table_row7col3);
        tableCell74 = view.findViewById(R.id.share_info_table_row7col4);

        // Clearing the cache on every new view makes the first loadData download fresh table data.
        bistStock = null;
        thyStock = null;

        // Selects the first tab. This loads both the table and the chart, and attaches the tab
        // click listeners.
        selectChartIntervals(0);
        return view;
    }

    private void loadData(final int index) {
        // Drops the old chart at once, so the previous interval is not shown while the new data
        // loads.
        if (chartContainer != null)
            chartContainer.removeAllViews();
        // With both records cached, the table is redrawn for the new interval without a network
        // call; otherwise it is filled once the download completes.
        if (bistStock != null && thyStock != null) {
            setStockTable(index);
        } else {
            loadStockInformation(index);
        }
        // The chart data request runs separately from the table download, and its result comes
        // back through OnStockDataReceived with the same index.
        getStockData(FragmentShareInformation.objType + FragmentShareInformation.interval[index], index);
    }

    @Override
    public void OnStockDataReceived(String stockJsonStr, int index) {
        super.OnStockDataReceived(stockJsonStr, index);
        // The index passed back here selects the interval, so each response is drawn with its own
        // interval's settings.
        buildUI(stockJsonStr, index);
    }

    private void buildUI(String stockJsonStr, int index) {
        try {
            // Set before openChart, because getDividerByInterval reads it to space the x axis
            // labels.
            currentInterval = FragmentShareInformation.interval[index];
            JSONArray thyJson = new JSONArray(stockJsonStr);
            stockValues = new JSONUtil().getStockObjectsFromJson(thyJson);
            // The comparator's order is reversed, so the chart runs in the opposite order to
            // DateComparator.
            Collections.sort(stockValues, new DateComparator());
            Collections.reverse(stockValues);
            XYSeries series = new XYSeries("income");
            dates = new ArrayList<>();
            for (int i = 0; i < stockValues.size(); i++) {
                // The x value equals the list position, which lets an index found on the chart map
                // straight into stockValues and dates. Commas become dots so Double.valueOf
                // accepts a value such as "12,34" as 12.34.
                series.add(i, i, Double.valueOf(stockValues.get(i).getData5().replace(",", ".")));
                dates.add(stockValues.get(i).getDateByInterval(currentInterval));
            }
            openChart(series, dates);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadStockInformation(final int index) {
        WSUtil ws = new WSUtil();
        // The download runs asynchronously, so the table is filled later in the callback rather
        // than on return.
        ws.downloadJSONArray("https://stocks.example/investorapp-ws/current-stock", getContext(), "/current-stock", new DownloadTaskInterface() {
            @Override
            public void onDownloadJSONCompleted(JSONArray result, boolean isConnectionError, String errorMessage) {
                // On a connection error or a null result nothing is cached. The table keeps its
                // old text, and the next loadData tries again.
                if (!isConnectionError && result != null) {
                    try {
                        // The response order matters: element 0 is treated as thyStock and element
                        // 1 as bistStock.
                        thyStock = StockObject.getFromJSONObject(result.getJSONObject(0));
                        bistStock = StockObject.getFromJSONObject(result.getJSONObject(1));
                        // Uses the index captured when the request was made, so it draws the tab
                        // that was selected when the request started.
                        setStockTable(index);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Options 0 to 3 follow the interval order; any other value leaves the table untouched.
     */
    private void setStockTable(int option) {
        switch (option) {
            case 0:
                setTableForDaily();
                break;
            case 1:
                setTableForWeekly();
                break;
            case 2:
                setTableForMonthly();
                break;
            case 3:
                setTableForYearly();
                break;
            default:
                break;
        }
    }

    /**
     * Every cell a table method changes is written, blank ones included, so switching tabs leaves
     * no stale text. Cells 11 and 61 are never set here. Only the daily view fills rows 2 to 5
     * with values from thyStock.
     */
    private void setTableForDaily() {
        //THYAO
        tableCell12.setText(thyStock.getData1());
        tableCell13.setText(thyStock.getData2());
        tableCell14.setText("");

        tableCell21.setText(getString(R.string.daily_volume));
        tableCell22.setText(thyStock.getData6());
        tableCell23.setText(thyStock.getData8());
        tableCell24.setText("");

        tableCell31.setText(getString(R.string.market_cap));
        tableCell32.setText(thyStock.getData9());
        tableCell33.setText(thyStock.getData10());
        tableCell34.setText("");

        tableCell41.setText(getString(R.string.market_earning));
        tableCell42.setText(thyStock.getData11());
        tableCell43.setText("");

        tableCell51.setText(getString(R.string.market_value));
        tableCell52.setText(thyStock.getData12());
        tableCell53.setText("");

        //BIST
        tableCell62.setText(getParsedBistValue(bistStock.getData1()));
        tableCell63.setText(bistStock.getData2());
        tableCell64.setText("");

        tableCell71.setText(getString(R.string.daily_volume));
        tableCell72.setText(bistStock.getData6());
        tableCell73.setText(bistStock.getData8());
        tableCell74.setText("");
    }

    /**
     * Rows 2 to 4 show the weekly high, low and change from thyStock. Row 5 and the unused extra
     * columns are blanked, because the daily view writes them.
     */
    private void setTableForWeekly() {
        //THYAO
        tableCell12.setText(thyStock.getData1());
        tableCell13.setText(thyStock.getData2());
        tableCell14.setText("");

        tableCell21.setText(getString(R.string.period_weekly_high));
        tableCell22.setText(thyStock.getData13());
        tableCell23.setText("");
        tableCell24.setText("");

        tableCell31.setText(getString(R.string.period_weekly_low));
        tableCell32.setText(thyStock.getData14());
        tableCell33.setText("");
        tableCell34.setText("");

        tableCell41.setText(getString(R.string.period_weekly_change));
        tableCell42.setText(thyStock.getData19());
        tableCell43.setText("");

        tableCell51.setText("");
        tableCell52.setText("");
        tableCell53.setText("");

        //BIST
        tableCell62.setText(getParsedBistValue(bistStock.getData1()));
        tableCell63.setText(bistStock.getData2());
        tableCell64.setText("");

        tableCell71.setText(getString(R.string.period_weekly_change));
        tableCell72.setText(bistStock.getData19());
        tableCell73.setText("");
        tableCell74.setText("");
    }

    /**
     * Same layout as the weekly table, using the monthly high, low and change fields.
     */
    private void setTableForMonthly() {
        //THYAO
        tableCell12.setText(thyStock.getData1());
        tableCell13.setText(thyStock.getData2());
        tableCell14.setText("");

        tableCell21.setText(getString(R.string.period_monthly_high));
        tableCell22.setText(thyStock.getData15());
        tableCell23.setText("");
        tableCell24.setText("");

        tableCell31.setText(getString(R.string.period_monthly_low));
        tableCell32.setText(thyStock.getData16());
        tableCell33.setText("");
        tableCell34.setText("");

        tableCell41.setText(getString(R.string.period_monthly_change));
        tableCell42.setText(thyStock.getData20());
        tableCell43.setText("");

        tableCell51.setText("");
        tableCell52.setText("");
        tableCell53.setText("");

        //BIST
        tableCell62.setText(getParsedBistValue(bistStock.getData1()));
        tableCell63.setText(bistStock.getData2());
        tableCell64.setText("");

        tableCell71.setText(getString(R.string.period_monthly_change));
        tableCell72.setText(bistStock.getData20());
        tableCell73.setText("");
        tableCell74.setText("");
    }

    /**
     * Same layout as the weekly table, using the yearly high, low and change fields.
     */
    private void setTableForYearly() {
        //THYAO
        tableCell12.setText(thyStock.getData1());
        tableCell13.setText(thyStock.getData2());
        tableCell14.setText("");

        tableCell21.setText(getString(R.string.period_yearly_high));
        tableCell22.setText(thyStock.getData17());
        tableCell23.setText("");
        tableCell24.setText("");

        tableCell31.setText(getString(R.string.period_yearly_low));
        tableCell32.setText(thyStock.getData18());
        tableCell33.setText("");
        tableCell34.setText("");

        tableCell41.setText(getString(R.string.period_yearly_change));
        tableCell42.setText(thyStock.getData21());
        tableCell43.setText("");

        tableCell51.setText("");
        tableCell52.setText("");
        tableCell53.setText("");

        //BIST
        tableCell62.setText(getParsedBistValue(bistStock.getData1()));
        tableCell63.setText(bistStock.getData2());
        tableCell64.setText("");

        tableCell71.setText(getString(R.string.period_yearly_change));
        tableCell72.setText(bistStock.getData21());
        tableCell73.setText("");
        tableCell74.setText("");
    }

    /**
     * Keeps only the text before the first dot, for example "1234.56" gives "1234". A value with
     * no dot, or an empty string, is returned unchanged.
     */
    private String getParsedBistValue(String bistVal) {
        String[] parsedBistValue = bistVal.split("\\.");
        return parsedBistValue.length > 1 ? parsedBistValue[0] : bistVal;

    }

    /**
     * Builds a new dataset and renderers each time and replaces any chart already in the
     * container. It ends by attaching the touch listener, which needs mChart to exist.
     */
    private void openChart(XYSeries data, ArrayList<String> dates) {
        this.dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(data);
        // Pixel sizes below are given in density-independent units times this density. The 30 unit
        // margins here are matched by the margin checks in setPopup.
        float scale = getResources().getDisplayMetrics().density;

        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(ContextCompat.getColor(getContext(),R.color.skyBlue));
        renderer.setFillPoints(true);
        renderer.setLineWidth(2 * scale);
        renderer.setDisplayChartValues(false);
        renderer.setDisplayChartValuesDistance(10);
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setStroke(BasicStroke.SOLID);

        multirenderer = new XYMultipleSeriesRenderer();

        // Turns off the automatic numeric x labels, so only the date text labels added below
        // appear.
        multirenderer.setXLabels(0);
        multirenderer.setChartTitleTextSize(scale * 10);
        multirenderer.setAxisTitleTextSize(scale * 10);
        multirenderer.setLabelsTextSize(scale * 10);
        multirenderer.setZoomButtonsVisible(false);
        multirenderer.setPanEnabled(false, false);
        multirenderer.setClickEnabled(true);
        multirenderer.setZoomEnabled(false, false);
        multirenderer.setShowGridY(true);
        multirenderer.setShowGridX(true);
        multirenderer.setShowGrid(true);
        multirenderer.setZoomEnabled(false);
        multirenderer.setExternalZoomEnabled(false);
        multirenderer.setAntialiasing(true);
        multirenderer.setInScroll(false);
        multirenderer.setXLabelsAlign(Paint.Align.CENTER);
        multirenderer.setYLabelsAlign(Paint.Align.RIGHT);
        multirenderer.setTextTypeface("sans_serif", Typeface.BOLD);
        multirenderer.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.light_gray));
        multirenderer.setMarginsColor(ContextCompat.getColor(getContext(),R.color.light_gray));
        multirenderer.setAxesColor(ContextCompat.getColor(getContext(),R.color.gray));
        multirenderer.setLabelsColor(ContextCompat.getColor(getContext(),R.color.gray));
        multirenderer.setXLabelsColor(ContextCompat.getColor(getContext(),R.color.gray));
        multirenderer.setYLabelsColor(0, ContextCompat.getColor(getContext(),R.color.gray));
        multirenderer.setGridColor(ContextCompat.getColor(getContext(),R.color.gray));
        multirenderer.setApplyBackgroundColor(true);
        multirenderer.setGridLineWidth(1 * scale);
        multirenderer.setScale(1 * scale);
        multirenderer.setPointSize(pointSize);
        multirenderer.setShowCustomTextGrid(true);
        multirenderer.setMargins(new int[]{(int) (30 * scale), (int) (30 * scale), (int) (30 * scale), (int) (30 * scale)});
        multirenderer.setSelectableBuffer(10);
        multirenderer.setShowLegend(false);


        // Padding the axis by 0.01 keeps a flat series, where min equals max, from producing an
        // empty y range.
        multirenderer.setYAxisMin(data.getMinY() - 0.01);
        multirenderer.setYAxisMax(data.getMaxY() + 0.01);

        // Spaces the date labels using the divider: 8 for the first interval, then 7, 6 and 5. For
        // example, 30 points with a divider of 8 give a step of 3. The loop then labels 3, 7, 11,
        // 15, 19, 23 and 27, and the first and last points get their own labels. With fewer points
        // than the divider the step is 0, so every point is labelled.
        int yLabelStep = data.getItemCount() / getDividerByInterval();
        if (!dates.isEmpty()) {
            multirenderer.addXTextLabel(0, dates.get(0));
        }

        for (int i = yLabelStep; i < data.getItemCount() - 1; i += (yLabelStep + 1)) {
            multirenderer.addXTextLabel(i, dates.get(i));
        }

        // A single point already got its label above; for larger series the last point is always
        // labelled.
        if (dates.size() > 1) {
            int xPosition = (dates.size() - 1);
            multirenderer.addXTextLabel(xPosition, dates.get(xPosition));
        }

        multirenderer.addSeriesRenderer(renderer);

        // Clears again because a chart from an earlier response may have been added after loadData
        // cleared the container.
        chartContainer.removeAllViews();

        xyChart = new LineChart(dataset, multirenderer);
        mChart = new GraphicalView(getContext(), xyChart);

        chartContainer.addView(mChart);
        mChart.animate();

        multirenderer.setStartAngle(0);
        mChart.repaint();
        setChartListener();
    }

    /*VIEW LISTENERS*/

    private void setIntervalListener() {
        // Re-attaching on every selection just replaces each tab's listener; finalI fixes the
        // position each listener passes on.
        for (int i = 0; i < listenerLayout.length; i++) {
            final int finalI = i;
            listenerLayout[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectChartIntervals(finalI);
                }
            });
        }
    }

    private void setChartListener() {
        // Returning true consumes the touch, so this listener keeps receiving the move and up
        // events that show and hide the popup.
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setPopup(event);
                return true;
            }
        });
    }

    /**
     * All tabs are reset to gray and their indicators hidden before the chosen one is highlighted,
     * so exactly one tab shows as selected.
     */
    private void selectChartIntervals(final int i) {
        for (int index = 0; index < listenerLayout.length; index++) {
            listenerText[index].setTextColor(ContextCompat.getColor(getContext(),R.color.gray));
            listenerView[index].setVisibility(View.INVISIBLE);
        }
        listenerText[i].setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        listenerView[i].setVisibility(View.VISIBLE);
        loadData(i);
        setIntervalListener();
    }

    private void setPopup(MotionEvent event) {
        // popup centre, clamped between the chart's 30 unit margins. For example, with density 2,
        // visible left 0 and right 720, the bounds are 60 and 660. With a 200 pixel popup, a touch
        // at 600 sets x to 460, a touch at 100 sets it to 60, and a touch at 300 sets it to 200.
        int x = (int) Math.ceil(event.getX());
        int valuesWidth = (values.getWidth() / 2);

        Rect r = new Rect();
        mChart.getLocalVisibleRect(r);

        float scale = getResources().getDisplayMetrics().density;

        // Same 30 unit margins that openChart sets on the renderer, offset by the chart's visible
        // rectangle.
        int paddingLeft = (int) (30 * scale) + r.left;
        int paddingRight = r.right - (int) (30 * scale);

        if (x + valuesWidth > paddingRight)
            values.setX(paddingRight - (valuesWidth * 2));
        else if (x - valuesWidth > paddingRight)
            values.setX(paddingRight);
        else if (x - valuesWidth < paddingLeft)
            values.setX(paddingLeft);
        else
            values.setX(x - valuesWidth);

        // The indicator line follows the raw touch x, limited to the same margins.
        if (x > paddingRight)
            verticalIndicator.setX(paddingRight);
        else if (x < paddingLeft)
            verticalIndicator.setX(paddingLeft);
        else
            verticalIndicator.setX(x);


        // A press or drag shows the popup for the nearest point; any other action, such as lifting
        // the finger, hides the popup and the line.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            int positionTouched = getClosestIndex(event);
            String output = "";
            // A single-point series falls back to index 0 when the search found no point.
            if (positionTouched == -1 && dataset.getSeriesAt(0).getItemCount() == 1)
                //Get first element
                positionTouched = 0;
            if (positionTouched != -1) {
                // The y value comes from the series and the date from stockValues at the same
                // index, which buildUI keeps aligned.
                output = "THYAO: " + dataset.getSeriesAt(0).getY(positionTouched) + "\r\n" + stockValues.get(positionTouched).getDateForPopup(currentInterval);

            }
            values.setText(output);
            values.setVisibility(View.VISIBLE);
            verticalIndicator.setVisibility(View.VISIBLE);
        } else {
            values.setVisibility(View.GONE);
            verticalIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Scans every point and compares only the horizontal screen distance to the touch. It starts
     * from the screen width, so -1 means no point was closer than that. On equal distances the
     * earlier index wins, because the comparison is strict.
     */
    private int getClosestIndex(MotionEvent event) {
        int nearestIndex = -1;
        XYSeries series0 = dataset.getSeriesAt(0);
        double distance = DeviceScreen.getScreenWidth(getActivity());
        for (int i = 0; i < series0.getItemCount(); i++) {

            double[] xyValues = new double[]{series0.getX(i), series0.getY(i)};
            double[] screenPoint = xyChart.toScreenPoint(xyValues);
            double diffX = Math.abs(event.getX() - screenPoint[0]);

            if (diffX < distance) {
                distance = diffX;
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }

    /**
     * Returns 8 for the first interval, and also when currentInterval matches none of the others.
     * It returns 7, 6 and 5 for intervals 1, 2 and 3.
     */
    private int getDividerByInterval() {
        boolean isWeekly = currentInterval.contentEquals(interval[1]);
        boolean isMonthly = currentInterval.contentEquals(interval[2]);
        boolean isYearly = currentInterval.contentEquals(interval[3]);
        return 8 - (isWeekly ? 1 : isMonthly ? 2 : isYearly ? 3 : 0);
    }

    @Override
    public void onDestroy() {
        // Dropping the cached records means a new instance of this fragment downloads the table
        // data again.
        thyStock = null;
        bistStock = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.stock_info_back_button) {
            backToHomePage();
        }
    }
}
