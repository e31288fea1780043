/*
 * Finds parking spaces near the device and shows them in a titled horizontal list. init() inflates
 * the layout and starts getLastLocation(), which asks the fused location client for the last known
 * fix, but only when location permission is granted. On success, getDataNearbyWithAlgolia()
 * searches the Algolia "ParkingSpace" index around that point. Its callback turns the "hits" array
 * into ParkingSpace objects with Gson and swaps a new HorizontalParkingSpacesView into the frame,
 * or hides the frame when nothing comes back. Both steps are asynchronous, so the frame keeps its
 * layout-defined state until the search returns.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.model.ParkingSpace;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HorizontalLocationNearbyView extends LinearLayout {

    Activity mActivity;

    private FrameLayout frameView;
    private View rootView;
    private FusedLocationProviderClient mFusedLocationClient;

    public HorizontalLocationNearbyView(Activity context) {
        super(context);
        this.mActivity = context;
        init(context);
    }

    public HorizontalLocationNearbyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_horizontal_nearby, this);

        frameView = findViewById(R.id.frame_view);

        // The lookup starts as soon as the view is built with an Activity; the XML constructor
        // never starts it.
        getLastLocation();
    }

    private void getLastLocation() {
        // Track the location only if I can get the permission
        if (App.isLocationPermissionGranted(mActivity)) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity);
            // Passing the activity to the success listener scopes it to that activity, so the
            // callback is dropped once the activity stops.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(mActivity, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // A null fix, for example when no location is cached, ends the flow
                            // here, and the frame keeps its layout-defined visibility.
                            if (location != null) {
                                Query.LatLng l = new Query.LatLng(location.getLatitude(), location.getLongitude());
                                getDataNearbyWithAlgolia(l);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Failures are only logged and reported, so the frame is left
                            // untouched.
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    });
        }
    }

    private void getDataNearbyWithAlgolia(Query.LatLng l) {
        Index index = App.algoliaClient.initIndex("ParkingSpace");
        // The query is centred on the device's coordinates through aroundLatLng; no text query is
        // set.
        index.searchAsync(new Query().setAroundLatLng(l), new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                Log.d("Obsaza", "requestCompleted");
                // When content is null the callback does nothing, and the error object is not
                // read.
                if(content != null) {
                    try {
                        if(content.has("hits")) {
                            // The anonymous TypeToken subclass keeps the generic
                            // ArrayList<ParkingSpace> type, so Gson builds ParkingSpace objects
                            // rather than maps.
                            Type listType = new TypeToken<ArrayList<ParkingSpace>>(){}.getType();
                            JSONArray jsonArray = content.getJSONArray("hits");
                            Gson gson = new Gson();
                            // The hits array is turned back into a string so that Gson does the
                            // field mapping, which means each hit's keys must match ParkingSpace's
                            // field names.
                            List<ParkingSpace> result = gson.fromJson(jsonArray.toString(), listType);
                            Log.d("Obsaza", "getDataNearbyWithAlgolia DONE. Result = " + result.size());

                            if(result != null && result.size() > 0) {
                                frameView.setVisibility(View.VISIBLE);
                                // Clearing the frame first means a repeat search replaces the
                                // previous list instead of stacking a second one under it.
                                frameView.removeAllViews();
                                // A fresh child view is built for each result set and filled once,
                                // matching how HorizontalParkingSpacesView takes its data.
                                HorizontalParkingSpacesView hv = new HorizontalParkingSpacesView(mActivity, mActivity.getString(R.string.places_nearby_you));
                                hv.updateUI(result);
                                frameView.addView(hv);
                            } else {
                                // An empty hit list hides the frame entirely, so no title is shown
                                // without items.
                                frameView.setVisibility(View.GONE);
                            }
                        }
                    } catch(JSONException e) {
                        // getJSONArray can throw here; the exception is logged and reported, and
                        // the frame keeps its previous state.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            }
        });
    }
}
