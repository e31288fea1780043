/*
 * Screen for entering or editing the address and map position of the user's parking space, which
 * is held in the shared App.myParkingSpace. onCreate binds the views and reads the
 * "add_park_wizard" extra. It also wires a Places autocomplete whose picked place is
 * reverse-geocoded into the form, then calls updateUI to choose between wizard mode and edit mode.
 * Save and Next both run save(), which checks the form and copies it, plus the map centre, into
 * App.myParkingSpace; Save then calls publish() and Next posts a new space through
 * publishFirstTime(). The slug-to-name hashMap filled by updateSpinnerCountry converts between
 * country codes and spinner labels, so save() depends on it having been filled first.
 */
package com.obsaza.activity.parkingspace;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.fragment.WorkaroundMapFragment;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.model.Region;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocationParkActivity extends FragmentActivity {

    private EditText etAddressName;
    private EditText etStreet;
    private EditText etCity;
    private EditText etCounty;
    private EditText etPostalCode;
    /**
     * Maps each region slug, used as a lowercase country code, to its display name; it is filled
     * in updateSpinnerCountry and searched by value through Utils.getKeyByValue to turn the
     * selected label back into a slug. Refills overwrite entries with the same slug.
     */
    HashMap<String, String> hashMap = new HashMap<String, String>();
    private Spinner spinnerCountry;
    private ImageView mIvBack;
    private TextView mSave;
    private WorkaroundMapFragment mapFrag;
    private ScrollView mScrollView;
    private RelativeLayout rlSearch;
    private RelativeLayout mBtnNext;

    /**
     * True shows the Next button and creates a new space through publishFirstTime; false shows
     * Save and edits the existing App.myParkingSpace.
     */
    public boolean isAddWizard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_location);

        mIvBack = (ImageView) findViewById(R.id.iv_Back);
        mSave = (TextView) findViewById(R.id.save);
        mBtnNext = (RelativeLayout) findViewById(R.id.btn_Next);
        etAddressName = (EditText) findViewById(R.id.et_address_name);
        etStreet = (EditText) findViewById(R.id.et_street);
        etCity = (EditText) findViewById(R.id.et_city);
        etCounty = (EditText) findViewById(R.id.et_state_county);
        etPostalCode = (EditText) findViewById(R.id.et_postal_code);
        spinnerCountry = (Spinner) findViewById(R.id.spinner_country);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
        // The map fragment gets camera moves from place search, and its centre is read by save()
        // as the stored coordinates.
        mapFrag = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);


        mIvBack.setOnClickListener(onClickBack);
        mSave.setOnClickListener(onClickSave);
        mBtnNext.setOnClickListener(onClickNext);
        spinnerCountry.setOnItemSelectedListener(onItemSelected);


        // Keep the scroll view from stealing touch events while the map is dragged.
        mapFrag.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        Bundle extra = getIntent().getExtras();
        // Bundle.getBoolean returns false when the key is absent, so launching without the extra
        // opens edit mode.
        if (extra != null) {
            isAddWizard = extra.getBoolean("add_park_wizard");
        }

        // Initialize Places.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.google_places_key_api));
        }

        // Initialize the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.i("Obsaza", "Place: " + place.getName() + ", " + place.getId());
                Log.i("Obsaza", "Place: " + place.getName());

                LatLng location = place.getLatLng();
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                List<Address> addresses = null;

                try {
                    // Asks for at most one address. An IOException is reported and leaves
                    // addresses null, so the check below returns early both on failure and when
                    // nothing matches, leaving the form untouched.
                    addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                if (addresses == null || addresses.isEmpty()) {
                    return;
                }
                Address address = addresses.get(0);
                Log.i("Obsaza", "Country is: " + address.getCountryCode() + " " + address.getCountryName());
                updateSearchedAddress(place, address);
            }

            @Override
            public void onError(Status status) {
                Log.i("Obsaza", "An error occurred: " + status);
            }
        });


        // Must run after isAddWizard is read from the extras, because it picks the mode from that
        // flag.
        updateUI();
    }


    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };


    private View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // save() returns false when required fields are empty, so no request is sent and only
            // a toast is shown.
            boolean isSaved = save();
            if (isSaved) {
                publish();
            }
        }
    };

    private View.OnClickListener onClickNext = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isSaved = save();
            if (isSaved) {
                publishFirstTime();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the right-to-left transition, the reverse of the left animation used when moving
        // forward to the dashboard.
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    private void updateUI() {

        if (isAddWizard) {
            mSave.setVisibility(View.GONE);
            mBtnNext.setVisibility(View.VISIBLE);
            updateFirstTimeUI();
        } else {
            mSave.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.GONE);
            updateEditUI();
        }
    }

    private void updateFirstTimeUI() {
        LatLng mLatLng = App.userCurrentLocation;
        if (mLatLng != null) {
            Location start = new Location("Center of the map");
            start.setLatitude(mLatLng.latitude);
            start.setLongitude(mLatLng.longitude);

        }
        // Falls back to "IE" when no current address is known; the code is lowercased to match
        // region slugs, so "IE" becomes "ie".
        String code = App.userCurrentAddress != null ? App.userCurrentAddress.getCountryCode() : "IE";
        updateSpinnerCountry(code.toLowerCase());
    }

    /**
     * Only the place name and locality are filled; street, county and postal code are cleared so
     * values from an earlier search or entry do not mix with the new place. Moving the camera also
     * changes the coordinates that save() will store, unless the user drags the map afterwards.
     */
    private void updateSearchedAddress(Place place, Address address) {
        etAddressName.setText(place.getName());
        etStreet.setText("");
        etCity.setText(address.getLocality());
        etCounty.setText("");
        etPostalCode.setText("");
        updateSpinnerCountry(address.getCountryCode().toLowerCase());
        LatLng latLng = place.getLatLng();
        mapFrag.moveCamera(latLng);
    }


    /**
     * Loads the stored space into the form. A status of "published" or "unpublished", in any
     * letter case, locks every field and hides both Save and the search bar, so only spaces in
     * other states can be edited here.
     */
    private void updateEditUI() {
        //EDIT existing Parking Space
        ParkingSpace parkingSpace = App.myParkingSpace;
        if (parkingSpace != null) {
            etAddressName.setText(parkingSpace.getAddressNumber());
            etStreet.setText(parkingSpace.getStreet());
            etCity.setText(parkingSpace.getCity());
            etCounty.setText(parkingSpace.getState());
            etPostalCode.setText(parkingSpace.getPostalCode());
            updateSpinnerCountry(parkingSpace.getCountry().toLowerCase());
            if (parkingSpace.getStatus().equalsIgnoreCase("published") || parkingSpace.getStatus().equalsIgnoreCase("unpublished")) {
                mSave.setVisibility(View.GONE);
                etAddressName.setFocusable(false);
                etAddressName.setFocusableInTouchMode(false);
                etAddressName.setEnabled(false);

                etStreet.setFocusable(false);
                etStreet.setFocusableInTouchMode(false);
                etStreet.setEnabled(false);

                etCity.setFocusable(false);
                etCity.setFocusableInTouchMode(false);
                etCity.setEnabled(false);

                etCounty.setFocusable(false);
                etCounty.setFocusableInTouchMode(false);
                etCounty.setEnabled(false);

                etPostalCode.setFocusable(false);
                etPostalCode.setFocusableInTouchMode(false);
                etPostalCode.setEnabled(false);

                spinnerCountry.setFocusable(false);
                spinnerCountry.setFocusableInTouchMode(false);
                spinnerCountry.setEnabled(false);

                rlSearch.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Rebuilds the spinner from App.config regions on each call; with no config or regions the
     * spinner is empty and hashMap is left as it was. Example: a region with slug "ie" and name
     * "Ireland" and code "ie" give "Ireland" from hashMap, whose adapter position becomes the
     * selection.
     */
    private void updateSpinnerCountry(String code){
        List<String> list = new ArrayList<>();
        if (App.config != null && App.config.getRegions() != null){
            for (Region region : App.config.getRegions()){
                String name = region.getName();
                String slug = region.getSlug();

                list.add(name);
                hashMap.put(slug, name);
            }
        }

        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(dataAdapter);

        // An empty code skips selection and keeps the adapter's default first item.
        if (!code.isEmpty()){
            String country = hashMap.get(code);
            spinnerCountry.setSelection(dataAdapter.getPosition(country));
        }
    }

    /**
     * Returns true only when the address name and city are non-empty after trimming; street, state
     * and postal code may be empty.
     */
    private boolean save() {
        String address = etAddressName.getText().toString().trim();
        String street = etStreet.getText().toString().trim();
        String city = etCity.getText().toString().trim();
        String state = etCounty.getText().toString().trim();
        String postalCode = etPostalCode.getText().toString().trim();
        String country = "";
        // Converts the selected label back to its slug; with no selection the country stays empty.
        if (hashMap != null && spinnerCountry != null && spinnerCountry.getSelectedItem() != null)
            country = Utils.getKeyByValue(hashMap, spinnerCountry.getSelectedItem().toString());


        // The coordinates come from the current map centre, not from the searched place, so a
        // user's drag after a search wins.
        LatLng location = mapFrag.getCenterOfMap();
        Log.d("Obsaza", "Location is: " + location);


        if (address.isEmpty() || city.isEmpty()){
            String all_fields_are_required = getString(R.string.all_fields_are_required);
            Toast.makeText(App.getInstance(), all_fields_are_required, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Mutates the shared App.myParkingSpace in place, and publish and publishFirstTime then
        // work from that object.
        ParkingSpace parkingSpace = App.myParkingSpace;
        parkingSpace.setAddressNumber(address);
        parkingSpace.setStreet(street);
        parkingSpace.setCity(city);
        parkingSpace.setState(state);
        parkingSpace.setPostalCode(postalCode);
        parkingSpace.setCountry(country);

        // The order is latitude then longitude; publishFirstTime reads index 0 and 1 in that order
        // for the "location" array.
        List<Double> coordinates = new ArrayList<>();
        coordinates.add(location.latitude);
        coordinates.add(location.longitude);

        parkingSpace.setLocation(coordinates);


        return true;
    }

    /**
     * Builds the creation body from App.myParkingSpace. Property type, available spaces, summary
     * and driver instructions are not set on this screen, so they must already be on that object.
     * The progress dialog cannot be cancelled and is dismissed in each of the three callbacks.
     */
    public void publishFirstTime() {
        ParkingSpace parkingSpace = App.myParkingSpace;

        JsonObject json = new JsonObject();
        json.addProperty("type_of_property_id", parkingSpace.getTypeOfProperty().getId());
        json.addProperty("available_spaces", parkingSpace.getAvailableSpaces());
        json.addProperty("street", parkingSpace.getStreet());
        json.addProperty("city", parkingSpace.getCity());
        json.addProperty("country", parkingSpace.getCountry());
        json.addProperty("address_number", parkingSpace.getAddressNumber());
        json.addProperty("state", parkingSpace.getState());
        json.addProperty("postal_code", parkingSpace.getPostalCode());

        JsonArray locationArray = new JsonArray();
        locationArray.add(parkingSpace.getLocation().get(0));
        locationArray.add(parkingSpace.getLocation().get(1));

        json.add("location", locationArray);
        json.addProperty("summary", parkingSpace.getSummary());

        json.addProperty("driver_instructions", parkingSpace.getDriverInstructions());

        final ProgressDialog loadingDialog = ProgressDialog.show(LocationParkActivity.this, "Saving", "Please wait...", true, false);
        ParkingSpacesAPI.postData(json, new ParkingSpacesAPI.VolleyCallback2() {
            @Override
            public void onSuccess(ParkingSpace parkingSpace) {
                loadingDialog.dismiss();
                Log.d("Obsaza", "Success");
                // Replaces the shared space with the server's returned object, so later screens
                // use the server-side version.
                App.myParkingSpace = parkingSpace;

                // Opens the dashboard without finishing this activity, so it stays on the back
                // stack.
                Intent intent = new Intent(LocationParkActivity.this, MyParkingDashboardActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError apiError) {
                loadingDialog.dismiss();
                // A generic message is used when no APIError is given; the message is also logged
                // to Crashlytics alongside the toast.
                String errorMessage = "Error on Obsaza Server";
                if (apiError != null)
                    errorMessage = Utils.toString(apiError.getErrorMessage());

                Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMessage);

            }

        });

    }


    /**
     * Sends the update through patchUpdateWithDialog. On success it closes this screen with the
     * backward animation; on failure or error the screen stays open with a toast so the user can
     * retry.
     */
    public void publish() {
        ParkingSpacesAPI.patchUpdateWithDialog(this, new ParkingSpacesAPI.VolleyCallback4() {
            @Override
            public void onSuccess(boolean isComplete) {
                finish();
                overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
            }

            @Override
            public void onFailure() {
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError apiError) {
                String errorMessage = "Error on Obsaza Server";
                if (apiError != null)
                    errorMessage = Utils.toString(apiError.getErrorMessage());

                Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMessage);
            }

        });
    }


    /**
     * Only logs the chosen label and its slug; the selection is read again directly in save().
     */
    private AdapterView.OnItemSelectedListener onItemSelected = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String item = parent.getItemAtPosition(pos).toString();


            Log.d("Obsaza", "Item is: " + item);
            Log.d("Obsaza", "Key is: " +Utils.getKeyByValue(hashMap, item) );
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
