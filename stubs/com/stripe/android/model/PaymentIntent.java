// Stand-in for the Stripe Android SDK's PaymentIntent model: the confirmed intent's id.
package com.stripe.android.model;

public class PaymentIntent {
    private final String id;

    public PaymentIntent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
