/*
 * One message of a conversation, parsed by Gson. It holds a subject, a body, a creation time kept
 * as a raw string and a User.User_ object, each null when its key is absent.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConversationMessage {
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("user")
    @Expose
    private User.User_ user;

    public String getBody() {
        return this.body;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public User.User_ getUser() {
        return this.user;
    }
}
