/*
 * Describes an action offered by the server, parsed by Gson: a type, a label, an alert message, a
 * URL and optional checkout data. @Expose marks each field for Gson setups that skip fields
 * without it.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Action {
    @SerializedName("action_url")
    @Expose
    private String actionUrl;
    @SerializedName("alert_message")
    @Expose
    private String alertMessage;
    @SerializedName("checkout_data")
    @Expose
    private CheckoutData checkoutData;
    @SerializedName("label")
    @Expose
    private String label;
    /**
     * Read as a plain string; nothing here restricts it to known values.
     */
    @SerializedName("type")
    @Expose
    private String type;

    public String getAlertMessage() {
        return this.alertMessage;
    }

    public String getActionUrl() {
        return this.actionUrl;
    }

    public String getLabel() {
        return this.label;
    }

    public CheckoutData getCheckoutData() {
        return this.checkoutData;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Checkout timing nested in an action. Start and end times stay as the raw strings from the
     * JSON and are not parsed.
     */
    public class CheckoutData {
        @SerializedName("duration_quantity")
        @Expose
        private int durationQuantity;
        @SerializedName("duration_type")
        @Expose
        private String durationType;
        @SerializedName("end_time")
        @Expose
        private String endTime;
        @SerializedName("start_time")
        @Expose
        private String startTime;

        public CheckoutData() {
        }

        public String getStartTime() {
            return this.startTime;
        }

        public String getEndTime() {
            return this.endTime;
        }

        public String getDurationType() {
            return this.durationType;
        }

        public int getDurationQuantity() {
            return this.durationQuantity;
        }
    }
}
