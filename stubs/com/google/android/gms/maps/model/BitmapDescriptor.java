// Stand-in for Google Maps' BitmapDescriptor (Google Play services maps): a marker's image. Nothing
// is drawn by the map stand-in, so it carries nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
