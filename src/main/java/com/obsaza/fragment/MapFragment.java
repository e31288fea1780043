package com.obsaza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.adapter.ParkingSpaceAdapter;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.core.CheckinCheckout;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.DateUtils;
import com.obsaza.util.Utils;
import com.obsaza.widget.BoxInfoBottomView;

import java.util.List;

/**
 * Explore map (code 0) and park-now map (code 8). Centred on the searched place, or else on the
 * user's last location, it shows one marker per parking space of the current check-in/out window,
 * titled with its marker price. A tap on a marker shows that space's BoxInfoBottomView.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {

    private boolean isParkNow;
    private GoogleMap mGoogleMap;
    private BoxGoogleSearchFragment boxSearch;
    private FrameLayout frameBoxInfo;
    private GridView gridParkingSpaces;

    public static final MapFragment newInstance(boolean isParkNow) {
        MapFragment f = new MapFragment();
        Bundle bdl = new Bundle();
        bdl.putBoolean("is_park_now", isParkNow);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explore_map, container, false);
        frameBoxInfo = rootView.findViewById(R.id.frame_box_info);
        gridParkingSpaces = rootView.findViewById(R.id.grid_parking_spaces);

        isParkNow = getArguments().getBoolean("is_park_now");

        setToolBarUI();

        boxSearch = BoxGoogleSearchFragment.newInstance();
        SupportMapFragment mapFragment = new SupportMapFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frame_search_box, boxSearch)
                .replace(R.id.frame_map, mapFragment)
                .commit();
        mapFragment.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search box's view exists only once the child fragments are created.
        if (App.searchedName != null) {
            boxSearch.updateUI(App.searchedName);
        }
    }

    private void setToolBarUI() {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView logo = toolbar.findViewById(R.id.iv_logo_top_centre);
        TextView title = toolbar.findViewById(R.id.title);

        logo.setVisibility(isParkNow ? View.GONE : View.VISIBLE);
        title.setVisibility(isParkNow ? View.VISIBLE : View.GONE);
        title.setText(getString(R.string.park_now));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setOnMarkerClickListener(onClickMarker);

        LatLng centre = App.searchedLatLng != null ? App.searchedLatLng : App.userCurrentLocation;
        if (centre != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(centre).zoom(14).build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        getParkingSpaces(centre);
    }

    private void getParkingSpaces(LatLng centre) {
        CheckinCheckout checkinCheckout = App.getCurrentCheckinCheckout();
        String startTime = DateUtils.formatDateAsString(checkinCheckout.getCheckIn(), "yyyy-MM-dd HH:mm:ss");
        String endTime = DateUtils.formatDateAsString(checkinCheckout.getCheckOut(), "yyyy-MM-dd HH:mm:ss");
        // Without a centre the lat and lng are left out, and the server does not sort by distance.
        String lat = centre != null ? String.valueOf(centre.latitude) : null;
        String lng = centre != null ? String.valueOf(centre.longitude) : null;
        String bookingType = isParkNow ? "park_now" : "booking";

        ParkingSpacesAPI.getParkingSpaces(startTime, endTime, lat, lng, bookingType, new ParkingSpacesAPI.VolleyCallback() {
            @Override
            public void onSuccess(List<ParkingSpace> parkingSpaceList) {
                if (isParkNow) {
                    App.currentListParkNow = parkingSpaceList;
                } else {
                    App.currentListParkingSpaces = parkingSpaceList;
                }
                // The answer can arrive after the user has left this screen.
                if (getActivity() != null) {
                    displayMarkers(parkingSpaceList);
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                String errorMessage = (error != null) ? Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMessage);
            }
        });
    }

    private void displayMarkers(List<ParkingSpace> parkingSpaceList) {
        mGoogleMap.clear();
        for (ParkingSpace parkingSpace : parkingSpaceList) {
            // The location is [lat, lng], as in MapViewSinglePark.
            if (parkingSpace.getLocation() != null && parkingSpace.getLocation().size() == 2) {
                LatLng latLng = new LatLng(parkingSpace.getLocation().get(0), parkingSpace.getLocation().get(1));
                Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(ParkingSpacesAPI.getMarkerPrice(parkingSpace)));
                marker.setTag(parkingSpace);
            }
        }
        gridParkingSpaces.setAdapter(new ParkingSpaceAdapter(getActivity(), parkingSpaceList));
    }

    private GoogleMap.OnMarkerClickListener onClickMarker = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            ParkingSpace parkingSpace = (ParkingSpace) marker.getTag();
            frameBoxInfo.removeAllViews();
            frameBoxInfo.addView(new BoxInfoBottomView(getActivity(), getChildFragmentManager(), parkingSpace, isParkNow));
            // false keeps the map's own behaviour: the camera moves to the marker and its title shows.
            return false;
        }
    };
}
