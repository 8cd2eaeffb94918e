// Stand-in for Firebase phone sign-in (firebase-auth), which no registry serves here: only what
// FirebaseAuthActivity calls. It takes the phone number and the code the user typed and answers a
// token; no SMS is sent and no code is checked.
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The ID token of the phone number signed in with code. */
    public String signInWithPhoneNumber(String phoneNumber, String code) {
        return UUID.randomUUID().toString();
    }
}
