/*
 * Holds the body of an error response as parsed by Gson: a numeric code, a message and optional
 * payment intent details, each null when its key is missing.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIError {
    @SerializedName("error_code")
    @Expose
    private Integer errorCode;
    @SerializedName("error_message")
    @Expose
    private String errorMessage;
    @SerializedName("payment_intent_details")
    @Expose
    private PaymentIntentDetails paymentIntentDetails;

    public Integer getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public PaymentIntentDetails getPaymentIntentDetails() {
        return this.paymentIntentDetails;
    }
}
