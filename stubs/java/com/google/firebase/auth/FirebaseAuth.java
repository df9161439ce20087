// Stand-in for Firebase Authentication (com.google.firebase.auth), which is not served: the app
// only signs out, and the stand-in has no signed-in user to forget.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
    }
}
