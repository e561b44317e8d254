// Stand-in for Google Maps' SupportMapFragment (com.google.android.gms:play-services-maps), not served here: a blank map area whose GoogleMap goes to the callbacks once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private static final int MAP_BACKGROUND = 0xFFE5E3DF;

    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;
    private View mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        // Only a plain colour in this stub; the real fragment draws the map.
        view.setBackgroundColor(MAP_BACKGROUND);
        if (map == null) {
            map = new GoogleMap();
        }
        mapView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverPending();
    }

    @Override
    public void onDestroyView() {
        mapView = null;
        super.onDestroyView();
    }

    /** Hands the map to the callback at once if the view exists, else as soon as it does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    private void deliverPending() {
        if (mapView == null) {
            return;
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }
}
