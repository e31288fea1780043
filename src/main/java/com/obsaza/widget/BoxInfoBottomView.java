/*
 * Shows a bottom info box for one parking space: on construction it records an impression event,
 * embeds a photo and price view, and wires its buttons. In park-now mode, when the space also
 * supports parking now, only the blue button shows; it opens the QR code flow if the space has a
 * garage id and CheckAvailabilityActivity otherwise. In every other case the blue button, labelled
 * book now or request to book, reloads the space from the server behind a loading dialog, then
 * opens the packages screen or the availability screen by pricing type, while the more-info button
 * opens SingleParkingSpace. App.currentParkingSpace is set to the space before each navigation
 * except the QR code flow.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.BookShowAllPacksActivity;
import com.obsaza.activity.CheckAvailabilityActivity;
import com.obsaza.activity.SingleParkingSpace;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.IntentUtils;
import com.obsaza.util.Utils;

public class BoxInfoBottomView extends LinearLayout {

    Activity mActivity;
    FragmentManager mFragmentManager;
    ParkingSpace mParkingSpace;
    /**
     * True when the box was opened for immediate parking; updateUI combines it with the space's
     * own park-now flag.
     */
    boolean mIsParkNowMode;

    private View rootView;

    private FrameLayout frameParkingPhotoPricesView;
    private LinearLayout boxMoreInfo;
    private LinearLayout boxBtnBlue;
    private TextView boxBookLabel;
    private ProgressDialog loadingDialog;

    /**
     * The click listener fields are initialized before this body runs, so they already exist when
     * init and updateUI attach them.
     */
    public BoxInfoBottomView(Activity mActivity, FragmentManager fragmentManager, ParkingSpace parkingSpace, boolean isParkNow) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mFragmentManager = fragmentManager;
        this.mParkingSpace = parkingSpace;
        this.mIsParkNowMode = isParkNow;

        init(mActivity);
    }

    private void init(final Context context) {
        rootView = inflate(context, R.layout.layout_box_info_bottom, this);

        frameParkingPhotoPricesView = (FrameLayout) findViewById(R.id.frame_parking_photo_prices);
        boxMoreInfo = (LinearLayout) findViewById(R.id.btn_MoreInfo);
        boxBtnBlue = (LinearLayout) findViewById(R.id.btn_Blue);
        boxBookLabel = (TextView) findViewById(R.id.tv_BookLabel);

        updateUI();
    }

    /**
     * From XML mParkingSpace is null, so updateUI sets nothing up, tracks nothing and attaches no
     * listeners.
     */
    public BoxInfoBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void updateUI() {
        if (mParkingSpace != null) {
            // Track impression on parking space
            Bundle bundle = new Bundle();
            bundle.putString("parking_space_id", String.valueOf(mParkingSpace.getId()));
            AnalyticsUtils.trackEvent("parking_space_impression", bundle);

            // Setup photos and prices view
            frameParkingPhotoPricesView.removeAllViews();
            // Built fresh and added to a just-cleared frame, so the frame holds a single photo and
            // price view.
            ParkingPhotoPricesView parkingPhotoPricesView = new ParkingPhotoPricesView(mActivity, mFragmentManager, mParkingSpace);
            frameParkingPhotoPricesView.addView(parkingPhotoPricesView);

            // Show Buttons
            if (mParkingSpace.isParkNow() & mIsParkNowMode) {
                // Reached only when the space supports parking now and the box was opened in
                // park-now mode; more-info is hidden and its listener removed.
                boxBtnBlue.setVisibility(VISIBLE);
                boxMoreInfo.setVisibility(GONE);

                // Text
                String buttonCheckAvail = mActivity.getString(R.string.park_now);
                boxBookLabel.setText(buttonCheckAvail);

                // Click
                boxBtnBlue.setOnClickListener(onClickParkNow);
                boxMoreInfo.setOnClickListener(null);
            } else { // Show Request to Book
                boxBtnBlue.setVisibility(VISIBLE);
                boxMoreInfo.setVisibility(VISIBLE);

                // Text
                StringBuilder requestToBook = new StringBuilder();
                // Instant booking changes only the label; the click path is the same either way.
                if (mParkingSpace.getInstantBooking()) {
                    requestToBook.append(mActivity.getString(R.string.btn_book_now));
                } else {
                    requestToBook.append(mActivity.getString(R.string.request_to_book));
                }
                boxBookLabel.setText(requestToBook);

                // Click
                boxBtnBlue.setOnClickListener(onClickBook);
                boxMoreInfo.setOnClickListener(onClickMoreInfo);
            }

        }
    }

    private View.OnClickListener onClickMoreInfo = new OnClickListener() {
        @Override
        public void onClick(View view) {
            goToSingleParkingSpace();
        }
    };

    private View.OnClickListener onClickParkNow = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Go To Park Now Generate QR Code activity
            if (mParkingSpace.getGarageId() != null) {
                // A garage id selects the QR code route; without one the availability screen
                // opens.
                openGenerateQRCode();
            } else {
                goToCheckAvail();
            }
        }
    };

    private View.OnClickListener onClickBook = new OnClickListener() {
        @Override
        public void onClick(View view) {
            onClickBook();
        }
    };

    private void goToSingleParkingSpace() {
        // The detail screen gets both the shared current space and its id, with is_preview false.
        App.currentParkingSpace = mParkingSpace;
        Intent intent = new Intent(mActivity, SingleParkingSpace.class);
        intent.putExtra("parking_id", mParkingSpace.getId());
        intent.putExtra("is_preview", false);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }

    private void goToCheckAvail() {
        App.currentParkingSpace = mParkingSpace;
        Intent intent = new Intent(mActivity, CheckAvailabilityActivity.class);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }

    private void goToSpecialDeals() {
        Intent intent = new Intent(mActivity, BookShowAllPacksActivity.class);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }

    private void openGenerateQRCode() {
        IntentUtils.openParkNowQRCode(mActivity);
    }

    /**
     * Booking always reloads the space first rather than using the copy this box was built with.
     */
    private void onClickBook() {
        // Get The latest data of current parking space
        getParkingData(mParkingSpace.getId());
    }

    private void startLoading(){
        // Indeterminate and not cancelable, so only finishLoading closes it, and every callback of
        // getParkingData calls it. Each call replaces loadingDialog, so finishLoading closes only
        // the latest one.
        loadingDialog = ProgressDialog.show(mActivity, "Loading", "Please wait...", true, false);
    }

    private void finishLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void getParkingData(int parkingId) {
        startLoading();

        ParkingSpacesAPI.getParkingId(parkingId, new ParkingSpacesAPI.VolleyCallback2() {
            @Override
            public void onSuccess(ParkingSpace parkingSpace) {
                finishLoading();

                // The reloaded copy replaces both the shared current space and this box's own
                // before the next screen is chosen, so that screen and later clicks see the fresh
                // data.
                App.currentParkingSpace = parkingSpace;
                mParkingSpace = parkingSpace;
                String pricingType = Utils.toString(mParkingSpace.getPricing_type());

                // A pricing type of "packages", in any case, goes to the packages screen; any
                // other value, including null turned into "", goes to availability.
                if (pricingType.equalsIgnoreCase("packages")) {
                    goToSpecialDeals();
                } else {
                    goToCheckAvail();
                }
            }

            @Override
            public void onFailure() {
                finishLoading();
                Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError response) {
                finishLoading();
                // A null error response falls back to a generic message; the message is shown and
                // also added to the Crashlytics log.
                String errorMessage = (response != null) ? Utils.toString(response.getErrorMessage()) : "Error on Obsaza Server";
                Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMessage);
            }
        });
    }
}
