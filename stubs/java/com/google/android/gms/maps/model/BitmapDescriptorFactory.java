// Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms:play-services-maps), not served here: makes BitmapDescriptors.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
