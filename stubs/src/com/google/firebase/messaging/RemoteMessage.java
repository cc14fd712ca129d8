package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's received message: a data push only, built from the data
 * map the host delivers. It carries no sender and no notification part.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<String, String>(data));
    }

    /** The sender; the host of this stand-in names none, so null. */
    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null: this stand-in delivers data pushes only. */
    public Notification getNotification() {
        return null;
    }

    /** The notification part of a push (never present here). */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
