/*
 * Email sign-in screen that also forwards to the Facebook, Google, registration and password-reset
 * screens. onCreate wires each button to its listener and reads the isFromProfile extra into
 * isLoginInFromProfile. That flag is passed on to the register, Facebook and Google screens, and
 * it decides how a successful login closes this screen. performLoginSignin sends the typed email
 * and password, plus a device block, through SignInAPI.signIn. Its callback stores the returned
 * user in App.currentUser and in SaveLocal before leaving. A blocking progress dialog covers the
 * request, and each callback outcome dismisses it.
 */
package com.obsaza.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.SignInAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.User;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.IntentUtils;
import com.obsaza.util.SaveLocal;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SignUpActivity extends Activity {

    private ImageView mIvClose;
    private TextView forgotPwd;
    private LinearLayout btnLoginWithFacebook;
    private LinearLayout btnLoginWithGoogle;
    private TextView signUp;
    private Button btnLogin;
    private EditText email;
    private EditText password;
    /**
     * False unless the launching intent carries isFromProfile as true; it is assigned only in
     * onCreate.
     */
    private boolean isLoginInFromProfile;

    /**
     * The close icon reuses onBackPressed, so it gets the same slide-down transition as the system
     * back key.
     */
    private View.OnClickListener onClickClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    /**
     * Opens password reset on top of this screen without finishing it, so back from that screen
     * returns here; isFromProfile is not forwarded on this path.
     */
    private View.OnClickListener onClickForgotPwd = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = new Intent(SignUpActivity.this, ForgotPasswordActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        }
    };

    /**
     * Clears App.currentUser before handing over to the Facebook screen; the Google listener below
     * does the same.
     */
    private View.OnClickListener onClickLoginWithFacebook = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            App.currentUser = null;
            goToSignUpFacebook();
        }
    };

    private View.OnClickListener onClickLoginWithGoogle = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            App.currentUser = null;
            goToSignUpGoogle();
        }
    };

    /**
     * Swaps this screen for registration: isFromProfile is forwarded and this activity finishes,
     * so back from registration does not come back to this form.
     */
    private View.OnClickListener onClickSignUp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = new Intent(SignUpActivity.this, RegisterActivity.class);
            i.putExtra("isFromProfile", isLoginInFromProfile);
            startActivity(i);
            overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
            finish();
        }
    };

    /**
     * Hides the soft keyboard, then starts the email login; no field is checked here, so empty
     * strings are sent as they are.
     */
    private View.OnClickListener onClickLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.hideSoftKeyboard(SignUpActivity.this);
            performLoginSignin();
        }
    };

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to the views this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup_as_dialog);

        // The dialog-styled layout is stretched to fill the whole window, and the window
        // background is replaced with the welcome drawable.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(R.drawable.welcome_bg);

        mIvClose = (ImageView) findViewById(R.id.iv_X);
        email = findViewById(R.id.et_Email);
        password = findViewById(R.id.et_Password);
        forgotPwd = findViewById(R.id.forgot_my_password);
        btnLogin = findViewById(R.id.btn_Login);
        btnLoginWithFacebook = findViewById(R.id.btn_LoginWithFacebook);
        btnLoginWithGoogle = findViewById(R.id.btn_LoginWithGoogle);
        signUp = findViewById(R.id.signup);

        mIvClose.setOnClickListener(onClickClose);
        btnLogin.setOnClickListener(onClickLogin);
        forgotPwd.setOnClickListener(onClickForgotPwd);
        btnLoginWithFacebook.setOnClickListener(onClickLoginWithFacebook);
        btnLoginWithGoogle.setOnClickListener(onClickLoginWithGoogle);
        signUp.setOnClickListener(onClickSignUp);

        // Without extras the flag keeps its default false; getBoolean also yields false when the
        // key is absent.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            isLoginInFromProfile = b.getBoolean("isFromProfile");
        }

        AnalyticsUtils.trackScreenView(this, "Login");
    }

    /**
     * Used by both the system back key and the close icon; the transition override runs after the
     * finish started by super.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.switch_activity_down_in, R.anim.switch_activity_down_out);
    }

    /**
     * The Facebook and Google paths are alike: each forwards isFromProfile and finishes this
     * screen, so back from the connecting screen does not return here.
     */
    private void goToSignUpFacebook() {
        Intent i = new Intent(SignUpActivity.this, ConnectingOnFacebookActivity.class);
        i.putExtra("isFromProfile", isLoginInFromProfile);
        startActivity(i);
        overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        finish();
    }

    private void goToSignUpGoogle() {
        Intent i = new Intent(SignUpActivity.this, ConnectingOnGoogleActivity.class);
        i.putExtra("isFromProfile", isLoginInFromProfile);
        startActivity(i);
        overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        finish();
    }

    /**
     * Reads both fields as entered, shows the progress dialog, builds the request body and hands
     * it to SignInAPI.signIn; all later work happens in the callback.
     */
    private void performLoginSignin() {
        String email_str = email.getText().toString();
        String password_str = password.getText().toString();

        // Indeterminate and not cancelable, so the user cannot dismiss it; onSuccess, onFailure
        // and onError each dismiss it.
        final ProgressDialog loadingDialog = ProgressDialog.show(SignUpActivity.this, "Loading", "Please wait...", true, false);

        // Body shape: {"email": ..., "password": ..., "device": {...}}, with the device block
        // added below as a nested object.
        JsonObject jo = new JsonObject();
        jo.addProperty("email", email_str);
        jo.addProperty("password", password_str);

        // Device block sent with each email login: OS code, OS release string, device id, app
        // version and the registration token, all read at the moment of the tap.
        JsonObject device_jo = new JsonObject();
        device_jo.addProperty("device_os_cd", 0);
        device_jo.addProperty("device_os_version", Build.VERSION.RELEASE);
        device_jo.addProperty("device_unique_id", Utils.getDeviceId(SignUpActivity.this));
        device_jo.addProperty("obsaza_app_version", App.getAppVersion());
        device_jo.addProperty("registration_token", Utils.getRefreshedToken());

        jo.add("device", device_jo);

        SignInAPI.signIn(jo, new SignInAPI.VolleyCallback() {
            @Override
            public void onSuccess(User response) {
                Log.d("Obsaza", "Success");
                AnalyticsUtils.trackEvent("email_login", new Bundle());
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // The returned user becomes the in-memory session and is persisted, and the region
                // of its nested user is saved as the region preference.
                App.currentUser = response;
                SaveLocal.saveUserObject(App.currentUser);
                SaveLocal.saveRegionPreference(App.currentUser.getUser().getRegion());
                Toast.makeText(App.getInstance(), "Logged in successfully!", Toast.LENGTH_LONG).show();
                // When opened from the profile, the screen closes through IntentUtils to the
                // profile (-1). Otherwise it just finishes.
                if (isLoginInFromProfile) {
                    IntentUtils.finishAndRefreshMainInFragmentParam(SignUpActivity.this, -1);
                } else {
                    finish();
                }

            }
            @Override
            public void onFailure() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // onFailure carries no details, so a fixed message is shown and recorded in
                // Crashlytics; the form stays open for another attempt.
                String errorMsg = "Server Failure. Please try again later";
                Toast.makeText(App.getInstance(), errorMsg, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMsg);
            }
            @Override
            public void onError(APIError error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                String errorMsg = "Error on Obsaza Server";
                // A null error keeps the generic text; otherwise the server's message, passed
                // through Utils.toString, is shown and logged.
                if (error != null) {
                    errorMsg = Utils.toString(error.getErrorMessage());
                }
                Toast.makeText(App.getInstance(), errorMsg, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMsg);
            }
        });
    }
}
