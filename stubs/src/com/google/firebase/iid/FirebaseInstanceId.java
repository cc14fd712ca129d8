package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id: one token for the install, made once per process (a random
 * UUID) and returned by every {@link #getToken()} call.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // Never null here, unlike Firebase, which can return null.
        return token;
    }
}
