// Stand-in for Firebase Instance ID (com.google.firebase.iid): the served 21.x has no getToken()
// and needs an initialised FirebaseApp. This one gives a token made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * This token is new on every process start; the real token is kept across app launches.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
