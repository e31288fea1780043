package com.obsaza.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.obsaza.App;
import com.obsaza.model.ParkingSpace;

import java.util.List;
import java.util.Locale;

public class GoogleMapsUtils {

    /**
     * Straight-line distance from the user's current location to the space, e.g. "1.2 km away".
     * "" when either location is unknown; the space's location is [lat, lng].
     */
    public static String getKmAway(ParkingSpace parkingSpace) {
        LatLng userLocation = App.userCurrentLocation;
        List<Double> location = parkingSpace.getLocation();
        if (userLocation == null || location == null || location.size() != 2) {
            return "";
        }
        float[] results = new float[1];
        Location.distanceBetween(userLocation.latitude, userLocation.longitude,
                location.get(0), location.get(1), results);
        return String.format(Locale.getDefault(), "%.1f km away", results[0] / 1000f);
    }
}
