// Stand-in for Google Maps' OnStreetViewPanoramaReadyCallback (Google Play services maps).
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
