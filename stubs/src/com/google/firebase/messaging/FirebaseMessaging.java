package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging's topic entry point: one instance per process that records
 * the topics the app subscribes to, readable by tests through {@link #getTopics()}.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // No name check here; Firebase rejects malformed topic names.
        topics.add(topic);
    }

    /** The topics subscribed so far in this process (a read-only view). */
    public Set<String> getTopics() {
        return Collections.unmodifiableSet(topics);
    }
}
