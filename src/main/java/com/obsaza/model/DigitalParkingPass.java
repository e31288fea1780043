/*
 * A parking pass parsed by Gson: a barcode string, a check-in time kept as raw text and the
 * parking space it belongs to, each null if missing.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DigitalParkingPass {
    @SerializedName("barcode")
    @Expose
    private String barcode;
    @SerializedName("check_in_time")
    @Expose
    private String checkInTime;
    @SerializedName("parking_space")
    @Expose
    private ParkingSpace parkingSpace;

    public String getBarcode() {
        return this.barcode;
    }

    public String getCheckInTime() {
        return this.checkInTime;
    }

    public ParkingSpace getParkingSpace() {
        return this.parkingSpace;
    }
}
