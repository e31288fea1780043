/*
 * Collects a mobile number through a country-code picker and sends it to the user's account,
 * together with their current forename and surname. On success it stores the returned user and
 * moves on to ConfirmationCodeActivity. onCreate presets the picker from the saved region's slug.
 * Verify does nothing while the number field is blank, and the update shows a blocking progress
 * dialog that each callback dismisses.
 */
package com.obsaza.activity.parkingspace;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.UserAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.User;
import com.obsaza.util.SaveLocal;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class PhoneValidationActivity extends FragmentActivity {
    private TextView mCancel;
    private CountryCodePicker ccp;
    private EditText etMobileNumber;
    private TextView tvBottomText;
    private RelativeLayout btnVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_phone_validation);
        mCancel = findViewById(R.id.cancel);
        ccp = findViewById(R.id.ccp);
        etMobileNumber = findViewById(R.id.et_mobile_number);
        tvBottomText = findViewById(R.id.tv_bottom_text);
        btnVerify = findViewById(R.id.btn_Verify);

        // Lets links inside the bottom text respond to taps.
        tvBottomText.setMovementMethod(LinkMovementMethod.getInstance());

        mCancel.setOnClickListener(onClickBack);
        btnVerify.setOnClickListener(onClickVerify);

        // The region's slug is used as the picker's country name code, so the dial code starts out
        // matching the saved region.
        String slug = SaveLocal.getRegionObject().getSlug();
        ccp.setCountryForNameCode(slug);
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        // Runs the normal back handling first, then swaps in the right-side exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }


    private View.OnClickListener onClickVerify = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The input is trimmed before the check, so a field holding only spaces is ignored
            // silently with no message.
            if (!etMobileNumber.getText().toString().trim().isEmpty())
                performUpdate();
        }
    };

    private void performUpdate() {
        String firstName = App.getCurrentUser().getUser().getForename();
        String lastName = App.getCurrentUser().getUser().getSurname();
        // Joins "+", the picker's dial code and the trimmed input with no separator. For example,
        // code 44 and " 123456 " become "+44123456". A leading zero typed by the user is kept.
        String phoneNumber = "+" + ccp.getSelectedCountryCode() + etMobileNumber.getText().toString().trim();

        JsonObject jsonBody = new JsonObject();
        // The name fields are sent again unchanged, taken from the current user.
        jsonBody.addProperty("forename", firstName);
        jsonBody.addProperty("surname", lastName);
        jsonBody.addProperty("phone_number", phoneNumber);

        int id = App.getCurrentUser().getUser().getId();
        final ProgressDialog loadingDialog;
        loadingDialog = ProgressDialog.show(this, "Loading", "Please wait...", true, false);

        UserAPI.updateUserData(id, jsonBody, new UserAPI.VolleyCallback() {
            @Override
            public void onSuccess(User user) {
                Log.d("Obsaza", "Success :)");
                loadingDialog.dismiss();
                // Updates both the in-memory user and the saved copy, so later screens see the new
                // phone number.
                App.currentUser = user;
                SaveLocal.saveUserObject(App.currentUser);
                // Only a successful update moves on to code entry. Failure and error stay on this
                // screen with a toast.
                goToConfirmationCodeScreen();
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                loadingDialog.dismiss();
                // Used only when no APIError arrives; otherwise the error's own message is shown
                // and logged to Crashlytics.
                String message = "Error on Obsaza Server";
                if (error != null) {
                    message = Utils.toString(error.getErrorMessage());
                }
                Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(message);
            }
        });
    }

    private void goToConfirmationCodeScreen() {
        Intent intent = new Intent(PhoneValidationActivity.this, ConfirmationCodeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        // Finishes this screen, so going back from the confirmation screen does not return to
        // number entry.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation here passes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
