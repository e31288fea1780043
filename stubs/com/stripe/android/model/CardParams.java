// Stand-in for the Stripe Android SDK's CardParams: what createCardToken turns into a token.
package com.stripe.android.model;

public class CardParams {
    private final String number;

    public CardParams(String number, int expMonth, int expYear) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
