/*
 * Read-only model of a payment-intent reply: a flag for whether more action is required, and the
 * intent's client secret, both filled by deserialization.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentIntentDetails {

    @SerializedName("requires_action")
    @Expose
    private Boolean requiresAction;

    @SerializedName("payment_intent_client_secret")
    @Expose
    private String paymentIntentClientSecret;

    public Boolean getRequiresAction() {
        return requiresAction;
    }

    public String getPaymentIntentClientSecret() {
        return paymentIntentClientSecret;
    }
}
