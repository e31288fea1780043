// Stand-in for Google Maps' StreetViewPanorama (Google Play services maps, which cannot run here):
// it keeps the position it is given; there is no imagery to show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanorama {

    private LatLng position;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
