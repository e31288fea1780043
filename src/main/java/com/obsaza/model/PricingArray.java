package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Prices in price units (hundredths, so 250 is 2.50). A null price is not set. The field names
 * are also the keys sent to the server when the owner edits the pricing.
 */
public class PricingArray {
    @SerializedName("per_hour")
    @Expose
    private Double perHour;
    @SerializedName("per_day")
    @Expose
    private Double perDay;
    @SerializedName("per_week")
    @Expose
    private Double perWeek;
    @SerializedName("per_month")
    @Expose
    private Double perMonth;

    public Double getPerHour() {
        return perHour;
    }

    public void setPerHour(Double perHour) {
        this.perHour = perHour;
    }

    public Double getPerDay() {
        return perDay;
    }

    public void setPerDay(Double perDay) {
        this.perDay = perDay;
    }

    public Double getPerWeek() {
        return perWeek;
    }

    public void setPerWeek(Double perWeek) {
        this.perWeek = perWeek;
    }

    public Double getPerMonth() {
        return perMonth;
    }

    public void setPerMonth(Double perMonth) {
        this.perMonth = perMonth;
    }
}
