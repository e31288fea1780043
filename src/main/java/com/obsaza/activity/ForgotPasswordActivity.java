/*
 * Lets the user ask for a password-reset email. The request button hides the keyboard, reads the
 * trimmed email field and posts it as a JSON body. A blocking progress dialog stays up until one
 * of the three callbacks dismisses it and shows a toast. The on-screen back arrow and the system
 * back key leave by the same path, with the same slide-out animation.
 */
package com.obsaza.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.ForgotPasswordAPI;
import com.obsaza.model.APIError;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText email;
    private Button btnRequest;
    private ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mIvBack = (ImageView) findViewById(R.id.iv_Back);
        email = (EditText) findViewById(R.id.et_Email);
        btnRequest = (Button) findViewById(R.id.btn_Request);

        // The arrow goes through onBackPressed so that both ways out play the same right-hand
        // transition.
        mIvBack.setOnClickListener(onClickBackButton);
        btnRequest.setOnClickListener(onClickRequestToReset);
        AnalyticsUtils.trackScreenView(this,"Forgot Password");
    }

    /**
     * Calling super first finishes the activity, and the override after it replaces the default
     * exit animation.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    private View.OnClickListener onClickBackButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener onClickRequestToReset = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.hideSoftKeyboard(ForgotPasswordActivity.this);
            // The trimmed text is posted unchanged, so an empty field is sent as an empty string.
            String emailAddress = email.getText().toString().trim();
            performForgotPassword(emailAddress);
        }
    };

    private void performForgotPassword(String email) {
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while the
        // request is pending. Each callback below must dismiss it.
        final ProgressDialog loadingDialog = ProgressDialog.show(this,"Loading","Please wait...",true,false);
        JsonObject loginJsonObj = new JsonObject();
        loginJsonObj.addProperty("email",email);

        ForgotPasswordAPI.post(loginJsonObj, new ForgotPasswordAPI.VolleyCallback() {
            @Override
            public void onSuccess() {
                if(loadingDialog!= null){
                    loadingDialog.dismiss();
                }
                Log.d("Obsaza","Success");
                // Toasts use the application instance rather than this activity, so they do not
                // depend on the activity still being shown.
                Toast.makeText(App.getInstance(),"Email sent successfully!",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {
                if(loadingDialog!= null){
                    loadingDialog.dismiss();
                }

                Toast.makeText(App.getInstance(),"Server Failure. Please try again later",Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log("Server Failure. Please try again later");
            }

            @Override
            public void onError(APIError apiError) {
                if(loadingDialog!= null){
                    loadingDialog.dismiss();
                }

                // This fallback text is shown only when no APIError arrives; otherwise the
                // server's message replaces it.
                String errorMessage = "Error on Obsaza Server";
                if (apiError != null) {
                    errorMessage = Utils.toString(apiError.getErrorMessage());
                }
                Toast.makeText(App.getInstance(),errorMessage,Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
