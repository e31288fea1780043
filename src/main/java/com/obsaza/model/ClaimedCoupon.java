/*
 * The result of claiming a coupon, parsed by Gson: header, title and description texts plus the
 * coupon itself, each left null when its key is missing from the JSON.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClaimedCoupon {
    @SerializedName("coupon")
    @Expose
    private Coupon coupon;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("header_title")
    @Expose
    private String headerTitle;
    @SerializedName("title")
    @Expose
    private String title;

    public String getHeaderTitle() {
        return this.headerTitle;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public Coupon getCoupon() {
        return this.coupon;
    }
}
