/*
 * JSON model of a price quote: amounts, an itemized receipt list, booking flags, messages and
 * vehicle plate options. Each amount is stored as sent. Nothing here computes totalPrice from
 * price, serviceFee, discounts or subtotal, so they agree only if the server keeps them
 * consistent.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PriceCard {
    @SerializedName("price")
    @Expose
    private Integer price;
    @SerializedName("service_fee")
    @Expose
    private Integer serviceFee;
    @SerializedName("total_price")
    @Expose
    private Integer totalPrice;
    @SerializedName("discounts")
    @Expose
    private Integer discounts;
    @SerializedName("subtotal")
    @Expose
    private Integer subtotal;
    /**
     * Explicitly null rather than an empty list, unlike the list fields in the other models, so
     * callers must null-check it before iterating when the key is absent.
     */
    @SerializedName("receipt")
    @Expose
    private List<Receipt> receipt = null;
    @SerializedName("require_slot_number")
    @Expose
    private Boolean requireSlotNumber;
    @SerializedName("disclaimer_message")
    @Expose
    private String disclaimerMessage;

    /**
     * Has no initializer, so it is null when the JSON omits it.
     */
    @SerializedName("vehicle_plate_options")
    @Expose
    private List<Option> vehiclePlateOptions;

    /**
     * This flag and requireSlotNumber are boxed and return null when absent, so unboxing them
     * directly can throw.
     */
    @Expose
    @SerializedName("auto_renew")
    private Boolean autoRenew;

    @Expose
    @SerializedName("rolling_monthly_message")
    private String rollingMonthlyMessage;

    public Integer getPrice() {
        return price;
    }

    public Integer getServiceFee() {
        return serviceFee;
    }

    public Integer getTotalPrice() {
        return totalPrice;
    }

    public Integer getDiscounts() {
        return discounts;
    }

    public Integer getSubtotal() {
        return subtotal;
    }

    public List<Receipt> getReceipt() {
        return receipt;
    }

    public Boolean getRequireSlotNumber() {
        return requireSlotNumber;
    }

    public String getDisclaimerMessage() {
        return disclaimerMessage;
    }

    public List<Option> getVehiclePlateOptions() {
        return vehiclePlateOptions;
    }

    public Boolean getAutoRenew() {
        return autoRenew;
    }

    public String getRollingMonthlyMessage() {
        return rollingMonthlyMessage;
    }

}
