/*
 * Pairs a conversation with its messages. The message list starts empty, so it stays empty when
 * the key is missing but becomes null on a JSON null.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConversationMessages {
    @SerializedName("conversation")
    @Expose
    private Conversation conversation;
    @SerializedName("conversation_messages")
    @Expose
    private List<ConversationMessage> conversationMessages = new ArrayList();

    public Conversation getConversation() {
        return this.conversation;
    }

    public List<ConversationMessage> getConversationMessages() {
        return this.conversationMessages;
    }
}
