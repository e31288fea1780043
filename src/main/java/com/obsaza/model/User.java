/*
 * Models an account response in JSON: a token plus a nested User_ record, which holds statistics,
 * devices and saved payment methods. The card helpers on the outer class all work in place on that
 * one nested list, so a change made by one is seen by the others and by anyone holding the list.
 * setNewDefault and deleteCard match cards by id, not by object identity. deleteCard calls
 * setNewDefault to choose a new default after a removal. Device, Statistics and User_ are
 * non-static inner classes, so Java code can create them only through a User instance.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class User {

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("user")
    @Expose
    private User_ user;

    public String getToken() {
        return token;
    }

    public User_ getUser() {
        return user;
    }


    /**
     * Returns the first card whose default flag is true, or null when no flag is true or the list
     * is empty. getUser() must be non-null, and so must each card's flag, since the if unboxes it.
     */
    public PaymentMethod getDefaultCard() {
        for (PaymentMethod paymentMethod : getUser().getPaymentMethods()) {
            if (paymentMethod.get_default()) {
                return paymentMethod;
            }
        }
        return null;
    }

    /**
     * Sets the flag to true on each card whose id equals defaultPM's id and to false on every
     * other card; if no id matches, all flags are cleared. Example: cards A, B, C with defaultPM B
     * give A false, B true, C false. Each card's id must be non-null, because equals is called on
     * it.
     */
    public void setNewDefault(PaymentMethod defaultPM) {
        for (PaymentMethod paymentMethod : getUser().getPaymentMethods()) {
            if (paymentMethod.getId().equals(defaultPM.getId())) {
                paymentMethod.set_default(true);
            } else {
                paymentMethod.set_default(false);
            }
        }
    }

    /**
     * Removes the first card whose id matches, then makes the first remaining card the default.
     * That reset happens even when the deleted card was not the default or no id matched: with [A,
     * B default, C], deleting C leaves [A default, B]. If the list is empty after removal, no card
     * is default.
     */
    public void deleteCard(PaymentMethod paymentMethod) {
        String id = paymentMethod.getId();

        for (PaymentMethod paymentMethod_ : getUser().getPaymentMethods()) {
            if (paymentMethod_.getId().equals(id)) {
                // remove(Object) compares with equals, which PaymentMethod does not override, so
                // this removes the very object the loop is on.
                getUser().getPaymentMethods().remove(paymentMethod_);
                // Stops right after the removal, so only the first match goes. Advancing a
                // for-each iterator over a list changed this way can throw
                // ConcurrentModificationException.
                break;
            }

        }
        // Guards get(0), which would throw on an empty list.
        if (getUser().getPaymentMethods().size() > 0) {
            setNewDefault(getUser().getPaymentMethods().get(0));
        }
    }

    /**
     * Read-only record of one entry in the account's devices array; its fields are set by
     * deserialization.
     */
    public class Device {

        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("device_make")
        @Expose
        private String deviceMake;

        @SerializedName("device_unique_id")
        @Expose
        private String deviceUniqueId;

        @SerializedName("registration_token")
        @Expose
        private String registrationToken;

        public Integer getId() {
            return id;
        }

        public String getDeviceMake() {
            return deviceMake;
        }

        public String getDeviceUniqueId() {
            return deviceUniqueId;
        }

        public String getRegistrationToken() {
            return registrationToken;
        }
    }


    /**
     * Counts attached to the account. Unlike the other nested types it has a setter for each
     * field, so code can update a count locally without a new response.
     */
    public class Statistics {

        @Expose
        @SerializedName("unread_notifications")
        private Integer unreadNotifications;

        @Expose
        @SerializedName("parking_spaces_count")
        private Integer parkingSpacesCount;

        @Expose
        @SerializedName("unread_messages_count")
        private Integer unreadMessagesCount;

        @Expose
        @SerializedName("today_bookings_count")
        private Integer todayBookingsCount;

        public Integer getUnreadNotifications() {
            return unreadNotifications;
        }

        public void setUnreadNotifications(Integer unreadNotifications) {
            this.unreadNotifications = unreadNotifications;
        }

        public Integer getParkingSpacesCount() {
            return parkingSpacesCount;
        }

        public void setParkingSpacesCount(Integer parkingSpacesCount) {
            this.parkingSpacesCount = parkingSpacesCount;
        }

        public Integer getUnreadMessagesCount() {
            return unreadMessagesCount;
        }

        public void setUnreadMessagesCount(Integer unreadMessagesCount) {
            this.unreadMessagesCount = unreadMessagesCount;
        }

        public Integer getTodayBookingsCount() {
            return todayBookingsCount;
        }

        public void setTodayBookingsCount(Integer todayBookingsCount) {
            this.todayBookingsCount = todayBookingsCount;
        }
    }

    /**
     * Profile record nested under the user key. ParkingSpace also uses this type for its owner
     * field.
     */
    public class User_ {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("forename")
        @Expose
        private String forename;
        @SerializedName("surname")
        @Expose
        private String surname;
        @SerializedName("created_at")
        @Expose
        private String createdAt;
        @SerializedName("updated_at")
        @Expose
        private String updatedAt;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("customer_id")
        @Expose
        private String customerId;
        @SerializedName("avatar_url")
        @Expose
        private String avatarUrl;

        @Expose
        @SerializedName("vehicle_plate")
        private String vehiclePlate;

        @SerializedName("phone_number")
        @Expose
        private String phoneNumber;

        @SerializedName("phone_verified")
        @Expose
        private Boolean phoneVerified;

        @SerializedName("email_verified")
        @Expose
        private Boolean emailVerified;

        @Expose
        @SerializedName("statistics")
        private Statistics statistics;

        /**
         * The list that the outer card helpers read and modify. getPaymentMethods returns this
         * list itself, not a copy.
         */
        @Expose
        @SerializedName("payment_methods")
        private List<PaymentMethod> paymentMethods = new ArrayList<>();

        @Expose
        @SerializedName("devices")
        private List<Device> devices = new ArrayList<>();

        @Expose
        @SerializedName("region")
        private Region region;

        public Integer getId() {
            return id;
        }

        public String getForename() {
            return forename;
        }

        public String getSurname() {
            return surname;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public String getEmail() {
            return email;
        }

        public String getCustomerId() {
            return customerId;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getVehiclePlate() {
            return vehiclePlate;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setForename(String forename) {
            this.forename = forename;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setVehiclePlate(String vehiclePlate) {
            this.vehiclePlate = vehiclePlate;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        /**
         * Turns a missing flag into false, so callers can unbox the result safely;
         * getEmailVerified below does the same. emailVerified has no setter.
         */
        public Boolean getPhoneVerified() {
            if (phoneVerified == null) {
                return false;
            }
            return phoneVerified;
        }

        public Boolean getEmailVerified() {
            if (emailVerified == null) {
                return false;
            }
            return emailVerified;
        }

        public void setPhoneVerified(Boolean phoneVerified) {
            this.phoneVerified = phoneVerified;
        }

        public List<PaymentMethod> getPaymentMethods() {
            return paymentMethods;
        }

        public Statistics getStatistics() {
            return statistics;
        }

        public void setStatistics(Statistics statistics) {
            this.statistics = statistics;
        }

        public List<Device> getDevices() {
            return devices;
        }


        public Region getRegion() {
            return region;
        }
    }

}
