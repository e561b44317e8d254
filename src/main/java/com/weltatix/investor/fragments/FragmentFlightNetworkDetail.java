/*
 * Shows a sorted list of InfoObject entries for one continent or one country, with a header
 * picture and a count. When the arguments mark the page clickable, a tapped entry fetches its own
 * flight list. onCreate reads arguments written by FragmentFlightNetwork or by this class, and
 * onCreateView sorts and shows them. A tap calls the base loader with a "flight-" service name.
 * The reply arrives in OnFlightDataReceived, which builds a non-clickable instance for the result
 * and a copy of the current page to return to.
 */
package com.weltatix.investor.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.FlightNetworkDetailAdapter;
import com.weltatix.investor.utils.GeneralPreferences;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.comparator.NameComparator;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentFlightNetworkDetail  extends BaseDataLoaderFragment {

    private ArrayList<InfoObject> countries;
    private String continentName;
    private String countryName;
    private boolean isClickable;
    private int picID;
    private GeneralPreferences gp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // These defaults leave the page blank and non-clickable when no arguments arrive;
        // onCreateView checks countries for null.
        countries = null;
        isClickable=false;
        if(args != null) {
            countries = args.getParcelableArrayList("detailDests");
            continentName = args.getString("detailContinent","");
            countryName = args.getString("detailCountry","");
            isClickable = args.getBoolean("isClickable",false);
            // Falls back to the dest_turkey drawable when no picture id was passed.
            picID= args.getInt("detailPicture",R.drawable.dest_turkey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_flight_network_detail, container, false);
        TextView pageTitle = (TextView) mView.findViewById(R.id.detail_page_title);
        TextView continentText = (TextView) mView.findViewById(R.id.detail_continent_name);
        TextView destinationCount = (TextView) mView.findViewById(R.id.detail_count);
        ImageView continentPic = (ImageView) mView.findViewById(R.id.flight_network_detail_continent_pic);
        ListView details = (ListView) mView.findViewById(R.id.list_of_flight_detail);
        ImageView backBtn = (ImageView) mView.findViewById(R.id.flight_network_detail_back_button);
        backBtn.setOnClickListener(this);

        String destCount;

        if(countries != null && continentName != null) {
            gp= new GeneralPreferences(getContext());
            final String lang= gp.getLanguage();
            pageTitle.setText(continentName);
            continentText.setText(countryName);
            continentPic.setImageDrawable(ContextCompat.getDrawable(getContext(), picID));
            // Non-clickable pages count destinations and clickable ones count countries, matching
            // the wording on the continent list.
            if (!isClickable) {
                destCount = countries.size() + " " + getString(R.string.destinations);
            } else {
                destCount = countries.size() + " " + getString(R.string.country_word);
            }
            destinationCount.setText(destCount);
            // Sorts in place with a Collator for the user's language, so accented or dotted
            // letters follow that language's order. Turkish compares getData1 and other languages
            // compare getData2.
            java.util.Collections.sort(countries, new Comparator<InfoObject>() {
                @Override
                public int compare(InfoObject one, InfoObject two) {
                    Collator collator = Collator.getInstance(new Locale(lang));
                    if(lang.contentEquals("tr")){
                        return  collator.compare(one.getData1(), two.getData1());
                    } else {
                        return  collator.compare(one.getData2(), two.getData2());
                    }
                }
            });

            FlightNetworkDetailAdapter adapter = new FlightNetworkDetailAdapter(getContext(), countries,lang);
            details.setAdapter(adapter);

            // Only clickable pages get a row listener. Its position indexes the list after
            // sorting, which is the order the adapter shows.
            if(isClickable) {
                details.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        InfoObject item= countries.get(position);
                        String localizedName=item.getData2();
                        if (lang.contentEquals("tr")){
                            localizedName= item.getData1();
                        }
                        // The entry's title forms the service name, so a title "asia" requests
                        // "flight-asia", and the localized name is passed along with it.
                        loadData(item.getTitle(),localizedName);
                    }
                });
            }
        }
        return mView;
    }

    private void loadData(String continentName,String countryName){
       getData("info", "flight-"+continentName,countryName);
    }

    @Override
    public void OnFlightDataReceived(String serviceName, String data) {
        super.OnFlightDataReceived(serviceName, data);
        buildUI(data,serviceName);
    }

    /**
     * The second parameter receives the service name from OnFlightDataReceived and becomes the
     * subtitle of the new page. A JSON parse error is logged and no page opens.
     */
    private void buildUI(String data, String continentName){
        try {
            JSONArray json = new JSONArray(data);
            JSONUtil jsonUtil = new JSONUtil();
            ArrayList<InfoObject> countryList = jsonUtil.getInfoObjectsFromJson(json);
            Collections.sort(countryList,new NameComparator());

            FragmentFlightNetworkDetail fragmentFlightNetworkDetail = new FragmentFlightNetworkDetail();
            Bundle args = new Bundle();
            args.putSerializable("detailDests", countryList);
            args.putString("detailContinent",this.continentName);
            args.putString("detailCountry",continentName);
            args.putBoolean("isClickable", false);
            args.putInt("detailPicture", picID);
            fragmentFlightNetworkDetail.setArguments(args);

            // the current list, reopened when going back from the country detail
            FragmentFlightNetworkDetail lowerFragment = new FragmentFlightNetworkDetail();
            Bundle args2 = new Bundle();
            args2.putSerializable("detailDests", countries);
            args2.putString("detailContinent", this.continentName);
            args2.putString("detailCountry", countryName);
            // The returned page is restored as clickable so its entries can be tapped again after
            // going back.
            args2.putBoolean("isClickable", true);
            args2.putInt("detailPicture", picID);
            lowerFragment.setArguments(args2);

            // Shows the result page and registers lowerFragment as the page to go back to.
            setFragmentWithBackButton(fragmentFlightNetworkDetail,lowerFragment,"NetworkDetail");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the installed app for the package below if one is found, and otherwise opens its
     * store listing. FLAG_ACTIVITY_NEW_TASK is added because the start goes through a Context.
     */
    private void openTHYApp(){
        PackageManager pm = getContext().getPackageManager();
        String appPackageName = "com.thy.mobile";
        Intent intent = pm.getLaunchIntentForPackage(appPackageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * The back button returns to the upper fragment that was registered when this page was opened.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.flight_network_detail_back_button:
                setUpperFragment();
                break;
        }

    }
}
