// Stand-in for the Stripe Android SDK's PaymentConfiguration: holds the publishable key the app
// chose for its region.
package com.stripe.android;

import android.content.Context;

public class PaymentConfiguration {
    private static PaymentConfiguration sInstance;

    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public static void init(Context context, String publishableKey) {
        sInstance = new PaymentConfiguration(publishableKey);
    }

    public static PaymentConfiguration getInstance(Context context) {
        return sInstance;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
