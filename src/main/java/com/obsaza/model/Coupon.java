package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A promo code. expires is a unix timestamp in seconds, null when the coupon never expires.
 */
public class Coupon {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("expires")
    @Expose
    private Long expires;

    public String getTitle() {
        return this.title;
    }

    public String getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    public Long getExpires() {
        return this.expires;
    }
}
