/*
 * Registration form. The register button validates the five fields, hides the keyboard and posts a
 * JSON sign-up body, with a nested device object, through SignUpAPI. A progress dialog that cannot
 * be cancelled covers the wait, and each of the three callbacks dismisses it. On success the
 * returned user becomes App.currentUser and is saved locally. The screen then either finishes or,
 * when opened with the isFromProfile extra true, hands off through IntentUtils. Failures and
 * errors show long toasts, and errors are also logged to Crashlytics.
 */
package com.obsaza.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.SignUpAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.User;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.IntentUtils;
import com.obsaza.util.SaveLocal;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class RegisterActivity extends AppCompatActivity {

    private ImageView mIvBack;
    private EditText firstName, lastName, email, password, confirmPassword;
    private TextView tvBottomText;
    private Button btnRegister;

    private boolean isLoginInFromProfile = false;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        getWindow().setBackgroundDrawableResource(R.drawable.welcome_bg);

        mIvBack = findViewById(R.id.iv_Back);
        firstName = findViewById(R.id.et_FirstName);
        lastName = findViewById(R.id.et_LastName);
        email = findViewById(R.id.et_Email);
        password = findViewById(R.id.et_Password);
        confirmPassword = findViewById(R.id.et_ConfirmPassword);
        btnRegister = findViewById(R.id.btn_Register);

        // Bottom title setup
        tvBottomText = findViewById(R.id.tv_bottom_text);
        // LinkMovementMethod makes link spans in the bottom text respond to taps. Without it,
        // links would render but not open.
        tvBottomText.setMovementMethod(LinkMovementMethod.getInstance());

        mIvBack.setOnClickListener(onClickBackButton);
        btnRegister.setOnClickListener(onClickRegister);

        //get bundle
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // getBoolean gives false when the key is absent, so only an explicit true extra
            // selects the profile path after a successful sign-up.
            isLoginInFromProfile = bundle.getBoolean("isFromProfile");
        }

        AnalyticsUtils.trackScreenView(this, "Register");
    }

    private View.OnClickListener onClickBackButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener onClickRegister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // performSignup runs only after checkForm passes, so it can assume every field is
            // filled and both passwords match.
            if(checkForm()) {
                Utils.hideSoftKeyboard(RegisterActivity.this);
                performSignup();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    private boolean checkForm(){
        // Names and email are trimmed but passwords are not. A password of only spaces passes the
        // empty check, and passwords are compared character for character, so "abc " and "abc" do
        // not match.
        String fname = firstName.getText().toString().trim();
        String lname = lastName.getText().toString().trim();
        String mEmail = email.getText().toString().trim();
        String mPassword = password.getText().toString();
        String mConPassword = confirmPassword.getText().toString();

        // The empty check runs first, so two blank password fields report missing fields rather
        // than a mismatch.
        if(fname.isEmpty() || lname.isEmpty() || mEmail.isEmpty() || mPassword.isEmpty() || mConPassword.isEmpty() ){
            Toast.makeText(App.getInstance(), "All fields are required. Please complete.", Toast.LENGTH_LONG).show();
            return false;
        }
        else if(!mPassword.equals(mConPassword)){
            Toast.makeText(App.getInstance(), "Confirmed password doesn't match", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void performSignup(){
        // Get data
        String fname = firstName.getText().toString().trim();
        String lname = lastName.getText().toString().trim();
        String mEmail = email.getText().toString().trim();
        String mPassword = password.getText().toString();

        // Set up data param
        JsonObject json = new JsonObject();
        json.addProperty("forename", fname);
        json.addProperty("surname", lname);
        json.addProperty("email", mEmail);
        json.addProperty("password", mPassword);
        // The confirmation reuses the password field because checkForm has already shown that both
        // fields are equal.
        json.addProperty("password_confirmation", mPassword);
        // The region comes from the saved region object, so a region must have been stored before
        // the user can register.
        json.addProperty("region_id", SaveLocal.getRegionObject().getId());

        // Set up device information
        JsonObject deviceInfo = new JsonObject();
        deviceInfo.addProperty("device_os_cd", 0);
        deviceInfo.addProperty("device_os_version", Build.VERSION.RELEASE);
        deviceInfo.addProperty("device_unique_id", Utils.getDeviceId(RegisterActivity.this));
        deviceInfo.addProperty("obsaza_app_version", App.getAppVersion());
        deviceInfo.addProperty("registration_token", Utils.getRefreshedToken());

        // Put device information in device object
        json.add("device", deviceInfo);

        // Show loading dialog
        loadingDialog = ProgressDialog.show(this, "Registering", "Please wait...", true, false);

        // The dialog shown just above is indeterminate and cannot be cancelled. The user is held
        // on it until onSuccess, onFailure or onError dismisses it.
        SignUpAPI.postData(json, new SignUpAPI.VolleyCallback() {
            @Override
            public void onSuccess(User currentUser) {
                Log.d("Obsaza", "Success :)");

                // Dismiss loading dialog
                loadingDialog.dismiss();

                // The user is set in memory and also persisted, so later reads of the current user
                // see the new account.
                App.currentUser = currentUser;
                SaveLocal.saveUserObject(App.currentUser);

                // When opened from the profile, IntentUtils is called with -1 as its fragment
                // parameter. Otherwise a plain finish returns to the previous screen.
                if(isLoginInFromProfile){
                    IntentUtils.finishAndRefreshMainInFragmentParam(RegisterActivity.this, -1);
                }
                else{
                    finish();
                }
            }

            @Override
            public void onFailure() {
                // Dismiss loading dialog
                loadingDialog.dismiss();

                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                // Dismiss loading dialog
                loadingDialog.dismiss();

                // Only a null error object triggers the fixed text. Otherwise the message goes
                // through Utils.toString before being shown and logged.
                String errorMessage = (error != null) ? Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();

                FirebaseCrashlytics.getInstance().log(errorMessage);
            }
        });
    }

    /**
     * The sign-up reply can arrive after the screen is gone (a rotation, for one); its dialog goes
     * with the screen, so the reply's dismiss finds it already closed.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null) loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped with ViewPump so this screen's inflated views pass through the
        // app's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
