package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Empty by default, so an absent key gives an empty list.
 */
public class Conversations {
    @SerializedName("conversations")
    @Expose
    private List<Conversation> conversations = new ArrayList<>();

    public List<Conversation> getConversations() {
        return this.conversations;
    }
}
