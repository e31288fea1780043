/*
 * Saves a new payment card. The card entered in a Stripe CardInputWidget is exchanged for a Stripe
 * token, and that token's id is sent to the server through CreditCardsAPI.createCard. Control runs
 * from the save click to performStripe, then createCardToken, then publish, then createCard. On
 * success the returned PaymentMethod is appended to the current user's cached list and the
 * activity finishes. A blocking progress dialog stays up from the token request until the server
 * answers or a step fails. An invalid card or a Stripe error shows an error dialog, and server
 * problems show a toast.
 */
package com.obsaza.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.CreditCardsAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.PaymentMethod;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.DialogUtil;
import com.obsaza.util.Utils;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CardAddActivity extends FragmentActivity {
    private ImageView mIvBack;
    private TextView mSave;
    private EditText mEtCardholderName;
    CardInputWidget cardInputWidget;

    /**
     * Assigned by startProgress and dismissed by finishProgress. It stays null until the first
     * save reaches the token request, which is why finishProgress checks for null.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_add);

        mIvBack = findViewById(R.id.iv_Back);
        mSave = findViewById(R.id.save);
        mEtCardholderName = findViewById(R.id.cardholder_name);
        cardInputWidget = findViewById(R.id.cardInputWidget);

        mIvBack.setOnClickListener(onClickBack);
        mSave.setOnClickListener(onClickSave);
        AnalyticsUtils.trackScreenView(this, "New Payment Method");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The soft keyboard is hidden whenever the screen resumes, and again on save before any
        // dialog appears.
        Utils.hideSoftKeyboard(CardAddActivity.this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    private View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Utils.hideSoftKeyboard(CardAddActivity.this);
            performStripe();
        }
    };

    public void performStripe() {
        Context context = getBaseContext();

        // getCard() returns null when the widget's input is not a usable card. In that case only
        // the error dialog is shown: no progress dialog opens and no network call is made.
        Card cardToSave = cardInputWidget.getCard();
        if (cardToSave != null) {
            String number = cardToSave.getNumber();
            // A null number is replaced with an empty string so that CardParams always receives a
            // non-null value.
            if (number == null) {
                number = "";
            }

            CardParams cardParams = new CardParams(number, cardToSave.getExpMonth(), cardToSave.getExpYear());
            startProgress();
            // A Stripe client is built on each save from the publishable key held by
            // PaymentConfiguration, which therefore has to be initialised before this screen
            // saves.
            Stripe stripe = new Stripe(context, PaymentConfiguration.getInstance(context).getPublishableKey());
            stripe.createCardToken(cardParams, new ApiResultCallback<Token>() {
                // The progress dialog is deliberately left open here, because publish continues
                // the flow and closes it when the server responds.
                public void onSuccess(Token token) {
                    publish(token);
                }

                // The Stripe error's localized message goes into the error dialog, and then the
                // progress dialog is closed.
                public void onError(Exception error) {
                    handleError(error.getLocalizedMessage());
                    finishProgress();
                }
            });
        } else {
            handleError("The card details that you entered are invalid");
        }
    }

    private void startProgress() {
        // The dialog is indeterminate and not cancelable (the last argument is false), so it
        // cannot be dismissed while a request is in flight.
        loadingDialog = ProgressDialog.show(this, "Loading", "Please wait...", true, false);
    }

    private void finishProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void handleError(String error) {
        // Every message gets the "Validation Errors: " prefix, including the fixed invalid-card
        // text from performStripe.
        DialogUtil.errorDialog(this, "Card error", "Validation Errors: " + error);
    }

    public void publish(Token stripeToken) {
        JsonObject params = new JsonObject();
        // The request body carries only the token id under "stripe_token", not the card fields.
        params.addProperty("stripe_token", stripeToken.getId());
        CreditCardsAPI.createCard(params, new CreditCardsAPI.VolleyCallback2() {
            @Override
            public void onSuccess(PaymentMethod paymentMethod) {
                finishProgress();

                // The new method is appended to the cached user's payment methods before finish(),
                // so code reading that in-memory list sees it without fetching again.
                App.getCurrentUser().getUser().getPaymentMethods().add(paymentMethod);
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
                // This default is used when no APIError was parsed. Otherwise the server's
                // message, converted by Utils.toString, is shown and also written to the
                // Crashlytics log.
                String errorMessage = "Error on Obsaza Server";
                if (apiError != null) {
                    errorMessage = Utils.toString(apiError.getErrorMessage());
                }
                Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMessage);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
