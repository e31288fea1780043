/*
 * Detail screen for one parking space, chosen by the parking_id extra. The space itself lives in
 * the shared App.currentParkingSpace: getData fetches it through ParkingSpacesAPI.getParkingId and
 * stores it there. updateUI then rebuilds the directions, description, deals, facilities, prices
 * and owner cards from it on each resume and after each fetch. A tab bar swaps the map, street
 * view and photos fragments into container_top. The book button stays hidden in preview mode and
 * until a space is held; it opens either the packages screen or the availability screen, depending
 * on the space's pricing type.
 */
package com.obsaza.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.fragment.MapViewSinglePark;
import com.obsaza.fragment.PhotosViewFragment;
import com.obsaza.fragment.StreetViewFragment;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.Utils;
import com.obsaza.widget.FacilitiesView;
import com.obsaza.widget.OwnerInfoCardView;
import com.obsaza.widget.ParkingDirectionsView;
import com.obsaza.widget.PricesView;
import com.obsaza.widget.SpecialDealsView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SingleParkingSpace extends AppCompatActivity {


    /**
     * Set by startLoading and dismissed by finishLoading; the dialog is not cancelable, so only
     * the getData callbacks close it.
     */
    private ProgressDialog loadingDialog;
    private ImageView mIvBack;
    private TabLayout tabLayout;

    private FrameLayout frameDirectionsView;
    private TextView mDescription;

    private FrameLayout frameSpecialDeals;

    private FrameLayout frameFacilities;

    private LinearLayout framePrices;

    private RelativeLayout btnBookSpace;
    private TextView bookSpaceText;

    private FrameLayout frameOwner;

    /**
     * Read from the is_preview extra; when true, the book button stays hidden even after the space
     * loads.
     */
    public boolean isPreview = false;
    /**
     * 0 means no id was passed: no fetch is made, the id check in onCreate is skipped, and the
     * screen shows whatever App.currentParkingSpace already holds.
     */
    public int parking_id = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Tab tags. The tabs are added in this order, so each tag also equals the tab's position,
     * which getTabAt(TAB_MAP) relies on.
     */
    public static final int TAB_MAP = 0;
    public static final int TAB_STREETVIEW = 1;
    public static final int TAB_PHOTOS = 2;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_parking_space);

        mIvBack = (ImageView) findViewById(R.id.iv_Back);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        frameDirectionsView = (FrameLayout) findViewById(R.id.frame_directions_view);
        mDescription = (TextView) findViewById(R.id.tv_PlaceDescription);

        frameSpecialDeals = (FrameLayout) findViewById(R.id.frame_special_deals);

        frameFacilities = (FrameLayout) findViewById(R.id.frame_facilities);

        framePrices = (LinearLayout) findViewById(R.id.frame_prices_card);

        frameOwner = (FrameLayout) findViewById(R.id.frame_owner);

        btnBookSpace = (RelativeLayout) findViewById(R.id.btn_BookSpace);
        bookSpaceText = (TextView) findViewById(R.id.tv_BookText);

        mIvBack.setOnClickListener(onClickBackButton);
        // Registered before updateTabsVisible adds the tabs, so selections made during that setup
        // are dispatched to it as well.
        tabLayout.setOnTabSelectedListener(onTabSelectedListener);

        btnBookSpace.setOnClickListener(onClickBookSpace);

        // Missing extras leave parking_id at 0 and isPreview false.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            parking_id = b.getInt("parking_id");
            isPreview = b.getBoolean("is_preview");
        }
        // A space held for another id is not shown, nor booked, while this one loads.
        if (parking_id != 0 && App.currentParkingSpace != null && !Integer.valueOf(parking_id).equals(App.currentParkingSpace.getId())) {
            App.currentParkingSpace = null;
        }

        // init the tabs
        updateTabsVisible();
        // Hidden until updateUI finds a space; updateUI then shows it unless isPreview is set.
        btnBookSpace.setVisibility(View.GONE);

        Log.d("Obsaza", "parking_id = " + parking_id);
        // Example: parking_id 57 arrives while the held space has id 12. The held space is cleared
        // above, onResume shows empty cards, and then getData fills them.
        if (parking_id != 0) {
            getData();
        }
        
        AnalyticsUtils.trackScreenView(this, "Single Parking Space");
        // The id is recorded as a string, so a screen opened without an id reports "0".
        Bundle eventBundle = new Bundle();
        eventBundle.putString("parking_space_id", String.valueOf(parking_id));
        AnalyticsUtils.trackEvent("viewed_parking_space", eventBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds every card from App.currentParkingSpace each time the screen resumes. Before
        // getData returns, this shows the space already held for this id, or nothing when it is null.
        updateUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    /**
     * Neither intent here or in goToCheckAvailability carries extras; App.currentParkingSpace
     * still holds the space shown on this screen when they start.
     */
    private void goToSpecialDeals() {
        Intent intent = new Intent(SingleParkingSpace.this, BookShowAllPacksActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }

    private void goToCheckAvailability() {
        Intent intent = new Intent(SingleParkingSpace.this, CheckAvailabilityActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }

    /**
     * Builds the three custom-view tabs only on the first call (tab count 0), tagging each with
     * its TAB_ constant; any later call just selects the map tab again.
     */
    private void updateTabsVisible() {

        if (tabLayout.getTabCount() == 0) {

            LayoutInflater inflater = getLayoutInflater();
            View viewMap = inflater.inflate(R.layout.tab_single_map, null);
            View viewStreetView = inflater.inflate(R.layout.tab_single_streetview, null);
            View viewPhotos = inflater.inflate(R.layout.tab_single_photos, null);

            TabLayout.Tab tabMap = tabLayout.newTab();
            tabMap.setCustomView(viewMap);
            tabMap.setTag(TAB_MAP);

            TabLayout.Tab tabStreetView = tabLayout.newTab();
            tabStreetView.setCustomView(viewStreetView);
            tabStreetView.setTag(TAB_STREETVIEW);

            TabLayout.Tab tabPhotos = tabLayout.newTab();
            tabPhotos.setCustomView(viewPhotos);
            tabPhotos.setTag(TAB_PHOTOS);

            tabLayout.addTab(tabMap);
            tabLayout.addTab(tabStreetView);
            tabLayout.addTab(tabPhotos);

            tabLayout.getTabAt(TAB_MAP).select();
        }
        else {
            tabLayout.getTabAt(TAB_MAP).select();
        }
    }

    /**
     * Stores a new blocking dialog in loadingDialog; getData pairs it with finishLoading in every
     * callback.
     */
    private void startLoading() {
        loadingDialog = ProgressDialog.show(SingleParkingSpace.this, "Loading", "Please wait...", true, false);
    }
    private void finishLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Success stores the space globally, refreshes the cards, and replaces the top fragment with a
     * new map. MapViewSinglePark.newInstance receives the space when it is created, so a map made
     * before the fetch held the earlier value.
     */
    private void getData() {
        startLoading();
        ParkingSpacesAPI.getParkingId(parking_id, new ParkingSpacesAPI.VolleyCallback2() {
            @Override
            public void onSuccess(ParkingSpace ps) {

                finishLoading();
                App.currentParkingSpace = ps;
                updateUI();
                updateTabFragmentSelected(TAB_MAP);
            }
            @Override
            public void onFailure() {
                finishLoading();
                Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onError(APIError error) {
                finishLoading();
                String errorMsg = "Error on Obsaza Server";
                // A null error keeps the generic text; otherwise the server's message is shown and
                // logged.
                if (error != null) {
                    errorMsg = Utils.toString(error.getErrorMessage());
                }
                Toast.makeText(App.getInstance(), errorMsg, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMsg);
            }
        });
    }

    /**
     * Does nothing while App.currentParkingSpace is null. Each frame is emptied before its new
     * view is added, so running on every resume and after each fetch still leaves one card per
     * frame; for example, two calls give one prices view.
     */
    private void updateUI() {

        if (App.currentParkingSpace != null) {

            ParkingSpace ps = App.currentParkingSpace;

            // Directions
            frameDirectionsView.removeAllViews();
            // The directions and owner cards also receive the support FragmentManager; the deals,
            // facilities and prices cards take only the context and the space.
            ParkingDirectionsView directionsView = new ParkingDirectionsView(this, getSupportFragmentManager(), ps);
            frameDirectionsView.addView(directionsView);

            // Description
            mDescription.setText(ps.getSummary());

            // Special Deals
            frameSpecialDeals.removeAllViews();
            SpecialDealsView specialDealsView = new SpecialDealsView(this, ps);
            frameSpecialDeals.addView(specialDealsView);

            // Facilities
            frameFacilities.removeAllViews();
            FacilitiesView facilitiesView = new FacilitiesView(this, ps);
            frameFacilities.addView(facilitiesView);

            // Prices
            framePrices.removeAllViews();
            PricesView pricesView = new PricesView(this, ps, false);
            framePrices.addView(pricesView);

            // The book button shows only for a non-preview view of a loaded space; its label reads
            // book now for instant-booking spaces and request to book otherwise.
            if (isPreview) {
                btnBookSpace.setVisibility(View.GONE);
            }
            else {
                btnBookSpace.setVisibility(View.VISIBLE);
            }

            if (ps.getInstantBooking()) {
                bookSpaceText.setText(getString(R.string.btn_book_now));
            }
            else {
                bookSpaceText.setText(getString(R.string.request_to_book));
            }

            // Owner
            frameOwner.removeAllViews();
            OwnerInfoCardView ownerInfoCardView = new OwnerInfoCardView(this, getSupportFragmentManager(), ps);
            frameOwner.addView(ownerInfoCardView);

        }

    }


    /**
     * Only a change of selection acts; reselecting the current tab leaves the fragment in
     * container_top as it is.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            updateTabFragmentSelected((Integer)tab.getTag());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }


    };

    /**
     * Maps a TAB_ constant to a fresh fragment and swaps it in. Only the map fragment gets the
     * space, read from App.currentParkingSpace at call time, and it may still be null before
     * getData succeeds.
     */
    public void updateTabFragmentSelected(int tabPosition) {
        Fragment fragment = null;
        ParkingSpace ps = App.currentParkingSpace;
        switch (tabPosition) {
            case TAB_MAP:
                fragment = new MapViewSinglePark();
                fragment = MapViewSinglePark.newInstance(ps);
                break;
            case TAB_STREETVIEW:
                fragment = new StreetViewFragment();
                fragment = StreetViewFragment.newInstance();
                break;
            case TAB_PHOTOS:
                fragment = new PhotosViewFragment();
                fragment = PhotosViewFragment.newInstance();
                break;
        }

        showHideFragment(fragment);

    }

    /**
     * Replaces whatever is in container_top with a fade. The transaction is not added to the back
     * stack, so back leaves the activity instead of undoing a tab switch.
     */
    public void showHideFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.container_top, fragment);
        // The fetch can answer after the screen went to the background; its map is shown anyway.
        fragmentTransaction.commitAllowingStateLoss();
    }



    private View.OnClickListener onClickBackButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    /**
     * Ignored while no space is loaded. The pricing type is compared case-insensitively after
     * Utils.toString: "packages" or "PACKAGES" opens the deals screen, and any other value opens
     * the availability screen.
     */
    private View.OnClickListener onClickBookSpace = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ParkingSpace ps = App.currentParkingSpace;
            if (ps != null) {
                if (Utils.toString(ps.getPricing_type()).equalsIgnoreCase("packages")) {
                    goToSpecialDeals();
                }
                else {
                    goToCheckAvailability();
                }
            }
        }
    };
}
