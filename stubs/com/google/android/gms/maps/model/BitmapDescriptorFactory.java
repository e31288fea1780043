// Stand-in for Google Maps' BitmapDescriptorFactory (Google Play services maps). The map stand-in
// draws nothing, so every image is the same plain descriptor.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
