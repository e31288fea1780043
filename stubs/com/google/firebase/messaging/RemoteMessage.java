// Stand-in for Firebase Cloud Messaging's RemoteMessage (Firebase cannot be reached here): the
// sender, an optional notification (title and body) and the data map. A test builds one with the
// public constructor.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Notification notification;
    private final Map<String, String> data;

    /** With a null title and body the message carries no notification. A null data is empty. */
    public RemoteMessage(String from, String title, String body, Map<String, String> data) {
        this.from = from;
        this.notification = title == null && body == null ? null : new Notification(title, body);
        this.data = data != null ? data : Collections.<String, String>emptyMap();
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static final class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
