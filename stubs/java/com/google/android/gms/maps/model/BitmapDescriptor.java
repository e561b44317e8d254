// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms:play-services-maps), not served here: stands for the image of a marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
