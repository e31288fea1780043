/*
 * Shows the current user's phone number and lets them either submit a phone verification code or
 * ask for a new one. Both click handlers read the user id from App.getCurrentUser() at click time,
 * show a progress dialog that cannot be cancelled, and call a UserAPI method with a
 * VolleyCallback2 whose three branches each dismiss that dialog. A successful verification marks
 * the cached user as phone-verified, persists it through SaveLocal and closes the screen. Failures
 * show a toast, and server errors are also written to the Crashlytics log.
 */
package com.obsaza.activity.parkingspace;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.UserAPI;
import com.obsaza.model.APIError;
import com.obsaza.util.SaveLocal;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ConfirmationCodeActivity extends FragmentActivity {

    private TextView mMobileNumber;
    private TextView mResendCode;
    private EditText etCode;
    private RelativeLayout btnConfirm;
    private ImageView mIvBack;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_confirmation_code);

        mIvBack = findViewById(R.id.iv_Back);
        mMobileNumber = findViewById(R.id.tv_mobile_number);
        mResendCode = findViewById(R.id.tv_resend);

        etCode = findViewById(R.id.et_code);
        btnConfirm = findViewById(R.id.btn_Confirm);


        mIvBack.setOnClickListener(onClickBack);
        mResendCode.setOnClickListener(onClickResendCode);
        btnConfirm.setOnClickListener(onClickConfirm);

        // Runs after the views are looked up because it writes into mMobileNumber; the number is
        // read only once here and is not refreshed while the screen stays open.
        updateUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed() so the closing activity slides out to the right; the
        // back arrow also routes through this method, so both exits animate the same way.
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener onClickResendCode = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int user_id = App.getCurrentUser().getUser().getId();

            // The last two arguments make the dialog indeterminate and not cancelable, so the user
            // cannot close it with Back; every callback branch below must dismiss it or it stays
            // on screen.
            final ProgressDialog loadingDialog = ProgressDialog.show (ConfirmationCodeActivity.this, "Loading", "Please wait...", true, false);


            //callback

            UserAPI.VolleyCallback2 callback = new UserAPI.VolleyCallback2() {

                @Override
                public void onSuccess(final boolean result) {

                    // A successful resend only removes the dialog, leaving the user on this screen
                    // to type the new code.
                    Log.d("Obsaza", "Success :)");
                    loadingDialog.dismiss();

                }

                @Override
                public void onFailure() {
                    loadingDialog.dismiss();
                    // Uses the application context rather than the activity, so the toast can
                    // still be shown if the activity is finishing.
                    Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(APIError error) {
                    loadingDialog.dismiss();
                    String msg;
                    // Falls back to a fixed message when the callback gives no error object.
                    if (error != null) {
                        msg = Utils.toString(error.getErrorMessage());
                    }else {
                        msg = "Error on Obsaza Server";
                    }
                    Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show();
                    // Adds the message to the Crashlytics log, which is attached to later crash
                    // reports rather than being reported on its own.
                    FirebaseCrashlytics.getInstance().log(msg);
                }
            };

            //API endpoint

            UserAPI.resendPhoneCode(user_id, callback);


        }
    };


    private View.OnClickListener onClickConfirm = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Hides the keyboard before the modal dialog appears over the form.
            Utils.hideSoftKeyboard(ConfirmationCodeActivity.this);

            //Make request
            //construct verification code json object
            JsonObject data = new JsonObject();
            // The code is trimmed and sent under the key phone_verification_code; there is no
            // client-side check, so an empty field is sent as an empty string and left to the
            // server.
            data.addProperty("phone_verification_code", etCode.getText().toString().trim());

            int user_id = App.getCurrentUser().getUser().getId();

            final ProgressDialog loadingDialog = ProgressDialog.show(ConfirmationCodeActivity.this, "Loading", "Please wait...", true, false);


            UserAPI.VolleyCallback2 callback = new UserAPI.VolleyCallback2() {

                @Override
                public void onSuccess(final boolean result) {

                    Log.d("Obsaza", "Success :)");
                    loadingDialog.dismiss();
                    // The in-memory flag is set before saveUserObject so that the persisted copy
                    // also records the verified phone and the state survives a restart.
                    App.getCurrentUser().getUser().setPhoneVerified(true);
                    SaveLocal.saveUserObject(App.currentUser);

                    // Closes the screen without the custom slide animation that the back path
                    // uses.
                    finish();
                }

                @Override
                public void onFailure() {
                    loadingDialog.dismiss();
                    Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(APIError error) {
                    loadingDialog.dismiss();
                    String msg;
                    if (error != null) {
                        msg = Utils.toString(error.getErrorMessage());
                    } else {
                        msg = "Error on Obsaza Server";
                    }

                    Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show();
                    FirebaseCrashlytics.getInstance().log(msg);
                }
            };

            //API endpoint

            UserAPI.verifyPhoneNumber(user_id, data, callback);

        }
    };

    private void updateUI() {
        String phone_no = Utils.toString(App.getCurrentUser().getUser().getPhoneNumber());

        mMobileNumber.setText(phone_no);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that ViewPump interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
