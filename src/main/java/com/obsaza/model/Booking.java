/*
 * A booking as parsed by Gson from the server. It joins the parking space, the user, gate
 * settings, receipts and available actions with the booking's own times, price and status. Every
 * field is read-only except status, which setStatus lets the client change locally. Times,
 * duration and display price stay as the server's strings, and nothing here parses or formats
 * them.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Booking {
    @SerializedName("actions")
    @Expose
    private List<Action> actions = null;
    @SerializedName("auto_renew_message")
    @Expose
    private String autoRenewMessage;
    @SerializedName("barcode")
    @Expose
    private String barcode;
    @SerializedName("display_price")
    @Expose
    private String displayPrice;
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("end_time")
    @Expose
    private String endTime;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("loading_barcode_message")
    @Expose
    private String loading_barcode_message;
    @SerializedName("open_gate_settings")
    @Expose
    private OpenGateSettings openGateSettings;
    @SerializedName("parking_space")
    @Expose
    private ParkingSpace parkingSpace;
    /**
     * A numeric price kept next to the server-formatted displayPrice; nothing here ties the two
     * together.
     */
    @SerializedName("price")
    @Expose
    private Integer price;
    @SerializedName("receipt")
    @Expose
    private List<Receipt> receipt = null;
    @SerializedName("show_countdown_timer")
    @Expose
    private Boolean showCountdownTimer;
    @SerializedName("slot_number")
    @Expose
    private String slotNumber;
    @SerializedName("start_time")
    @Expose
    private String startTime;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("user")
    @Expose
    private User.User_ user = null;
    @SerializedName("vehicle_plate")
    @Expose
    private String vehiclePlate;

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getStatus() {
        return this.status;
    }

    public Integer getPrice() {
        return this.price;
    }

    public String getDisplayPrice() {
        return this.displayPrice;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getVehiclePlate() {
        return this.vehiclePlate;
    }

    public String getBarcode() {
        return this.barcode;
    }

    public ParkingSpace getParkingSpace() {
        return this.parkingSpace;
    }

    public List<Action> getActions() {
        return this.actions;
    }

    public List<Receipt> getReceipt() {
        return this.receipt;
    }

    /**
     * Changes only this object; nothing here sends the new status to the server.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public User.User_ getUser() {
        return this.user;
    }

    public String getLoading_barcode_message() {
        return this.loading_barcode_message;
    }

    public String getSlotNumber() {
        return this.slotNumber;
    }

    public String getAutoRenewMessage() {
        return this.autoRenewMessage;
    }

    public OpenGateSettings getOpenGateSettings() {
        return this.openGateSettings;
    }

    public Boolean getShowCountdownTimer() {
        return this.showCountdownTimer;
    }
}
