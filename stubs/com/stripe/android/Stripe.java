// Stand-in for the Stripe Android SDK's Stripe client. Stripe is a card payment service that cannot
// be reached here: this stand-in issues a card token that it registers with the
// backend replacement (backend.BackendServer.registerCardToken). A payment that needs
// authentication (SCA) is answered unpaid: the authentication is never completed. Callbacks arrive
// on the main looper.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.stripe.android.model.CardParams;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.Token;

import java.lang.reflect.Method;
import java.util.UUID;

import backend.BackendServer;

public class Stripe {
    /** The request code under which confirmPayment's result reaches the activity. */
    public static final int PAYMENT_REQUEST_CODE = 50000;

    /** This test card number is marked as needing authentication for every payment. */
    private static final String SCA_CARD_NUMBER = "4000002760003184";

    private static final String EXTRA_CLIENT_SECRET = "stripe_client_secret";
    private static final String EXTRA_PAYMENT_INTENT_ID = "stripe_payment_intent_id";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
    }

    public void createCardToken(final CardParams cardParams, final ApiResultCallback<Token> callback) {
        final String number = cardParams.getNumber();
        final String tokenId = "tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        BackendServer.registerCardToken(tokenId, brandOf(number), number.substring(number.length() - 4),
                SCA_CARD_NUMBER.equals(number));
        Log.d("Stripe", "Card token issued: " + tokenId);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new Token(tokenId));
            }
        });
    }

    /**
     * Stands in for the authentication screen: its result reaches the activity's onActivityResult
     * under PAYMENT_REQUEST_CODE, which hands it to onPaymentResult. The customer never completes
     * the authentication here, so the payment intent stays unconfirmed (RESULT_CANCELED).
     */
    public void confirmPayment(final Activity activity, ConfirmPaymentIntentParams params) {
        final Intent data = new Intent();
        data.putExtra(EXTRA_CLIENT_SECRET, params.getClientSecret());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, PAYMENT_REQUEST_CODE, Activity.RESULT_CANCELED, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Returns false when the result is not one of confirmPayment's. Otherwise the callback gets the
     * confirmed payment intent, or an error when it was not authenticated.
     */
    public boolean onPaymentResult(int requestCode, Intent data, final ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null || !data.hasExtra(EXTRA_CLIENT_SECRET)) {
            return false;
        }

        final String paymentIntentId = data.getStringExtra(EXTRA_PAYMENT_INTENT_ID);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (paymentIntentId != null) {
                    callback.onSuccess(new PaymentIntentResult(new PaymentIntent(paymentIntentId)));
                } else {
                    callback.onError(new IllegalStateException(
                            "The payment was not authenticated, so it was not confirmed."));
                }
            }
        });
        return true;
    }

    /** The brand label, as the app's card icons name them, from the number's leading digits. */
    private static String brandOf(String number) {
        int two = Integer.parseInt(number.substring(0, 2));
        int three = Integer.parseInt(number.substring(0, 3));
        int four = Integer.parseInt(number.substring(0, 4));
        if (number.startsWith("4")) {
            return "Visa";
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MasterCard";
        } else if (two == 34 || two == 37) {
            return "American Express";
        } else if (four == 6011 || two == 65 || (three >= 644 && three <= 649)) {
            return "Discover";
        } else if ((three >= 300 && three <= 305) || two == 36 || two == 38 || two == 39) {
            return "Diners Club";
        } else if (two == 35) {
            return "JCB";
        }
        return "Unknown";
    }
}
