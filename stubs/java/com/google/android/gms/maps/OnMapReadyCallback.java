// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms:play-services-maps), not served here: told when a map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
