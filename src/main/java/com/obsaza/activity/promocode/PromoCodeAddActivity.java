/*
 * Lets the user type a promo code, optionally prefilled from the launching intent, and posts it to
 * the server as a JSON object with a single "code" property. A blocking progress dialog stays up
 * while the request runs. On success, the returned claimed coupon is stored in the App-wide field
 * currentCouponClaimed, PromoCodeClaimedActivity is opened with the isFromCheckoutScreen flag
 * forwarded, and this screen finishes. Failure and error responses close the dialog and show a
 * toast, and error messages are also logged to Crashlytics.
 */
package com.obsaza.activity.promocode;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.PromoCodeAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.ClaimedCoupon;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class PromoCodeAddActivity extends FragmentActivity {

    private ImageView mIvBack;
    private EditText mEtCode;

    private RelativeLayout mButtonAddPromoCode;

    /**
     * Starts empty so the prefill check has a value when there are no extras; bundle.getString
     * returns null when the key is absent, so the field can be null after onCreate, which is why
     * the check goes through Utils.toString.
     */
    private String promo = "";

    private ProgressDialog loadingDialog;
    /**
     * Read from the launching intent and only passed on to PromoCodeClaimedActivity, where it
     * decides what the book-now button does.
     */
    private boolean isFromCheckoutScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo_code_add);

        mIvBack = (ImageView) findViewById(R.id.iv_Back);
        mEtCode = (EditText) findViewById(R.id.et_Code);

        mButtonAddPromoCode = (RelativeLayout) findViewById(R.id.btn_AddPromoCode);

        mIvBack.setOnClickListener(onClickBack);
        mButtonAddPromoCode.setOnClickListener(onClicAddPromoCode);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getBoolean yields false when the key is missing, so a caller that sets no flag gets
            // the non-checkout path.
            isFromCheckoutScreen   = bundle.getBoolean("isFromCheckoutScreen");
            promo = bundle.getString("promo_code");
        }

        if (!Utils.toString(promo).isEmpty()) {
            mEtCode.setText(promo);
        }

        AnalyticsUtils.trackScreenView(this, "Apply Promo Code");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.hideSoftKeyboard(this);
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    private View.OnClickListener onClicAddPromoCode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Empty input does nothing: no dialog and no request. Whitespace-only text is not
            // empty and is sent.
            if (!mEtCode.getText().toString().isEmpty()) {
                Utils.hideSoftKeyboard(PromoCodeAddActivity.this);
                publishCode();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed so this slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    private void startProgress() {
        // The last two arguments make the dialog indeterminate and not cancelable, so the user
        // cannot dismiss it; each publishCode callback calls finishProgress to close it.
        loadingDialog = ProgressDialog.show(this, "Validating", "Please wait...", true, false);
    }

    private void finishProgress() {
        // The null check covers a call made before startProgress ever ran.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void publishCode() {

        // Sent exactly as typed, without trimming.
        String code = mEtCode.getText().toString();

        JsonObject obj = new JsonObject();
        obj.addProperty("code", code);

        startProgress();

        PromoCodeAPI.postCoupon(obj, new PromoCodeAPI.VolleyCallback2() {
            @Override
            public void onSuccess(ClaimedCoupon claimedCoupon) {

                finishProgress();

                // The claimed coupon travels through this shared field rather than intent extras;
                // PromoCodeClaimedActivity reads it in updateUI, so it must be set before
                // startActivity.
                App.currentCouponClaimed = claimedCoupon;

                Intent intent = new Intent(PromoCodeAddActivity.this, PromoCodeClaimedActivity.class);
                intent.putExtra("isFromCheckoutScreen",isFromCheckoutScreen);
                startActivity(intent);
                overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
                // Finishing removes this screen from the back stack, so going back from the
                // claimed screen does not return to the entry form.
                finish();
            }

            @Override
            public void onFailure() {
                finishProgress();
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError apiError) {

                finishProgress();

                String errorMsg = "Error on Obsaza Server";
                // Without an APIError the generic message is shown; with one, its message passed
                // through Utils.toString replaces the default.
                if (apiError != null) {
                    errorMsg = Utils.toString(apiError.getErrorMessage());
                }

                Toast.makeText(App.getInstance(), errorMsg, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMsg);
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with ViewPump must happen here, before onCreate inflates the layout, for its
        // interceptors to apply to this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }



}
