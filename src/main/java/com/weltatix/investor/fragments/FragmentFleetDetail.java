/*
 * Shows the specifications of one aircraft out of a fleet list passed in through the fragment
 * arguments, and lets the user step to the previous or next aircraft by arrow taps or horizontal
 * swipes without creating a new fragment. onCreate reads the list and the starting index.
 * onCreateView binds the views and hands the index to buildUI, and every later step goes back
 * through buildUI with the new index. The shared position field holds the last index that passed
 * buildUI's range check, so onClick moves relative to what is on screen.
 */
package com.weltatix.investor.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatix.investor.MainActivity;
import com.weltatix.investor.R;
import com.weltatix.investor.network.ImageDownloadedListener;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.Aircraft;
import com.weltatix.investor.utils.DeviceScreen;
import com.weltatix.investor.utils.OnSwipeTouchListener;

import java.util.ArrayList;

public class FragmentFleetDetail extends BaseFragment  {
    private TextView planeSpecTitle;
    private TextView planeSpec2;
    private ImageView planePic;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView numOfAircraft;
    private TextView seatingCapacity;
    private TextView maxTakeoff;
    private TextView wingspan;
    private TextView length;
    private TextView height;
    private TextView maxAltitude;
    private TextView maxCargoCapacity;
    private LinearLayout fleetInfoLayout;
    private RelativeLayout sliderLayout;
    /**
     * URL of the image for the aircraft shown now; each download callback compares its own URL
     * against this one, so a slow image for an earlier aircraft cannot replace the current one.
     */
    private String activePlaneUrl="";

    private ArrayList<Aircraft> planes;
    private int position;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Reset first so a missing argument Bundle leaves the screen empty, because buildUI
        // rejects a null list or an index of -1.
        planes=null;
        position=-1;
        if(args != null) {
            // These keys match the ones showOtherPlane writes below, so a fragment built there
            // opens at the requested aircraft.
            planes = args.getParcelableArrayList("fleetList");
            position = args.getInt("fleetOrder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_fleet_detail, container, false);

        ImageView backBtn = (ImageView) mView.findViewById(R.id.fleet_detail_back_button);
        backBtn.setOnClickListener(this);

        planeSpecTitle = (TextView) mView.findViewById(R.id.plane_type_specification);
        planeSpec2 = (TextView) mView.findViewById(R.id.plane_type_spec2);
        planePic = (ImageView) mView.findViewById(R.id.fleet_detail_plane_image);
        leftArrow = (ImageView) mView.findViewById(R.id.fleet_detail_left_arrow);
        rightArrow = (ImageView) mView.findViewById(R.id.fleet_detail_right_arrow);
        numOfAircraft = (TextView) mView.findViewById(R.id.number_of_aircraft);
        seatingCapacity = (TextView) mView.findViewById(R.id.plane_seating_capacity);
        maxTakeoff = (TextView) mView.findViewById(R.id.max_takeoff);
        wingspan = (TextView) mView.findViewById(R.id.wingspan);
        length = (TextView) mView.findViewById(R.id.plane_length);
        height = (TextView) mView.findViewById(R.id.plane_height);
        maxAltitude = (TextView) mView.findViewById(R.id.max_altitude);
        maxCargoCapacity = (TextView) mView.findViewById(R.id.max_cargo_capacity);
        fleetInfoLayout = (LinearLayout) mView.findViewById(R.id.fleet_info_layout);
        sliderLayout = (RelativeLayout) mView.findViewById(R.id.fleet_slider_layout);

        // The views must be bound before this call, since buildUI writes into them directly.
        buildUI(position);

        return mView;
    }

    /**
     * Redraws every field for the aircraft at pos. Out-of-range indices are ignored, so a right
     * swipe on the first aircraft (0 becomes buildUI(-1)) or a left swipe on the last (size-1
     * becomes buildUI(size)) does nothing, and only an accepted index updates position.
     */
    private void buildUI(final int pos){
        if(planes!= null && pos!=-1 && pos < planes.size()) {
            position = pos;
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(1200);

            fleetInfoLayout.setAnimation(fadeIn);
            fleetInfoLayout.startAnimation(fadeIn);

            // A new swipe listener is installed on each redraw so the captured pos matches the
            // aircraft now shown; for example, after moving to index 2, a right swipe calls
            // buildUI(1).
            sliderLayout.setOnTouchListener(new OnSwipeTouchListener(getContext(),
                    DeviceScreen.getScreenWidth(getActivity())) {
                @Override
                public void onSwipeRight() {
                    super.onSwipeRight();
                    buildUI(pos-1);
                }

                @Override
                public void onSwipeLeft() {
                    super.onSwipeLeft();
                    buildUI(pos+1);
                }
            });


            Aircraft plane= planes.get(pos);
            // The first aircraft greys out the left arrow and detaches its click handler, so
            // onClick never gets position-1 = -1 from it; the right arrow gets the same handling
            // at the last index below.
            if(pos==0) {
                leftArrow.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
                leftArrow.setOnClickListener(null);
            } else {
                leftArrow.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
                leftArrow.setOnClickListener(this);
            }

            if(pos== planes.size()-1) {
                rightArrow.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
                rightArrow.setOnClickListener(null);
            } else {
                rightArrow.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
                rightArrow.setOnClickListener(this);
            }

            String specTitle =  plane.getTitle()+ " " + getString(R.string.specifications);
            planeSpecTitle.setText(specTitle);
            planeSpec2.setText(specTitle);
            numOfAircraft.setText(plane.getNumberOfAircrafts());
            seatingCapacity.setText(plane.getSeatingCapacity());
            maxTakeoff.setText(plane.getMaximumTakeoffWeight());
            wingspan.setText(plane.getWingspan());
            length.setText(plane.getLength());
            height.setText(plane.getHeight());
            maxAltitude.setText(plane.getMaximumAltitude());
            // Cargo capacity is rendered as HTML, while the other fields are set as plain strings.
            maxCargoCapacity.setText(Html.fromHtml(plane.getMaximumCargoCapacity()));
            // The white background shows while the new image downloads; the previous bitmap is not
            // cleared here.
            planePic.setBackgroundColor(Color.WHITE);
            final String url = "https://ws.example/investorapp-ws/image/"+ plane.getFlightImageUrl();
            // Recorded before the request starts so the callback can tell whether this URL is
            // still the current one.
            activePlaneUrl = url;
            new WSUtil().getImage(getContext(), url, new ImageDownloadedListener() {
                @Override
                public void onImageDownloaded(Bitmap bitmap) {
                    System.gc();
                    // skip images that arrive after another plane was selected
                    if(bitmap!= null && TextUtils.equals(url,activePlaneUrl)) {
                        planePic.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Builds a fresh detail fragment for the given index with the same fleet list and asks
     * MainActivity to switch to it, rather than redrawing in place as buildUI does.
     */
    public void showOtherPlane(int position){

        Bundle args = new Bundle();
        args.putSerializable("fleetList", this.planes);
        args.putInt("fleetOrder", position);
        FragmentFleetDetail mFragment = new FragmentFleetDetail();
        mFragment.setArguments(args);
        ((MainActivity)getActivity()).setCurrentFragment(mFragment, "FleetDetail");
    }

    /**
     * Arrow taps move one step from the stored position, and the back button returns through
     * setUpperFragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fleet_detail_left_arrow:
                buildUI(position-1);
                break;
            case R.id.fleet_detail_right_arrow:
                buildUI(position+1);
                break;
            case R.id.fleet_detail_back_button:
                setUpperFragment();
                break;
        }

    }
}
