// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms:play-services-maps), not served here: names the image of a marker by resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
