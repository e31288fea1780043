/*
 * Shows a checklist dashboard for the user's own parking space, held in the shared
 * App.myParkingSpace. From it the user can open an editor for each section, preview the listing,
 * open its status screen, or publish it. onCreate binds views and listeners once, and onResume
 * reruns updateUI each time the screen returns, so edits made in the section screens show up as
 * green or grey checks. The status controls are shown or hidden according to the status string.
 * Publish first runs checkIfAllRequiredCompleted on the same shared object and only then posts a
 * "publish" status call.
 */
package com.obsaza.activity.parkingspace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.SingleParkingSpace;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.DialogUtil;
import com.obsaza.util.MyParkingUtils;
import com.obsaza.util.Utils;
import com.obsaza.widget.PhotosHeaderView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MyParkingDashboardActivity extends FragmentActivity {
    private TextView mTvTitle;
    private ImageView mIvBack;
    private TextView mPreview;
    private FrameLayout photosHeaderLayout;
    /**
     * All six section rows share onClickButtons, which tells them apart by view id.
     */
    private LinearLayout btnDescription, btnPricing, btnLocation, btnPhotos, btnFacilities, btnDetails;
    private TextView tvLabelCenter;
    /**
     * The details row has no check icon, so updateUI never marks it complete.
     */
    private ImageView checkDescription, checkPricing, checkLocation, checkPhotos, checkFacilities;
    /**
     * updateUI shows this for every status except INCOMPLETE, and gives it a click listener only
     * for PUBLISHED or UNPUBLISHED.
     */
    private LinearLayout statusView;
    private TextView statusName;
    private RelativeLayout btnPublish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_dashboard);
        // Keeps the soft keyboard closed when the dashboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mTvTitle = findViewById(R.id.title);
        mIvBack = findViewById(R.id.iv_Back);
        mPreview = findViewById(R.id.preview);
        photosHeaderLayout = findViewById(R.id.photoHeaderLayout);
        btnDescription = findViewById(R.id.description);
        btnPricing = findViewById(R.id.pricing);
        btnLocation = findViewById(R.id.location);
        btnPhotos = findViewById(R.id.photos);
        btnFacilities = findViewById(R.id.facilities);
        btnDetails = findViewById(R.id.details);
        tvLabelCenter = findViewById(R.id.tv_label_center);
        checkDescription = findViewById(R.id.check_description);
        checkPricing = findViewById(R.id.check_pricing);
        checkLocation = findViewById(R.id.check_location);
        checkPhotos = findViewById(R.id.check_photos);
        checkFacilities = findViewById(R.id.check_facilities);
        statusView = findViewById(R.id.status);
        statusName = findViewById(R.id.status_name);
        btnPublish = findViewById(R.id.btn_Publish);

        mIvBack.setOnClickListener(onClickBack);
        mPreview.setOnClickListener(onClickPreview);
        btnPublish.setOnClickListener(onClickPublish);

        btnDescription.setOnClickListener(onClickButtons);
        btnPricing.setOnClickListener(onClickButtons);
        btnLocation.setOnClickListener(onClickButtons);
        btnPhotos.setOnClickListener(onClickButtons);
        btnFacilities.setOnClickListener(onClickButtons);
        btnDetails.setOnClickListener(onClickButtons);

        AnalyticsUtils.trackScreenView(this, "Edit Parking Space");
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishAndBackToMyParking(MyParkingDashboardActivity.this);
        }
    };

    @Override
    public void onBackPressed() {
        finishAndBackToMyParking(this);
    }

    /**
     * Static and given the Activity, so any activity can call it. NEW_TASK together with
     * CLEAR_TASK discards the whole current task, leaving the new MainActivity as the only
     * activity. It also passes fragment_visible = 4 as an extra.
     */
    public static void finishAndBackToMyParking(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("fragment_visible", 4);
        activity.startActivity(intent);
        // This must come after startActivity to replace that launch's animation. The right-side
        // animations mirror the left-side ones used when opening screens forward.
        activity.overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
        activity.finish();
    }

    private View.OnClickListener onClickButtons = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This stays null for any id outside the switch, so an unknown view opens nothing.
            Intent i = null;
            switch (v.getId()) {
                case R.id.description:
                    i = new Intent(MyParkingDashboardActivity.this, DescriptionParkingActivity.class);
                    break;
                case R.id.pricing:
                    i = new Intent(MyParkingDashboardActivity.this, PricingParkingActivity.class);
                    break;
                case R.id.location:
                    i = new Intent(MyParkingDashboardActivity.this, LocationParkActivity.class);
                    break;
                case R.id.photos:
                    i = new Intent(MyParkingDashboardActivity.this, GridPhotosActivity.class);
                    break;
                case R.id.facilities:
                    i = new Intent(MyParkingDashboardActivity.this, FacilitiesActivity.class);
                    break;
                case R.id.details:
                    i = new Intent(MyParkingDashboardActivity.this, DetailsParkingActivity.class);
                    break;
            }
            if (i != null) {
                startActivity(i);
                overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
            }
        }
    };

    /**
     * updateUI attaches this only when the status is PUBLISHED or UNPUBLISHED.
     */
    private View.OnClickListener onClickStatus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyParkingDashboardActivity.this, StatusParkingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        }
    };

    private View.OnClickListener onClickPreview = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Points the shared currentParkingSpace at the user's own space before opening
            // SingleParkingSpace with is_preview set to true.
            App.currentParkingSpace = App.myParkingSpace;
            Intent intent = new Intent(MyParkingDashboardActivity.this, SingleParkingSpace.class);
            intent.putExtra("is_preview", true);
            startActivity(intent);
            overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        }
    };

    private View.OnClickListener onClickPublish = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation shows a toast for the first rule that fails, so a failed check needs no
            // further handling here.
            if (checkIfAllRequiredCompleted()) {
                publish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Utils.hideSoftKeyboard(this);
        // Refreshing in onResume instead of onCreate means that returning from a section editor
        // redraws the checks and status.
        updateUI();
    }

    private void updateUI() {
        ParkingSpace parkingSpace = App.myParkingSpace;
        // With no space loaded, every view keeps whatever state it had before.
        if (parkingSpace == null) return;

        // The old header is removed first, so repeated onResume calls replace the photo header
        // instead of stacking new ones.
        photosHeaderLayout.removeAllViews();
        PhotosHeaderView _photosHeaderView = new PhotosHeaderView(this);
        photosHeaderLayout.addView(_photosHeaderView);

        // Description
        if (!Utils.toString(parkingSpace.getSummary()).isEmpty()) {
            checkDescription.setImageResource(R.drawable.check_green);
        } else {
            checkDescription.setImageResource(R.drawable.uncheck_grey);
        }

        // Pricing
        if (MyParkingUtils.isAnyPriceBeenSet(parkingSpace)) {
            checkPricing.setImageResource(R.drawable.check_green);
        } else {
            checkPricing.setImageResource(R.drawable.uncheck_grey);
        }

        // Location
        if (parkingSpace.getLocation().size() == 2) {
            checkLocation.setImageResource(R.drawable.check_green);
        } else {
            checkLocation.setImageResource(R.drawable.uncheck_grey);
        }

        // Photos
        if (parkingSpace.getImages().size() > 0) {
            checkPhotos.setImageResource(R.drawable.check_green);
        } else {
            checkPhotos.setImageResource(R.drawable.uncheck_grey);
        }

        // Facilities
        if (parkingSpace.getFacilities().size() > 0) {
            checkFacilities.setImageResource(R.drawable.check_green);
        } else {
            checkFacilities.setImageResource(R.drawable.uncheck_grey);
        }

        // Status
        String status = Utils.toString(parkingSpace.getStatus());
        // The text is shown upper-cased, but every comparison below ignores case, so a status of
        // "published" still matches "PUBLISHED".
        statusName.setText(status.toUpperCase());

        int green = ContextCompat.getColor(this, R.color.status_green);
        int grey = ContextCompat.getColor(this, R.color.status_grey);
        int red = ContextCompat.getColor(this, R.color.red);
        // PUBLISHED shows green and UNPUBLISHED shows red, and both open StatusParkingActivity
        // when tapped. Any other status is grey and not linked.
        if (status.equalsIgnoreCase("PUBLISHED")) {
            statusName.setTextColor(green);
            statusView.setOnClickListener(onClickStatus);
        } else if (status.equalsIgnoreCase("UNPUBLISHED")) {
            statusName.setTextColor(red);
            statusView.setOnClickListener(onClickStatus);
        } else {
            statusName.setTextColor(grey);
            // Removes a listener that an earlier updateUI pass may have attached when the status
            // was different.
            statusView.setOnClickListener(null);
        }

        // Only INCOMPLETE swaps the status view for the Publish button. PENDING, for example,
        // keeps the grey status view and also shows the review label below.
        if (status.equalsIgnoreCase("INCOMPLETE")) {
            btnPublish.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.GONE);
        } else {
            btnPublish.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
        }

        // tv_label_center
        if (status.equalsIgnoreCase("PENDING")) {
            tvLabelCenter.setVisibility(View.VISIBLE);
            tvLabelCenter.setText(getString(R.string.your_space_is_under_review));
        } else {
            tvLabelCenter.setVisibility(View.GONE);
        }
    }

    /**
     * Runs three checks in order: summary, then at least one price, then street address. It
     * returns false at the first failure after showing a long toast on the application context.
     */
    private boolean checkIfAllRequiredCompleted() {
        ParkingSpace parkingSpace = App.myParkingSpace;

        if (parkingSpace.getSummary().isEmpty()) {
            Toast.makeText(App.getInstance(), "Summary can not be empty", Toast.LENGTH_LONG).show();
            return false;
        }

        // Check if at least one Price is provided
        double price_per_hour = ParkingSpacesAPI.getPricePerHour(parkingSpace);
        double price_per_day = ParkingSpacesAPI.getPricePerDay(parkingSpace);
        double price_per_week = ParkingSpacesAPI.getPricePerWeek(parkingSpace);
        double price_per_month = ParkingSpacesAPI.getPricePerMonth(parkingSpace);
        // The check passes if any one price is non-zero. For example, hour 0, day 15, week 0 and
        // month 0 passes, while all four at 0 fails.
        if (price_per_hour == 0 && price_per_day == 0 && price_per_week == 0 && price_per_month == 0) {
            Toast.makeText(App.getInstance(), "Please setup at least one price", Toast.LENGTH_LONG).show();
            return false;
        }

        if (parkingSpace.getStreetAddress().isEmpty()) {
            Toast.makeText(App.getInstance(), "Street address can not be empty", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Takes the id from the shared space and shows an indeterminate progress dialog that cannot be
     * cancelled. Each of the three callbacks dismisses that dialog first.
     */
    public void publish() {
        ParkingSpace parkingSpace = App.myParkingSpace;
        int parkingSpaceId = parkingSpace.getId();

        final ProgressDialog loadingDialog;
        loadingDialog = ProgressDialog.show(this, "Publishing", "Please wait...", true, false);

        ParkingSpacesAPI.postStatus(parkingSpaceId, "publish", new ParkingSpacesAPI.VolleyCallback5() {
            @Override
            public void onSuccess(String message) {
                loadingDialog.dismiss();
                // The message returned by the server is passed into the congratulations dialog.
                DialogUtil.openCongratsListingYourSpaceDialog(MyParkingDashboardActivity.this, message);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                loadingDialog.dismiss();
                // Falls back to this generic text only when no APIError is supplied. The text
                // shown to the user is also written to the Crashlytics log.
                String message = "Error on Obsaza Server";
                if (error != null) {
                    message = Utils.toString(error.getErrorMessage());
                }
                Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(message);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation in this activity passes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
