/*
 * App configuration parsed by Gson. It holds lists of facilities, regions and property types, a
 * force-login flag and two referral amounts named in cents.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Config {
    @SerializedName("facilities")
    @Expose
    private List<Facility> facilities = new ArrayList();
    @SerializedName("force_login")
    @Expose
    private boolean forceLogin;
    @SerializedName("referee_discount_cents")
    @Expose
    private Double refereeDiscountCents;
    @SerializedName("referrer_reward_cents")
    @Expose
    private Double referrerRewardCents;
    @SerializedName("regions")
    @Expose
    private List<Region> regions = new ArrayList();
    @SerializedName("type_of_property")
    @Expose
    private List<TypeOfProperty> typeOfProperty = new ArrayList();

    public List<Facility> getFacilities() {
        return this.facilities;
    }

    public List<TypeOfProperty> getTypeOfProperty() {
        return this.typeOfProperty;
    }

    public List<Region> getRegions() {
        return this.regions;
    }

    public boolean isForceLogin() {
        return this.forceLogin;
    }

    public Double getRefereeDiscountCents() {
        return this.refereeDiscountCents;
    }

    public Double getReferrerRewardCents() {
        return this.referrerRewardCents;
    }
}
