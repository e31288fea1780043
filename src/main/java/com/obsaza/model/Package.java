/*
 * A purchasable package parsed by Gson. It pairs numeric charge and duration values with their
 * server-made display strings, and adds time constraints, a validity string and the allowed start
 * days. The selection flag has neither @Expose nor @SerializedName, so under expose-only parsing
 * it is never read from the JSON and serves as client-side state.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Package {
    @SerializedName("charge_amount")
    @Expose
    private Integer chargeAmount;
    @SerializedName("charge_amount_display")
    @Expose
    private String chargeAmountDisplay;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("duration_display")
    @Expose
    private String durationDisplay;
    @SerializedName("end_time_constraint")
    @Expose
    private String endTimeConstraint;
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Starts false on each new package and changes only through setSelected, so with expose-only
     * parsing every freshly parsed package is unselected.
     */
    private boolean isSelected = false;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("possible_start_days")
    @Expose
    private List<Integer> possibleStartDays = new ArrayList();
    @SerializedName("start_time_constraint")
    @Expose
    private String startTimeConstraint;
    @SerializedName("validity")
    @Expose
    private String validity;

    public Integer getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDurationDisplay() {
        return this.durationDisplay;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public String getStartTimeConstraint() {
        return this.startTimeConstraint;
    }

    public String getEndTimeConstraint() {
        return this.endTimeConstraint;
    }

    public List<Integer> getPossibleStartDays() {
        return this.possibleStartDays;
    }

    public String getChargeAmountDisplay() {
        return this.chargeAmountDisplay;
    }

    public Integer getChargeAmount() {
        return this.chargeAmount;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public String getValidity() {
        return this.validity;
    }
}
