/*
 * Shows a Street View panorama at the location of the parking space stored in
 * App.currentParkingSpace. onCreateView inflates the layout and looks up the panorama child
 * fragment by id. Only when that fragment is found does it call setUI, which turns the stored
 * location into a LatLng and positions the panorama once the panorama is ready. The static factory
 * attaches an empty argument bundle, and nothing here reads it.
 */
package com.obsaza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.model.ParkingSpace;

public class StreetViewFragment extends Fragment {
    private SupportStreetViewPanoramaFragment streetViewPanoramaFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_street_views, null);
        // The panorama is nested through the child fragment manager, so the lookup is null when
        // the layout lacks it, and then no position is ever set.
        this.streetViewPanoramaFragment = (SupportStreetViewPanoramaFragment) getChildFragmentManager().findFragmentById(R.id.streetviewpanorama);
        if (this.streetViewPanoramaFragment != null) {
            setUI();
        }
        return rootview;
    }

    private void setUI() {
        ParkingSpace parkingSpace = App.currentParkingSpace;
        // The location is a two-element list read as latitude then longitude, so [52.37, 4.89]
        // gives LatLng(52.37, 4.89). A null space, a null list or a list of any other size leaves
        // the panorama unpositioned.
        if (parkingSpace != null && parkingSpace.getLocation() != null && parkingSpace.getLocation().size() == 2) {
            double lat = parkingSpace.getLocation().get(0);
            double lng = parkingSpace.getLocation().get(1);
            final LatLng latLng = new LatLng(lat, lng);
            // The panorama loads asynchronously, so latLng is final and captured by the callback,
            // which runs once the panorama is available.
            this.streetViewPanoramaFragment.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
                @Override
                public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
                    streetViewPanorama.setPosition(latLng);
                }
            });
        }
    }

    public static final StreetViewFragment newInstance() {
        StreetViewFragment myFragment = new StreetViewFragment();
        Bundle bundle = new Bundle();
        myFragment.setArguments(bundle);
        return myFragment;
    }
}
