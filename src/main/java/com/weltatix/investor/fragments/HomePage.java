/*
 * Drives the home screen. onCreate builds the preferences, web service and JSON helpers.
 * onCreateView finds the views, sizes the slider and menu areas from the display height, fills the
 * slider, requests the current stock and routes every menu tap to onClick. The slider is drawn
 * from a JSON array stored under the preference key "slider": setImages parses and date-sorts it,
 * then rebuilds the pager adapter and the dot indicators. The page listener reads the shared
 * fields sliderObjects, dots and dotsCount that setImages last wrote, while the stock bar is
 * filled from the first element of a separate download.
 */
package com.weltatix.investor.fragments;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.network.DownloadTaskInterface;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.objects.StockObject;
import com.weltatix.investor.utils.CustomPagerAdapter;
import com.weltatix.investor.utils.DefaultTextView;
import com.weltatix.investor.utils.GeneralPreferences;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.comparator.DateComparator;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePage extends BaseDataLoaderFragment {
    private ImageButton menuButton;

    private TextView sliderDescription;

    private ArrayList<InfoObject> sliderObjects;

    private int dotsCount;
    private ImageView[] dots;
    private LinearLayout pager_indicator;
    private LinearLayout buttonsHolder, stockHolder;
    private ViewPager viewPager;

    private RelativeLayout main_slider;
    private CustomPagerAdapter mCustomPagerAdapter;
    private WSUtil webService;

    private JSONUtil jsonUtil;
    private GeneralPreferences gp;

    private ImageView currencyIndicator;
    private DefaultTextView currentValue, currencyPercentage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);

        // Created here so they already exist when onCreateView calls setSliderImages and
        // setCurrentStockBar.
        gp = new GeneralPreferences(getContext());
        webService = new WSUtil();
        jsonUtil = new JSONUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home_page, container, false);

        //region View Initialization.
        viewPager = (ViewPager) rootView.findViewById(R.id.slider);
        // mCustomPagerAdapter is assigned only in setImages, so on the first view this sets a null
        // adapter. When the view is created again, it reattaches the adapter built last time until
        // setImages replaces it.
        viewPager.setAdapter(mCustomPagerAdapter);

        pager_indicator = (LinearLayout) rootView.findViewById(R.id.viewPagerCountDots);
        main_slider = (RelativeLayout) rootView.findViewById(R.id.main_slider);

        stockHolder = (LinearLayout) rootView.findViewById(R.id.home_stock_holder);

        buttonsHolder = (LinearLayout) rootView.findViewById(R.id.buttonsHolder);
        sliderDescription = (TextView) rootView.findViewById(R.id.slider_description);

        currencyIndicator = (ImageView) rootView.findViewById(R.id.current_stock_indicator);
        currentValue = (DefaultTextView) rootView.findViewById(R.id.current_stock_value);
        currencyPercentage = (DefaultTextView) rootView.findViewById(R.id.current_stock_percentage);

        // The asset font is applied only to the slider description.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/MuseoSans_100.otf");

        menuButton = (ImageButton) rootView.findViewById(R.id.home_page_toggle_button);

        stockHolder.setOnClickListener(this);

        sliderDescription.setTypeface(typeface);

        // These run after every view field they touch has been found; setHeights in particular
        // needs main_slider and buttonsHolder.
        setHeights();
        setSliderImages();
        setCurrentStockBar();

        //Menu Components.
        //region Buttons of Menu
        LinearLayout financialResultsButton = (LinearLayout) rootView.findViewById(R.id.financial_results_layout_button);
        LinearLayout trafficResultsButton = (LinearLayout) rootView.findViewById(R.id.traffic_results_layout_button);
        LinearLayout presentationsButton = (LinearLayout) rootView.findViewById(R.id.presentations_layout_button);
        LinearLayout announcementsButton= (LinearLayout) rootView.findViewById(R.id.announcements_layout_button);
        LinearLayout calendarButton = (LinearLayout) rootView.findViewById(R.id.calendar_layout_button);
        LinearLayout contactButton = (LinearLayout) rootView.findViewById(R.id.contact_layout_button);
        //endregion

        //region OnClickListeners of Views & Buttons.
        menuButton.setOnClickListener(this);
        presentationsButton.setOnClickListener(this);
        announcementsButton.setOnClickListener(this);
        calendarButton.setOnClickListener(this);
        trafficResultsButton.setOnClickListener(this);
        financialResultsButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        //endregion

        return rootView;
    }

    private void setCurrentStockBar(){
        // A fixed endpoint; unlike the slider URL, it carries no language or version.
        String url = "https://ir-service.example/investorapp-ws/current-stock";
        webService.downloadJSONArray(url, getContext(), "/current-stock", new DownloadTaskInterface() {
            @Override
            public void onDownloadJSONCompleted(JSONArray result, boolean error, String error_msg) {
                if (!error && result!= null){
                    //Transaction was successful.
                    try {
                        // The reply must hold at least two objects, since getJSONObject(1) throws
                        // JSONException on a shorter array. That exception is caught below and
                        // leaves the bar unchanged.
                        JSONObject obj1 = result.getJSONObject(0);
                        JSONObject obj2 = result.getJSONObject(1);

                        //Get Current Stock.
                        StockObject stock_object = StockObject.getFromJSONObject(obj1);
                        StockObject.getFromJSONObject(obj2);
                        // A null stock object leaves the bar unchanged.
                        if (stock_object != null) {
                            // Field mapping as used here: data3 is the state word for the arrow,
                            // data2 the percentage and data1 the value shown.
                            String current_stock_state = stock_object.getData3();

                            //Change current stock state indicator.
                            String percentage = stock_object.getData2().replace("%", "");
                            // Any percent sign is stripped and one is added back after a space, so
                            // both "1.25%" and "1.25" show as "1.25 %".
                            percentage += " %";
                            
                            setStockIndicator(current_stock_state, currencyIndicator);
                            currencyPercentage.setText(percentage);
                            currentValue.setText(stock_object.getData1());
                        }
                    }
                    catch (JSONException | NullPointerException e){
                        // NullPointerException is caught too, which covers a null data field, for
                        // example a null state reaching contentEquals in setStockIndicator.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Matching is exact and case-sensitive; any other state word leaves the indicator's current
     * drawable in place.
     */
    private void setStockIndicator(String current_stock_state, ImageView currencyIndicator){
        //Change current stock state indicator.
        if(current_stock_state.contentEquals("increase")) {
            //Set imageview.
            currencyIndicator.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.green_up));
        } else if (current_stock_state.contentEquals("decrease")){
            currencyIndicator.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.red_arrow_down));
        } else if (current_stock_state.contentEquals("equal")){
            currencyIndicator.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.gray_arrow_right));
        }
    }

    private void setSliderImages(){
        // The value "default" is treated as no cached slider; any other value is shown at once,
        // before any download.
        final String cache = gp.getValueByKey("slider");

        if(!cache.contentEquals("default")) {
            setImages(cache);
        }

        // The download runs only while isObjectDownloaded("slider") is false; the URL carries the
        // language and the stored slider version.
        if(!isObjectDownloaded("slider")) {
            String url = "https://ir-service.example/investorapp-ws/info/" + gp.getLanguage() + "/slider/" + gp.getVersion("slider");
            webService.downloadJSONArray(url, getContext(), "slider", new DownloadTaskInterface() {
                @Override
                public void onDownloadJSONCompleted(JSONArray result, boolean error, String error_msg) {
                    if (!error && result != null) {
                        //Transaction was successful.
                        final String cache2 = gp.getValueByKey("slider");
                        //State that finished downloading slider.
                        setObjectDownloaded("slider");

                        // The result array itself is not used; instead the key "slider" is read
                        // again. The slider is rebuilt only if that value is not "default",
                        // differs from what was read before the download, and the fragment is
                        // visible. Because the download is marked done first, a reply that arrives
                        // while hidden is not shown until the view is next built from the cache.
                        boolean fragmentVisible = isFragmentVisible();
                        if (!cache2.contentEquals("default") && fragmentVisible && !cache2.contentEquals(cache)) {
                            setImages(cache2);
                        }
                    }
                }
            });
        }
    }

    private void setImages(String arrayString){
        try {
            JSONArray array = new JSONArray(arrayString);
            // Parsed into sliderObjects, which the page listener indexes by page position.
            sliderObjects = jsonUtil.getInfoObjectsFromJson(array);

            //Order sliderObjects by date.
            Collections.sort(sliderObjects, new DateComparator());

            // A new adapter replaces the old one on every call, and setListeners adds one more
            // page listener each time. Each listener reads the current fields, so all of them
            // highlight the same dot.
            mCustomPagerAdapter = new CustomPagerAdapter(getActivity(), sliderObjects);
            viewPager.setAdapter(mCustomPagerAdapter);

            setUiPageViewController();
            setListeners();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setUiPageViewController() {
        // One dot per adapter page; dots is reallocated and old indicator views are removed, so
        // repeated calls do not stack dots.
        dotsCount = mCustomPagerAdapter.getCount();
        dots = new ImageView[dotsCount];

        if (pager_indicator.getChildCount() > 0){
            //Clear previous indicators.
            pager_indicator.removeAllViews();
        }

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getActivity());
            final float scale = getResources().getDisplayMetrics().density;
            // Converts dp to pixels with rounding. At density 2.0, 5 * 2 + 0.5 = 10.5 gives 10 px
            // of padding, and the margin below gives 4 * 2 + 0.5 = 8.5, so 8 px.
            int horizontal_padding = ((int) (5 * scale + 0.5f));

            dots[i].setPadding(horizontal_padding, 0, horizontal_padding, 0);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.nonselected_image));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            int sideMargin = (int) (4 * scale + 0.5f);
            params.setMargins(sideMargin, 0, sideMargin, 0);
            pager_indicator.addView(dots[i], params);
        }
        // Guards against an empty array, where dots[0] and sliderObjects.get(0) would throw;
        // otherwise the first dot and the first title start as selected.
        if (dotsCount > 0) {
            dots[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selected_image));

            //Initialize the first description as selected element.
            sliderDescription.setText(Html.fromHtml(sliderObjects.get(0).getTitle()));
        }
    }

    private void setListeners(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot before highlighting the selected one. This relies on dots and
                // sliderObjects having an entry for each page index of the current adapter.
                for (int i = 0; i< dotsCount; i++){
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.nonselected_image));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selected_image));
                // The selected page's title, parsed as HTML, replaces the description text.
                sliderDescription.setText(Html.fromHtml(sliderObjects.get(position).getTitle()));
            }

            @Override
            public void onPageScrollStateChanged(int state){ }
        });
    }

    private void setHeights(){
        //Set layout params.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // size.y is the display height in pixels; with 1920, the slider gets 960 and the buttons
        // 768.
        int height = size.y;

        // The casts require both views to sit inside a LinearLayout, or a ClassCastException is
        // thrown.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) main_slider.getLayoutParams();
        params.height = (int)(height * 0.50f);
        main_slider.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) buttonsHolder.getLayoutParams();
        params2.height = (int)(height * 0.40f);
        buttonsHolder.setLayoutParams(params2);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()){
            //region Buttons of Main Menu.
            case R.id.financial_results_layout_button:
                setFragment(new FragmentFinancialResults(), getString(R.string.financial_results));
                break;
            case R.id.traffic_results_layout_button:
                // Traffic figures and presentations share FragmentPresentations and differ only in
                // the "TYPE" argument, "traffic-figures" or "presentations".
                FragmentPresentations fp = new FragmentPresentations();
                Bundle bundle = new Bundle();
                bundle.putString("TYPE", "traffic-figures");
                fp.setArguments(bundle);

                setFragment(fp, getString(R.string.traffic_results));
                break;
            case R.id.contact_layout_button:
                setFragment(new FragmentContactUs(), getString(R.string.contact_us));
                break;
            case R.id.calendar_layout_button:
                setFragment(new FragmentFinancialCalendar(), getString(R.string.calendar));
                break;
            case R.id.announcements_layout_button:
                setFragment(new FragmentPublicDisclosures(),  getResources().getString(R.string.public_disclosures));
                break;
            case R.id.presentations_layout_button:
                FragmentPresentations fp2 = new FragmentPresentations();
                Bundle bf = new Bundle();
                bf.putString("TYPE", "presentations");
                fp2.setArguments(bf);
                setFragment(fp2, getString(R.string.presentations));
                break;
            //endregion

            //region Menu toggle button.
            case R.id.home_page_toggle_button:
                openOrCloseMenu();
                break;
            //endregion

            case R.id.home_stock_holder:
                // A tap anywhere on the stock bar opens the share information screen.
                setFragment(new FragmentShareInformation(), getString(R.string.share_information));
                break;
        }
    }
}
