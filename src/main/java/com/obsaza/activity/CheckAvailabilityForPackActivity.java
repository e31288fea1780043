/*
 * Shows the selected pack for the selected parking space and lets a signed-in user check whether
 * it can be booked. onCreate first applies the pack's defaults to the shared CheckinCheckout held
 * by App. It then fills in the pack details, adds the start date and time view, and writes the
 * check-in date into that view. The main button either sends an anonymous user to sign-up or posts
 * the check-in and check-out data to CheckAvailabilityAPI behind a modal progress dialog. Success
 * opens CreateBookingActivity, while an error shows the server's message and turns the start label
 * red; leaving by back clears App.currentPack.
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
import com.obsaza.model.Package;
import com.obsaza.model.ParkingSpace;
import com.obsaza.model.PriceCard;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.DateUtils;
import com.obsaza.util.DialogUtil;
import com.obsaza.util.Utils;
import com.obsaza.widget.CheckinForPackButtonView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Date;

public class CheckAvailabilityForPackActivity extends FragmentActivity {
    private TextView mTitle;
    private ImageView mIvBack;
    private TextView title;
    private TextView desc;
    private TextView valid;
    private TextView duration;
    private FrameLayout frameCheckin;
    private Button btnCheckAvailability;
    private ProgressDialog loadingDialog;

    /**
     * Created only in updateUI when both a parking space and a pack are set, and stays null
     * otherwise, which is why updateCheckinLabelUI checks it before writing.
     */
    CheckinForPackButtonView checkinButtonView;

    // ---------------------------------------------------------------------------------------------
    //
    // onCreate
    //
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_availability_for_pack);

        mTitle = findViewById(R.id.title);
        mIvBack = findViewById(R.id.iv_Back);
        title = findViewById(R.id.tv_pack_title);
        desc = findViewById(R.id.tv_pack_desc);
        valid = findViewById(R.id.tv_valid);
        duration = findViewById(R.id.tv_pack_time);
        frameCheckin = findViewById(R.id.frame_checkin);
        btnCheckAvailability = findViewById(R.id.btn_CheckAvailability);

        mIvBack.setOnClickListener(onClickBack);
        btnCheckAvailability.setOnClickListener(onClickCheck);

        mTitle.setText(getString(R.string.book_space));

        // Defaults are applied before updateUI and setPreSelectedCheckoutData, so the check-in
        // date they read from the shared CheckinCheckout already reflects this pack.
        Package currentPackage = App.currentPack;
        if (currentPackage != null) {
            CheckinCheckout currentCheckinCheckout = App.getCurrentCheckinCheckout();
            currentCheckinCheckout.setDefaultBasedOnPackage(currentPackage);
        }

        // updateUI must run first because it creates checkinButtonView, which
        // setPreSelectedCheckoutData writes into; in the reverse order the label update would
        // silently be skipped.
        updateUI();
        setPreSelectedCheckoutData();

        AnalyticsUtils.trackScreenView(this, "Check Availability");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the selected pack after the normal back handling; the on-screen back arrow also
        // routes here, so both ways out drop it.
        App.currentPack = null;

        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    private void setPreSelectedCheckoutData() {
        CheckinCheckout cc = App.getCurrentCheckinCheckout();
        int color = ContextCompat.getColor(this, R.color.blue);
        // The pre-selected check-in is drawn in blue; an availability error later redraws the same
        // label in red.
        updateCheckinLabelUI(cc.getCheckIn(), color);
    }

    private void updateUI() {

        ParkingSpace parkingSpace = App.currentParkingSpace;
        Package pack = App.currentPack;

        // If either value is missing, the layout keeps its static content, no start date view is
        // added, and the button keeps its default text.
        if (parkingSpace != null && pack != null) {
            String titleStr = pack.getName();
            title.setText(titleStr);

            String descStr = pack.getDescription();
            desc.setText(descStr);

            String validStr = Utils.toString(pack.getValidity());
            valid.setText(validStr);

            String durationStr = Utils.toString(pack.getDurationDisplay());
            duration.setText(durationStr);

            // The view is built in code and placed inside frameCheckin, labelled with the start
            // date and start time strings.
            checkinButtonView = new CheckinForPackButtonView(this, getString(R.string.start_date), getString(R.string.start_time), true);
            frameCheckin.addView(checkinButtonView);

            String priceStr = Utils.toString(pack.getChargeAmountDisplay());
            // The button label joins the select-deal text and the pack's display price with a
            // single space.
            btnCheckAvailability.setText(getString(R.string.select_deal) + " " + priceStr);
        }
    }

    private void updateCheckinLabelUI(Date date, int color) {
        // The date uses the day without a leading zero, the short month name and a four-digit
        // year; the time uses a 24-hour clock with two-digit minutes.
        String dateStr = DateUtils.formatDateAsString(date, "d MMM yyyy");
        String time = DateUtils.formatDateAsString(date, "HH:mm");

        if (checkinButtonView != null) {
            checkinButtonView.updateTextViewDay(dateStr, color);
            checkinButtonView.updateTextViewTime(time, color);
        }
    }

    public void updateCheckoutLabelUI(Date date, int color) {
        String dateStr = DateUtils.formatDateAsString(date, "d MMM yyyy");
        String time = DateUtils.formatDateAsString(date, "HH:mm");
    }

    // ---------------------------------------------------------------------------------------------
    //
    // progress dialog
    //
    // ---------------------------------------------------------------------------------------------

    private void startProgress() {
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it; each of
        // the three API callbacks below dismisses it instead.
        loadingDialog = ProgressDialog.show(this, "Checking", "Please wait...", true, false);
    }

    private void finishProgress() {
        // Guards against a call made before startProgress has ever created the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    // ---------------------------------------------------------------------------------------------
    //
    // onClick
    //
    // ---------------------------------------------------------------------------------------------

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Goes through onBackPressed rather than finish, so App.currentPack is cleared and the
            // right-slide animation plays.
            onBackPressed();
        }
    };

    private View.OnClickListener onClickShowAllSpecialDeals = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(CheckAvailabilityForPackActivity.this, BookShowAllPacksActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        }
    };

    private View.OnClickListener onClickCheck = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Anonymous users are sent to sign-up, and the availability check is not started for
            // them on this tap.
            if (App.getCurrentUser() == null) {
                openSignupActivity();
            } else {

                ParkingSpace currentParkingSpace = App.currentParkingSpace;

                // With no parking space selected, the tap does nothing.
                if (currentParkingSpace != null) {

                    CheckinCheckout cc = App.getCurrentCheckinCheckout();
                    // Both ends of the stay are required, although this screen only shows the
                    // start; the check-out must already be set in the shared CheckinCheckout.
                    if (cc.getCheckIn() == null || cc.getCheckOut() == null) {
                        Toast.makeText(App.getInstance(), "Dates can not be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        postCheckAvailabilityAPI();
                    }
                }
            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    //
    // openSignupActivity
    //
    // ---------------------------------------------------------------------------------------------

    private void openSignupActivity() {
        Intent signUpIntent = new Intent(this, SignUpActivity.class);
        signUpIntent.putExtra("isFromProfile", false);
        startActivity(signUpIntent);
        overridePendingTransition(R.anim.switch_activity_up_in, R.anim.switch_activity_up_out);
    }

    // ---------------------------------------------------------------------------------------------
    //
    // postCheckAvailability
    //
    // ---------------------------------------------------------------------------------------------

    private void postCheckAvailabilityAPI() {
        // The request body wraps the shared check-in and check-out JSON under a booking key and is
        // sent for the selected parking space's id.
        JsonObject checkInCheckoutDataJSON = App.getCurrentCheckinCheckout().getCheckInCheckoutDataJSON();

        final JsonObject jsonObject = new JsonObject();
        jsonObject.add("booking", checkInCheckoutDataJSON);

        // Relies on App.currentParkingSpace being non-null, which onClickCheck verifies before
        // calling this method.
        int currentParkingSpaceId = App.currentParkingSpace.getId();

        startProgress();
        CheckAvailabilityAPI.postData(currentParkingSpaceId, jsonObject, new CheckAvailabilityAPI.VolleyCallback() {
            @Override
            public void onSuccess(PriceCard result) {
                finishProgress();

                Log.d("Obsaza", "CheckAvailabilityAPI Success :)");
                // Success only moves on to the next screen; the returned PriceCard is not passed
                // along.
                goCreateBookingActivity();
            }

            @Override
            public void onFailure() {
                finishProgress();
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                finishProgress();

                // Falls back to a generic message when the server returned no error object.
                String errorMessage = error != null ? Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                DialogUtil.openParkingNotAvailableDialog(CheckAvailabilityForPackActivity.this, errorMessage);

                int color = ContextCompat.getColor(App.getInstance(), R.color.red_notification);
                int colorPlaceholder = ContextCompat.getColor(App.getInstance(), R.color.grey_text_light_very);

                CheckinCheckout cc = App.getCurrentCheckinCheckout();
                // Redraws the start date and time in the notification red to mark the slot that is
                // not available.
                updateCheckinLabelUI(cc.getCheckIn(), color);
            }
        });
    }

    private void goCreateBookingActivity() {
        Intent createBookingIntent = new Intent(this, CreateBookingActivity.class);
        startActivity(createBookingIntent);
        overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so the views this activity inflates pass through
        // ViewPump's inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
