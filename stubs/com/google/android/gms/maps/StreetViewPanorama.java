// Stand-in for Google Maps' StreetViewPanorama (Google Play services maps, which cannot run here):
// there is no imagery to show, so the position it is given changes nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanorama {

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
    }
}
