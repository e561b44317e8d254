/*
 * Shows the aircraft list requested under the "aircraft" tag, a header with the total number of
 * aircraft, and a seating-plan image per row downloaded in the background. buildUI parses and
 * name-sorts the list, moves entries whose lowercased name contains "argo" to the end, sums the
 * counts and sets the adapter. Tapping a row opens FragmentFleetDetail with the whole list and the
 * tapped position.
 */
package com.weltatix.investor.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.network.ImageDownloadedListener;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.Aircraft;
import com.weltatix.investor.utils.GeneralPreferences;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.comparator.NameComparator;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentFleet extends BaseDataLoaderFragment {


    private ListView fleetList;
    private TextView aircraftNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fleet, container, false);

        fleetList = (ListView) view.findViewById(R.id.list_of_fleet);
        aircraftNumber = (TextView) view.findViewById(R.id.fleet_aircraft_number_text);
        ImageView backButton = (ImageView) view.findViewById(R.id.fleet_back_button);

        backButton.setOnClickListener(this);

        loadData();

        return view;
    }

    private void loadData() {
        // The response is handled in OnDataReceived under the tag "aircraft".
        getData(EMPTY_CLASS_TAG,"aircraft");
    }

    @Override
    public void OnDataReceived(String tag, String data) {
        super.OnDataReceived(tag, data);
        if (TextUtils.equals(tag, "aircraft")) {
            buildUI(data);
        }
    }

    private void buildUI(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            JSONUtil jsonUtil = new JSONUtil();
            ArrayList<Aircraft> aircrafts = jsonUtil.getAircraftListFromJson(jsonArray);
            Collections.sort(aircrafts, new NameComparator());
            ArrayList<Aircraft> cargoList = new ArrayList<>();
            // Each count that parses as an int is added in full, and a count that does not parse
            // adds one. For example, counts "12", "8" and "n/a" give 21.
            int aircraftCount = 0;
            for (Aircraft aircraft : aircrafts) {
                // The name is lowercased before the substring check, so matching ignores case.
                if(aircraft.getName().toLowerCase().contains("argo"))
                    cargoList.add(aircraft);
                try {
                    aircraftCount += Integer.valueOf(aircraft.getNumberOfAircrafts());
                }catch (NumberFormatException e){
                    aircraftCount++;
                }
            }
            // cargo aircraft are moved to the end of the list
            for (Aircraft cargo : cargoList) {
                aircrafts.remove(cargo);
                aircrafts.add(cargo);
            }
            // The count is wrapped in bold HTML. For the language "tr" the fleet text follows the
            // count. Otherwise the fleet text comes first, then a line break, then the count.
            String youngestLabel = "<b>"+aircraftCount + " " + getString(R.string.aircrafts)+"</b> ";
            if(new GeneralPreferences(getContext()).getLanguage().contentEquals("tr"))
                youngestLabel += getString(R.string.youngest_fleet_text);
            else
                youngestLabel = getString(R.string.youngest_fleet_text)+"<br>"+youngestLabel;
            aircraftNumber.setText(Html.fromHtml(youngestLabel));
            FleetAdapter fAdapter = new FleetAdapter(aircrafts, getContext());
            fleetList.setAdapter(fAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.fleet_back_button)
            backToHomePage();
    }

    /**
     * Rows show the list in the order buildUI left it. Each row's image is fetched again every
     * time the row is bound.
     */
    public class FleetAdapter extends BaseAdapter {

        private ArrayList<Aircraft> planes;
        private Context con;

        public FleetAdapter(ArrayList<Aircraft> planes, Context con) {
            this.planes = planes;
            this.con = con;
        }

        @Override
        public int getCount() {
            return planes.size();
        }

        @Override
        public Object getItem(int position) {
            return planes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(con);
                convertView = inflater.inflate(R.layout.fleet_list_item, parent, false);
            }
            LinearLayout fleetItemLayout = (LinearLayout) convertView.findViewById(R.id.fleet_list_item_layout);
            TextView planeTitle = (TextView) convertView.findViewById(R.id.plane_type);
            TextView planeNumber = (TextView) convertView.findViewById(R.id.fleet_count);
            final ImageView planeImage = (ImageView) convertView.findViewById(R.id.fleet_background);

            final Aircraft aircraft = planes.get(position);
            // The image path from the aircraft is appended to a fixed base address.
            String url = "https://investor-app.example/investorapp-ws/image/" + aircraft.getSeatingPlanImageUrl();

            // A reused row drops the image of the aircraft it showed before
            planeImage.setImageDrawable(null);
            // The tag records which aircraft the row shows now. The download callback compares it
            // by identity to detect that the row was rebound in the meantime.
            planeImage.setTag(aircraft);
            WSUtil wsUtil = new WSUtil();
            wsUtil.getImage(con, url, new ImageDownloadedListener() {
                @Override
                public void onImageDownloaded(Bitmap image) {
                    System.gc();
                    // A null image, or a row that now shows another aircraft, leaves the view
                    // unchanged.
                    if (image != null && planeImage.getTag() == aircraft) {
                        planeImage.setImageBitmap(image);
                    }
                }
            });


            planeTitle.setText(aircraft.getTitle());
            planeNumber.setText(aircraft.getNumberOfAircrafts() + " " + getString(R.string.aircraft_list_item));

            fleetItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole list, not just this aircraft, along with the tapped
                    // position.
                    showFleetDetail(planes, position);
                }
            });
            return convertView;
        }

    }

    /**
     * Sends the list and position under the keys "fleetList" and "fleetOrder", then shows the
     * detail fragment through the base class helper with this fragment and the tag "FleetDetail".
     */
    private void showFleetDetail(ArrayList<Aircraft> fleetList, int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("fleetList", fleetList);
        bundle.putInt("fleetOrder", position);

        FragmentFleetDetail detailFragment = new FragmentFleetDetail();
        detailFragment.setArguments(bundle);

        setFragmentWithBackButton(detailFragment, this, "FleetDetail");
    }
}
