/*
 * Lists the destination continents, each with a picture and a count of its entries, and opens a
 * detail page for the continent the user taps. onCreateView binds the views and requests the
 * "country" data through the base loader. OnDataReceived routes that reply to buildUI, which
 * parses the JSON into InfoObject records, buckets them by their description field, and pairs each
 * localized continent name with an internal continent ID and a drawable. The inner adapter joins
 * these three lookups for each row and passes the chosen bucket to FragmentFlightNetworkDetail.
 */
package com.weltatix.investor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.GeneralPreferences;
import com.weltatix.investor.utils.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentFlightNetwork  extends BaseDataLoaderFragment {
    private GeneralPreferences gp;
    private ListView network;
    private TextView destCount;
    /**
     * Internal continent IDs. Index 0 ("turkey") is handled on its own throughout: its rows count
     * destinations rather than countries, and its detail page is not clickable.
     */
    private final String[] continentID = {"turkey","africa","americas","asia","australia","europe"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_flight_network, container, false);
        network = (ListView) mView.findViewById(R.id.list_of_flight_network);
        destCount = (TextView) mView.findViewById(R.id.destination_count_text_view);
        ImageView backBtn = (ImageView) mView.findViewById(R.id.flight_network_back_button);
        backBtn.setOnClickListener(this);
        gp = new GeneralPreferences(getContext());
        // Sets the count label from stored preferences before any network reply arrives;
        // OnDataReceived repeats this when "/destination-count" comes in.
        setDestinationCountBar();
        loadData();
        return mView;
    }

    private void setDestinationCountBar() {
        setDestCountValue();
    }

    private void setDestCountValue() {
        String destNum = gp.getValueForBothLanguage("/destination-count");
        // The label is written only when the stored value differs from the string "default".
        if(!destNum.contentEquals("default")) {
            String destText = getString(R.string.destination_count_text);
            if (destCount != null) {
                destCount.setText(destText);
            }
        }
    }

    private void loadData(){
        getData("info","country");
    }

    @Override
    public void OnDataReceived(String serviceName, String data) {
        super.OnDataReceived(serviceName, data);
        // The base class can deliver more than one service here; only "country" builds the list,
        // and "/destination-count" refreshes the count label.
        switch (serviceName) {
            case "country":
                buildUI(data);
                break;
            case "/destination-count":
                setDestCountValue();
                break;
                default: break;
        }
    }

    /**
     * Parses the reply into country records, groups them and installs a new adapter. A JSON parse
     * error is logged and leaves the list without an adapter.
     */
    private void buildUI(String data){
        try {
            JSONArray json = new JSONArray(data);
            JSONUtil jsonUtil = new JSONUtil();
            ArrayList<InfoObject> countryList = jsonUtil.getInfoObjectsFromJson(json);
            HashMap<String, ArrayList<InfoObject>> groupedList = groupCountries(countryList);

            String[] networkNames = getResources().getStringArray(R.array.destination_continents);
            ArrayList<String> mNetworkNames = new ArrayList<String>(Arrays.asList(networkNames));
            int[] images;
            HashMap<String,String> continentList = new HashMap<>();
            // the continent names come in a different order per language
            if (gp.getLanguage().contentEquals("tr")) {
                images = new int[]{R.drawable.dest_turkey, R.drawable.dest_africa,
                        R.drawable.dest_america, R.drawable.dest_europe, R.drawable.dest_australia, R.drawable.dest_asia};
                // Each localized name is mapped to its ID by position, and the images array above
                // lists the same continents in the same order. In this branch, index 3 maps to
                // "europe" and index 5 to "asia". The resource array must hold at least six names,
                // or these lookups throw ArrayIndexOutOfBoundsException.
                continentList.put(networkNames[0],continentID[0]);
                continentList.put(networkNames[1],continentID[1]);
                continentList.put(networkNames[2],continentID[2]);
                continentList.put(networkNames[3],continentID[5]);
                continentList.put(networkNames[4],continentID[4]);
                continentList.put(networkNames[5],continentID[3]);
            } else {
                images = new int[] {R.drawable.dest_turkey, R.drawable.dest_africa,
                        R.drawable.dest_america, R.drawable.dest_europe, R.drawable.dest_asia, R.drawable.dest_australia};
                continentList.put(networkNames[0],continentID[0]);
                continentList.put(networkNames[1],continentID[1]);
                continentList.put(networkNames[2],continentID[2]);
                continentList.put(networkNames[3],continentID[5]);
                // In this language order, index 4 maps to "asia" and index 5 to "australia",
                // matching dest_asia and dest_australia at the same positions in images.
                continentList.put(networkNames[4],continentID[3]);
                continentList.put(networkNames[5],continentID[4]);
            }

            FlightNetworkAdapter adapter = new FlightNetworkAdapter(getContext(), mNetworkNames, images, groupedList, continentList);
            network.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Buckets records by getDescription(), and the adapter later looks those keys up by continent
     * ID. Within a bucket, records keep the order of the input list.
     */
    private HashMap<String, ArrayList<InfoObject>> groupCountries(ArrayList<InfoObject> list){
        HashMap<String, ArrayList<InfoObject>> continent = new HashMap<>();
        for (InfoObject obj : list) {
            ArrayList<InfoObject> temp;
            if(continent.containsKey(obj.getDescription())){
                temp= continent.get(obj.getDescription());
            } else {
                temp = new ArrayList<>();
            }
            temp.add(obj);
            continent.put(obj.getDescription(),temp);
        }
        return continent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.flight_network_back_button:
                backToHomePage();
                break;
        }

    }


    /**
     * Maps a row position to a continent name, resolves the name to an ID through continents, then
     * finds that ID's bucket in grouped; images is indexed by the same position.
     */
    public class FlightNetworkAdapter extends BaseAdapter{
        private ArrayList<String> network;
        private HashMap<String,String> continents;
        private int[] images;
        private HashMap<String, ArrayList<InfoObject>> grouped;
        private Context context;
        public FlightNetworkAdapter(Context c, ArrayList<String> network, int[] images,
        HashMap<String, ArrayList<InfoObject>> grouped, HashMap<String,String> continents){
            this.network = network;
            this.context = c;
            this.images = images;
            this.grouped = grouped;
            this.continents = continents;
        }

        @Override
        public int getCount() {
            return network.size();
        }

        @Override
        public Object getItem(int position) {
            return network.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is offered; every field below is rewritten each time,
            // so no stale data remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fleet_list_item, parent, false);
            }

            final LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.fleet_list_item_layout);


            final TextView planeType = (TextView) convertView.findViewById(R.id.plane_type);
            final TextView destinationCount = (TextView) convertView.findViewById(R.id.fleet_count);
            final ImageView planeImage = (ImageView) convertView.findViewById(R.id.fleet_background);

            final String continentName = network.get(position);
            final String continentId = continents.get(continentName);
            // A continent with no records gets an empty list, so its row shows 0 and its detail
            // page opens with no entries.
            final  ArrayList<InfoObject> dest = grouped.containsKey(continentId) ? grouped.get(continentId) : new ArrayList<InfoObject>();

            planeType.setText(network.get(position));

            String destinations;
            // continentId comes from the continents map, so every name in network needs an entry
            // there before this comparison runs.
            if(continentId.contentEquals(continentID[0])) {
                destinations = dest.size() + " " + getString(R.string.destinations);
            } else {
                destinations = dest.size() + " " + getString(R.string.country_word);
            }

            destinationCount.setText(destinations);

            // With six names and six images this is just position; a seventh row at position 6
            // would reuse image 0.
            final int imgPos = position % images.length;
            System.gc();
            planeImage.setImageDrawable(ContextCompat.getDrawable(getContext(), images[imgPos]));

            // Each row's listener captures its own bucket, name and image index, so a tap opens
            // the detail for that continent.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentFlightNetworkDetail fragmentFlightNetworkDetail = new FragmentFlightNetworkDetail();
                    Bundle args = new Bundle();

                    args.putParcelableArrayList("detailDests", dest);
                    args.putString("detailContinent",continentName);
                    // At this level the same continent name fills both the title and the subtitle
                    // of the detail page.
                    args.putString("detailCountry",continentName);
                    args.putInt("detailPicture",images[imgPos]);

                    // Only continents other than "turkey" open a detail page whose entries can be
                    // tapped to load their flights.
                    if(continents.get(continentName).contentEquals(continentID[0])){
                        args.putBoolean("isClickable", false);
                    } else {
                        args.putBoolean("isClickable", true);
                    }
                    fragmentFlightNetworkDetail.setArguments(args);
                    setFragmentWithBackButton(fragmentFlightNetworkDetail,FragmentFlightNetwork.this,"NetworkDetail");
                }
            });
            return convertView;
        }

    }
}
