package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id, under the shrunk build's names (the messaging service can't
 * be reached here): one instance, whose token is made once and kept.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    /**
     * A random local id, whereas the real token comes from Firebase and can change.
     */
    private final String token = UUID.randomUUID().toString();

    /** The instance. */
    public static synchronized FirebaseInstanceId a() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The token. */
    public String c() {
        return token;
    }
}
