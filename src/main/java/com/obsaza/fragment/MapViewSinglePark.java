/*
 * Shows one parking space on an embedded map. newInstance stores the space, onCreateView starts
 * the map view and asks for the map asynchronously, and onMapReady applies the location settings,
 * then centres the camera on the space and drops a marker there. The fragment forwards its
 * lifecycle events to the map view. The space is held in a static field shared by every instance,
 * so the most recent newInstance call decides what any instance shows when its map becomes ready.
 */
package com.obsaza.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obsaza.R;
import com.obsaza.model.ParkingSpace;

public class MapViewSinglePark extends Fragment implements OnMapReadyCallback {

    /**
     * Written by newInstance and read in displayMarker. The bundle given to setArguments is empty,
     * so this field is the only place the space is kept.
     */
    private static ParkingSpace PARKING_SPACE;

    MapView mMapView;
    private GoogleMap mGoogleMap;

    public static final MapViewSinglePark newInstance(ParkingSpace parkingSpace) {
        MapViewSinglePark f = new MapViewSinglePark();
        f.setArguments(new Bundle());
        // Overwrites the space for every existing instance, not just the one returned here.
        PARKING_SPACE = parkingSpace;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mapview, container, false);

        mMapView = rootView.findViewById(R.id.mapView);
        // The saved state is passed straight through to the map view, which must get its onCreate
        // before getMapAsync is used.
        mMapView.onCreate(savedInstanceState);

        // Resumes the map view as soon as it is created; onResume below resumes it again each time
        // the fragment resumes.
        mMapView.onResume();

        // onMapReady runs later, once the map has loaded, so mGoogleMap stays null until then.
        mMapView.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // Both the settings and the marker need a map, so neither runs without one.
        if (mGoogleMap != null) {
            setMapSettings();
            displayMarker();
        }
    }

    private void setMapSettings() {
        // Returns early only when a context exists and neither fine nor coarse location is
        // granted. With a null context the checks are skipped and the settings below are still
        // applied.
        if (getContext() != null
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGoogleMap.setMyLocationEnabled(true);
        // Shows the own-location dot but hides its button and the zoom buttons.
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);

    }

    public void displayMarker() {

        if (PARKING_SPACE != null) {
            // The location must be a two-element list with latitude at index 0 and longitude at
            // index 1. Any other size leaves the map with no camera move and no marker.
            if (PARKING_SPACE.getLocation() != null && PARKING_SPACE.getLocation().size() == 2) {

                double lat = PARKING_SPACE.getLocation().get(0);
                double lng = PARKING_SPACE.getLocation().get(1);

                LatLng latLng = new LatLng(lat, lng);

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)      // Sets the center of the map to the parking space
                        .zoom(12)                   // Sets the zoom
                        .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                        .build();                   // Creates a CameraPosition from the builder
                // moveCamera jumps straight to the position with no animation; for example, a
                // space at (45.8, 15.9) is shown at zoom 12 with a 30 degree tilt.
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


                MarkerOptions markerOption = new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map));

                mGoogleMap.addMarker(markerOption);
            }

        }

    }

}
