// Stand-in for the Stripe Android SDK's Stripe client. Stripe is a card payment service that cannot
// be reached here: this stand-in checks a card itself and issues a token that it registers with the
// backend replacement (backend.BackendServer.registerCardToken). A payment that needs
// authentication (SCA) is answered unpaid: the authentication is never completed, unless a test
// has set AUTHENTICATE_PAYMENTS_FOR_TESTS. Callbacks arrive on the main looper.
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
import java.util.Calendar;
import java.util.UUID;

import backend.BackendServer;

public class Stripe {
    /**
     * Set by tests only (test code, never the app or the start): when true, confirmPayment
     * completes the authentication and confirms the payment intent on the backend replacement.
     * Default false: every payment that needs authentication stays unpaid.
     */
    public static boolean AUTHENTICATE_PAYMENTS_FOR_TESTS = false;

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
        final String error = validate(number, cardParams.getExpMonth(), cardParams.getExpYear());
        if (error != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new IllegalArgumentException(error));
                }
            });
            return;
        }

        final String tokenId = "tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        BackendServer.registerCardToken(tokenId, brandOf(number), number.substring(number.length() - 4),
                cardParams.getExpMonth(), cardParams.getExpYear(), SCA_CARD_NUMBER.equals(number));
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
     * the authentication here, so the payment intent stays unconfirmed (RESULT_CANCELED), unless a
     * test set AUTHENTICATE_PAYMENTS_FOR_TESTS.
     */
    public void confirmPayment(final Activity activity, ConfirmPaymentIntentParams params) {
        final Intent data = new Intent();
        data.putExtra(EXTRA_CLIENT_SECRET, params.getClientSecret());
        int resultCode = Activity.RESULT_CANCELED;
        if (AUTHENTICATE_PAYMENTS_FOR_TESTS) {
            String paymentIntentId = BackendServer.confirmPaymentIntent(params.getClientSecret());
            if (paymentIntentId != null) {
                data.putExtra(EXTRA_PAYMENT_INTENT_ID, paymentIntentId);
                resultCode = Activity.RESULT_OK;
            }
        }

        final int finalResultCode = resultCode;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, PAYMENT_REQUEST_CODE, finalResultCode, data);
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

    /** The message of the first problem found, or null when the card is acceptable. */
    private static String validate(String number, int expMonth, int expYear) {
        if (!number.matches("[0-9]{12,19}") || !passesLuhn(number)) {
            return "Your card's number is invalid.";
        }
        if (expMonth < 1 || expMonth > 12) {
            return "Your card's expiration month is invalid.";
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        if (expYear < currentYear || (expYear == currentYear && expMonth < currentMonth)) {
            return "Your card has expired.";
        }
        return null;
    }

    /** The card number check both the token call and CardInputWidget make. */
    public static boolean passesLuhn(String number) {
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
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
