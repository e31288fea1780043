/*
 * Lets a signed-in user ask the server whether the current parking space is free for the check-in
 * and check-out times stored in the shared App.getCurrentCheckinCheckout(). onCreate resets those
 * times to the parking space defaults, builds the photo/prices view and two time buttons, and
 * shows both times in blue. Pressing check sends an unsigned-in user to sign-up. Otherwise, if
 * both times are set, it posts the booking JSON to CheckAvailabilityAPI behind a progress dialog.
 * Success opens CreateBookingActivity, while a server error shows a not-available dialog and
 * recolours the time labels. Leaving with back clears App.currentPack.
 */
package com.obsaza.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.CheckAvailabilityAPI;
import com.obsaza.core.CheckinCheckout;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.model.PriceCard;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.DateUtils;
import com.obsaza.util.DialogUtil;
import com.obsaza.util.Utils;
import com.obsaza.widget.CheckinButtonView;
import com.obsaza.widget.ParkingPhotoPricesView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Date;

public class CheckAvailabilityActivity extends FragmentActivity {

    private TextView mTitle;
    private ImageView mIvBack;

    private FrameLayout frameParkPhotoPricesView;
    private FrameLayout frameCheckin;
    private FrameLayout frameCheckout;
    private Button btnCheckAvailability;
    /**
     * Both buttons are created in updateUI only when a parking space is set. If there is none they
     * stay null, and the label updates skip them.
     */
    CheckinButtonView checkinButtonView;
    CheckinButtonView checkoutButtonView;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_availability);

        mTitle = findViewById(R.id.title);
        mIvBack = findViewById(R.id.iv_Back);

        this.frameParkPhotoPricesView = findViewById(R.id.frame_parking_photo_prices);
        this.frameCheckin = findViewById(R.id.frame_checkin);
        this.frameCheckout = findViewById(R.id.frame_checkout);
        this.btnCheckAvailability = findViewById(R.id.btn_CheckAvailability);

        mIvBack.setOnClickListener(onClickBack);
        btnCheckAvailability.setOnClickListener(onClickCheck);

        mTitle.setText(getString(R.string.btn_check_availability));

        // The defaults are applied before the views are built and before
        // setPreSelectedCheckoutData reads the times back, so the labels show the reset values.
        App.getCurrentCheckinCheckout().setDefaultBasedOnParkingSpace();
        updateUI();

        // This must run after updateUI. Before that the button views are still null, and the
        // labels would silently stay empty.
        setPreSelectedCheckoutData();
        AnalyticsUtils.trackScreenView(this, "Check Availability");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Clearing the shared pack on exit stops the selection from staying set for the next
        // screen that reads App.currentPack.
        App.currentPack = null;
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    private View.OnClickListener onClickShowAllSpecialDeals = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(CheckAvailabilityActivity.this, BookShowAllPacksActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        }
    };

    private View.OnClickListener onClickCheck = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a signed-in user, the sign-up screen opens and no availability request is
            // made.
            if (App.getCurrentUser() == null) {
                openSignupActivity();
            } else {
                ParkingSpace parkingSpace = App.currentParkingSpace;
                // When no parking space is set, the click does nothing at all.
                if (parkingSpace != null) {
                    CheckinCheckout checkinCheckout = App.getCurrentCheckinCheckout();
                    // Both times must be set; if either one is null, a short toast is shown and no
                    // request is sent.
                    if (checkinCheckout.getCheckIn() != null && checkinCheckout.getCheckOut() != null) {
                        postCheckAvailabilityAPI();
                    } else {
                        Toast.makeText(App.getInstance(), "Dates can not be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    private void updateUI() {
        ParkingSpace parkingSpace = App.currentParkingSpace;
        if (parkingSpace != null) {
            // Views are added to the frames rather than replacing their contents. Because updateUI
            // runs only from onCreate, each frame gets exactly one child.
            ParkingPhotoPricesView parkingPhotoPricesView =
                    new ParkingPhotoPricesView(this, getSupportFragmentManager(),
                            parkingSpace);
            frameParkPhotoPricesView.addView(parkingPhotoPricesView);

            checkinButtonView = new CheckinButtonView(this, getString(R.string.start_time), true);
            frameCheckin.addView(checkinButtonView);

            checkoutButtonView = new CheckinButtonView(this, getString(R.string.end_time), true);
            frameCheckout.addView(checkoutButtonView);

            btnCheckAvailability.setText(getString(R.string.btn_check_availability));
        }
    }

    private void setPreSelectedCheckoutData() {
        CheckinCheckout checkinCheckout = App.getCurrentCheckinCheckout();

        int blueColor = ContextCompat.getColor(CheckAvailabilityActivity.this, R.color.blue);
        updateCheckinLabelUI(checkinCheckout.getCheckIn(), blueColor);
        updateCheckoutLabelUI(checkinCheckout.getCheckOut(), blueColor);
    }

    private void updateCheckinLabelUI(Date date, int textColor) {

        // The pattern gives the day without a leading zero, the short month name in the device
        // locale, a four-digit year and 24-hour time.
        String stringDate = DateUtils.formatDateAsString(date, "d MMM yyyy, HH:mm");

        if (checkinButtonView != null) {
            checkinButtonView.updateTextViewDateTime(stringDate, textColor);
        }
    }

    public void updateCheckoutLabelUI(Date date, int textColor) {

        String stringDate = DateUtils.formatDateAsString(date, "d MMM yyyy, HH:mm");
        if (checkoutButtonView != null) {
            checkoutButtonView.updateTextViewDateTime(stringDate, textColor);
        }
    }

    private void startProgress() {
        // The dialog is not cancelable, so the user cannot start a second check while one is
        // pending.
        loadingDialog = ProgressDialog.show(this, "Checking", "Please wait...", true, false);
    }

    private void finishProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void openSignupActivity() {
        Intent intent = new Intent(CheckAvailabilityActivity.this, SignUpActivity.class);
        intent.putExtra("isFromProfile", false);
        startActivity(intent);
        overridePendingTransition(R.anim.switch_activity_up_in, R.anim.switch_activity_up_out);
    }

    private void postCheckAvailabilityAPI() {
        CheckinCheckout checkinCheckout = App.getCurrentCheckinCheckout();
        // The body has the shape {"booking": <check-in/check-out JSON>}, with the time data nested
        // under the "booking" key.
        JsonObject innerJson = checkinCheckout.getCheckInCheckoutDataJSON();

        JsonObject parkingJSON = new JsonObject();
        parkingJSON.add("booking", innerJson);

        // The parking space is dereferenced without a check here, which relies on onClickCheck
        // having confirmed it is non-null just before.
        int spaceId = App.currentParkingSpace.getId();

        startProgress();
        CheckAvailabilityAPI.postData(spaceId, parkingJSON, new CheckAvailabilityAPI.VolleyCallback() {
            @Override
            public void onSuccess(PriceCard priceCard) {
                // The dialog is closed before the analytics event (with an empty bundle) and the
                // navigation. This activity stays on the back stack under CreateBookingActivity.
                finishProgress();
                Log.d("Obsaza", "CheckAvailabilityAPI Success :)");
                AnalyticsUtils.trackEvent("check_availability", new Bundle());
                goCreateBookingActivity();
            }

            @Override
            public void onFailure() {
                finishProgress();
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError apiError) {
                finishProgress();
                // This default is used when no APIError was parsed. Otherwise the server's
                // message, converted by Utils.toString, is shown in the not-available dialog.
                String errorMessage = "Error on Obsaza Server";
                if (apiError != null) {
                    errorMessage = Utils.toString(apiError.getErrorMessage());
                }
                DialogUtil.openParkingNotAvailableDialog(CheckAvailabilityActivity.this, errorMessage);

                // Colours are resolved from the application context. The check-in label turns red
                // and the check-out label light grey, and both keep showing the times that were
                // rejected.
                int redColor = ContextCompat.getColor(App.getInstance(), R.color.red_notification);
                int greyColor = ContextCompat.getColor(App.getInstance(), R.color.grey_text_light_very);

                updateCheckinLabelUI(App.getCurrentCheckinCheckout().getCheckIn(), redColor);
                updateCheckoutLabelUI(App.getCurrentCheckinCheckout().getCheckOut(), greyColor);
            }
        });
    }

    private void goCreateBookingActivity() {
        Intent intent = new Intent(CheckAvailabilityActivity.this, CreateBookingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
