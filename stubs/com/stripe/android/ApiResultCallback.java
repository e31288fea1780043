// Stand-in for the Stripe Android SDK's ApiResultCallback (Stripe, a card payment service, cannot be
// reached here): the answer of a Stripe call, delivered on the main looper.
package com.stripe.android;

public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
