package com.obsaza.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;

/**
 * Confirms a Stripe PaymentIntent using the "client_secret" extra. On success it returns the
 * intent id as "payment_intent_id" with RESULT_OK and finishes.
 */
public class PaymentStripeSCAActivity extends Activity
{
    private Stripe mStripe;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Not cancelable; it is dismissed when the payment result arrives.
        loadingDialog = ProgressDialog.show(this, "Loading", "Please wait...", true, false);

        // Retrieve the client secret from the previous activity
        Bundle extras = getIntent().getExtras();
        String clientSecret = "";
        if (extras != null) {
            clientSecret = extras.getString("client_secret");
        }

        final PaymentAuthConfig.Stripe3ds2UiCustomization customization = new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder()
                .build();

        PaymentAuthConfig.init(new PaymentAuthConfig.Builder()
                .set3ds2Config(new PaymentAuthConfig.Stripe3ds2Config.Builder()
                        .setTimeout(5)
                        .setUiCustomization(customization)
                        .build())
                .build());

        // Must run before the next line, because PaymentConfiguration.getInstance reads the key
        // set here.
        PaymentConfiguration.init(this, App.STRIPE_PUBLISHABLE_KEY);

        mStripe = new Stripe(this, PaymentConfiguration.getInstance(this).getPublishableKey());

        // Call confirmPayment to confirm the PaymentIntent using the details the customer provided.
        confirmPayment(clientSecret);

    }

    private void confirmPayment(String clientSecret)
    {
        ConfirmPaymentIntentParams params = ConfirmPaymentIntentParams.create(clientSecret);

        mStripe.confirmPayment(this, params);
    }


    /**
     * After you call confirmPayment, the customer may be asked to authenticate the payment.
     * Once the customer authenticates the payment or fails to, the onActivityResult method is called on the activity that started the payment.
     * The returned Intent is passed to onPaymentResult on the Stripe object to get the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle the result of stripe.confirmPayment
        mStripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {

            @Override
            public void onSuccess(PaymentIntentResult result) {

                if (loadingDialog != null) loadingDialog.dismiss();

                // Return the payment intent id to the calling activity
                PaymentIntent paymentIntent = result.getIntent();
                String payment_intent_id = paymentIntent.getId();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("payment_intent_id", payment_intent_id);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onError(Exception e) {
                Log.e("Obsaza", e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                if (loadingDialog != null) loadingDialog.dismiss();
                finish();
            }
        });
    }

}
