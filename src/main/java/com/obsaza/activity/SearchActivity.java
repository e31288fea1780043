/*
 * Search screen that combines saved history, Google Places autocomplete and an Algolia lookup of
 * parking spaces by numeric id. It opens showing the stored history. Typing is debounced, then
 * each non-empty query asks Places for predictions limited to the region's country, and digit-only
 * queries also ask Algolia. Each async reply fills its own list, and refreshListView rebuilds the
 * adapter from both lists. Choosing a place or the current location puts the name and coordinates
 * in static App fields, opens MainActivity and finishes this screen.
 */
package com.obsaza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.adapter.SearchAdapter;
import com.obsaza.core.SearchedItem;
import com.obsaza.model.ParkingSpace;
import com.obsaza.model.Region;
import com.obsaza.util.SaveLocal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends FragmentActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private SearchAdapter mAdapter;
    private EditText mEtSearch;
    private TextView mCancel;

    private View viewCurrentLocation;

    // For google autocomplete predictive places
    private PlacesClient placesClient;
    /**
     * Holds Places predictions for the latest reply. It is cleared and refilled only inside the
     * autocomplete success callback.
     */
    private List<SearchedItem> mPredictionsResultList = new ArrayList<>();

    // For data object for algolia
    private List<SearchedItem> mAlgoliaResultList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mCancel = findViewById(R.id.cancel);
        mEtSearch = findViewById(R.id.et_search);

        mRecyclerView = findViewById(R.id.recyclerView);
        viewCurrentLocation = findViewById(R.id.view_current_location);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SearchAdapter(this);
        // This adapter is replaced straight away by the one displayHistorySearched creates.
        mRecyclerView.setAdapter(mAdapter);

        // One Places client serves both the autocomplete requests and the place-detail fetches.
        placesClient = Places.createClient(this);

        // Display history
        displayHistorySearched();

        mCancel.setOnClickListener(onClickBack);
        mEtSearch.addTextChangedListener(textWatcherSearchListener);

        viewCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing nulls clears any earlier searched name and position in App before
                // MainActivity opens.
                intentToMainMapView(null, null);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private final TextWatcher textWatcherSearchListener = new TextWatcher() {

        Runnable runnable;
        // The handler is created with the activity on the main thread, so the delayed searches run
        // there and can update views directly.
        final Handler handler = new Handler();

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Each edit cancels the pending search, so only text left unchanged for 500 ms is
            // searched. Typing "1", "2" and "3" quickly runs a single search for "123".
            handler.removeCallbacks(runnable);
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The Editable is live, so the runnable reads the text when it runs. An
                    // emptied field runs nothing, and the previous results stay on screen.
                    if(!editable.toString().isEmpty()){
                        displayPredictiveResults(editable.toString());
                        // Digit-only input may be a parking-space id, so Algolia is asked as well.
                        // Otherwise the old Algolia hits are cleared, and the change shows once
                        // the Places reply calls refreshListView.
                        if (TextUtils.isDigitsOnly(editable)){
                            getDataWithAlgolia(editable.toString());
                        } else {
                            mAlgoliaResultList.clear();
                        }
                    }
                }
            };
            handler.postDelayed(runnable, 500);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The downward slide pair replaces the default exit transition when going back.
        overridePendingTransition(R.anim.switch_activity_down_in, R.anim.switch_activity_down_out);
    }

    // Google Maps Place feature
    public void performPlaceById(String placeId){
        // Specify the fields to return.
        List<Place.Field> placeFields = Arrays.asList(
                Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

        // Construct a request object, passing the place ID and fields array.
        final FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();
        // Only ID, name, coordinates and address are requested. The success path uses the name and
        // coordinates to open the map.
        placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            Place place = response.getPlace();
            Log.i("Obsaza", "Place found: " + place.getName());

            LatLng latLng = place.getLatLng();
            Log.v("Latitude is", "" + latLng.latitude);
            Log.v("Longitude is", "" + latLng.longitude);

            intentToMainMapView(place.getName(), latLng);

        }).addOnFailureListener((exception) -> {
            // Failures that are not ApiException are ignored and API failures are only logged, so
            // the user stays on this screen with no message.
            if (exception instanceof ApiException) {
                final ApiException apiException = (ApiException) exception;
                final int statusCode = apiException.getStatusCode();
                Log.e("Obsaza", "Place not found: " + exception.getMessage());
            }
        });
    }

    private void intentToMainMapView(String name, LatLng place){
        // Static App fields hand the chosen name and position over. The intent itself carries only
        // the fragment index 0.
        App.searchedName = name;
        App.searchedLatLng = place;

        Intent intent = new Intent(SearchActivity.this, MainActivity.class);
        intent.putExtra("fragment_visible", 0);
        startActivity(intent);
        // Finishing keeps this screen out of the back stack, so going back from the map does not
        // return to the search.
        finish();
    }

    private void displayHistorySearched(){
        List<SearchedItem> historySearched = SaveLocal.getHistorySearched();

        mAdapter = new SearchAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // A null or empty history leaves the new adapter empty, and the notify below still runs.
        if (historySearched != null && !historySearched.isEmpty()) {
            for (SearchedItem searchedItem : historySearched){
                mAdapter.addItem(searchedItem);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    private void refreshListView(){
        if (mAdapter == null) return;
        // The list is rebuilt from scratch each time, with Algolia hits added before predictions,
        // so an id match appears above place suggestions.
        mAdapter.clearAll();

        for (SearchedItem searchedItem : mAlgoliaResultList){
            mAdapter.addItem(searchedItem);
        }

        for (SearchedItem searchedItem : mPredictionsResultList){
            mAdapter.addItem(searchedItem);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void displayPredictiveResults(String query){
        // Create a new token for the autocomplete session. Pass this to FindAutocompletePredictionsRequest,
        Region regionPreference = App.findYourRegion();
        Log.d("Obsaza", "Region slug preference is: " + regionPreference.getSlug());
        // A new session token is made for every debounced query.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setCountry(regionPreference.getSlug())
                .setSessionToken(token)
                .setQuery(query)
                .build();

        placesClient.findAutocompletePredictions(request).addOnSuccessListener((response) -> {
            // The list is cleared only when a reply arrives, so earlier predictions stay visible
            // until then.
            mPredictionsResultList.clear();
            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                Log.i("Obsaza", prediction.getPlaceId());
                Log.i("Obsaza", prediction.getPrimaryText(null).toString());

                SearchedItem searchedItem = new SearchedItem();
                searchedItem.setId(prediction.getPlaceId());
                searchedItem.setPlaceId(prediction.getPlaceId());
                // Predictions carry no coordinates. Only the place id and full text are kept, and
                // performPlaceById can later resolve the id to a position.
                searchedItem.setPlaceAddress(prediction.getFullText(null).toString());
                mPredictionsResultList.add(searchedItem);
            }

            refreshListView();
        }).addOnFailureListener((exception) -> {
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                Log.e("Obsaza", "Place not found: " + apiException.getStatusCode());
            }
        });
    }

    // Searches parking spaces by their id using Algolia
    private void getDataWithAlgolia(String parkingSpaceId){
        // The lookup runs against the Algolia index named ParkingSpace.
        Index index = App.algoliaClient.initIndex("ParkingSpace");
        // This is an exact filter on the id attribute, not a text search. Typing 42 sends the
        // filter id=42, which matches only the space whose id is 42.
        index.searchAsync(new Query().setFilters("id=" + parkingSpaceId), new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                Log.d("Obsaza", "requestCompleted");

                // Null content and a reply without hits both leave the Algolia list and the
                // adapter unchanged.
                if (content != null){
                    try{
                        if (content.has("hits")) {
                            Type listType = new TypeToken<ArrayList<ParkingSpace>>(){}.getType();
                            JSONArray  hits = content.getJSONArray("hits");
                            // Gson maps each hit's JSON fields onto ParkingSpace, using the type
                            // token for the list's element type.
                            List<ParkingSpace> parkingSpaces = new Gson().fromJson(hits.toString(), listType);

                            mAlgoliaResultList.clear();
                            Log.d("Obsaza", "getDataNearbyWithAlgolia DONE. Result = " + parkingSpaces.size());
                            for(ParkingSpace parkingSpace : parkingSpaces){
                                SearchedItem searchedItem = new SearchedItem();
                                // The numeric id is stored as a string so Algolia items share the
                                // string id field used by prediction items.
                                searchedItem.setId(String.valueOf(parkingSpace.getId()));
                                searchedItem.setParkingSpace(parkingSpace);

                                mAlgoliaResultList.add(searchedItem);
                            }

                            refreshListView();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply is recorded in Crashlytics, and the list keeps its
                        // previous Algolia items.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
