/*
 * Extends the map fragment so that touches on the map reach a registered listener, and configures
 * the map once it is ready. onCreateView lays a TouchableWrapper over the map view, looks up the
 * fragment with id fragment_map, drives its onCreate and onResume, and requests the map with this
 * as the callback. onMapReady stores the map and applies the settings. moveCamera and
 * getCenterOfMap both use the stored map, so they only work after onMapReady has received a
 * non-null map.
 */
package com.obsaza.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.model.ParkingSpace;

public class WorkaroundMapFragment extends SupportMapFragment implements OnMapReadyCallback {
    private GoogleMap mGoogleMap;
    /**
     * Set through setListener. TouchableWrapper calls it on every down and up event, so it must be
     * set before the user touches the map.
     */
    private OnTouchListener mListener;
    WorkaroundMapFragment mMapView;

    public interface OnTouchListener {
        void onTouch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);
        // Added after the map view, so it sits on top and sees each touch first.
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        ((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.mMapView = (WorkaroundMapFragment) getFragmentManager().findFragmentById(R.id.fragment_map);
        this.mMapView.onCreate(savedInstanceState);
        this.mMapView.onResume();
        this.mMapView.getMapAsync(this);
        return layout;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        if (googleMap != null) {
            setMapSettings();
        }
    }

    public void setListener(OnTouchListener listener) {
        this.mListener = listener;
    }

    /** Overlay that reports touch down and up events to the listener before passing them on to the map. */
    public class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Only the first finger going down and the last finger lifting match these cases;
            // moves, cancels and extra pointers pass without notifying the listener.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    WorkaroundMapFragment.this.mListener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                    WorkaroundMapFragment.this.mListener.onTouch();
                    break;
            }
            // Every event is passed on, so the map still pans and zooms while the listener only
            // observes.
            return super.dispatchTouchEvent(ev);
        }
    }

    private void setMapSettings() {
        // With neither location permission, the method returns before anything below runs,
        // including the camera move.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // setMyLocationEnabled requires a location permission, which the check above ensures.
        this.mGoogleMap.setMyLocationEnabled(true);
        this.mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        ParkingSpace parkingSpace = App.myParkingSpace;
        // The user's own parking space takes priority, and its two-element list is read as
        // latitude then longitude. Otherwise the last known user location is used. With neither,
        // the camera stays where it is.
        if (parkingSpace != null && parkingSpace.getLocation() != null && parkingSpace.getLocation().size() == 2) {
            double lat = parkingSpace.getLocation().get(0);
            double lng = parkingSpace.getLocation().get(1);
            LatLng latLng = new LatLng(lat, lng);
            moveCamera(latLng);
        } else if (App.userCurrentLocation != null) {
            moveCamera(App.userCurrentLocation);
        }
    }

    public void moveCamera(LatLng latLng) {
        // Jumps without animation to zoom 16 with the camera looking straight down (tilt 0);
        // bearing is not set here.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(16.0f).tilt(0.0f).build();
        this.mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public LatLng getCenterOfMap() {
        // Returns the target of the current camera position, which is the point at the middle of
        // the map view.
        return this.mGoogleMap.getCameraPosition().target;
    }
}
