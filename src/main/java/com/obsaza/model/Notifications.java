/*
 * Wraps a list of notifications parsed by Gson. Each notification carries display content, a
 * creation time, an action type and a user. Only its read flag can change after parsing.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Notifications {
    @SerializedName("notifications")
    @Expose
    private List<Notification> notifications = null;

    public List<Notification> getNotifications() {
        return this.notifications;
    }

    public class Notification {
        @SerializedName("action_type")
        @Expose
        private String actionType;
        @SerializedName("body")
        @Expose
        private String body;
        @SerializedName("created_at")
        @Expose
        private String createdAt;
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("image_url")
        @Expose
        private String imageUrl;
        @SerializedName("read")
        @Expose
        private Boolean read;
        @SerializedName("user")
        @Expose
        private User.User_ user;

        public Notification() {
        }

        public Integer getId() {
            return this.id;
        }

        public String getActionType() {
            return this.actionType;
        }

        public Boolean getRead() {
            return this.read;
        }

        public void setRead(Boolean read) {
            this.read = read;
        }

        public String getImageUrl() {
            return this.imageUrl;
        }

        public String getBody() {
            return this.body;
        }

        public String getCreatedAt() {
            return this.createdAt;
        }

        public User.User_ getUser() {
            return this.user;
        }
    }
}
