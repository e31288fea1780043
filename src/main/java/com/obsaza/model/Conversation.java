package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A message thread, about a booking or, without one, about a parking space. created_at is in UTC;
 * message_name and message_image are the other side's display name and avatar.
 */
public class Conversation {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("read")
    @Expose
    private Boolean read;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("booking")
    @Expose
    private Booking booking;
    @SerializedName("parking_space")
    @Expose
    private ParkingSpace parkingSpace;
    @SerializedName("participants")
    @Expose
    private List<Participant> participants = new ArrayList<>();
    @SerializedName("message_name")
    @Expose
    private String messageName;
    @SerializedName("message_image")
    @Expose
    private String messageImage;

    public Integer getId() {
        return this.id;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    /**
     * Maps null to false, because the list unboxes it.
     */
    public Boolean getRead() {
        if (read == null) {
            return false;
        }
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getStatus() {
        return this.status;
    }

    public Booking getBooking() {
        return this.booking;
    }

    public ParkingSpace getParkingSpace() {
        return this.parkingSpace;
    }

    public List<Participant> getParticipants() {
        return this.participants;
    }

    public String getMessageName() {
        return this.messageName;
    }

    public String getMessageImage() {
        return this.messageImage;
    }

    /**
     * Non-static inner class, like the other nested models.
     */
    public class Participant {
        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return this.name;
        }
    }
}
