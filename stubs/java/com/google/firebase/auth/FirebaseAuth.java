// Stand-in for Firebase phone sign-in, which no registry serves here: only what FirebaseAuthActivity
// calls. No SMS is sent; the code for a phone number is made per request and can be read by tests.
package com.google.firebase.auth;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * sendCode makes a new 6-digit code for a phone number (replacing any earlier one);
 * verifyCode accepts that code once and answers an ID token, or null for a wrong or unknown code.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void sendCode(String phoneNumber) {
        codes.put(phoneNumber, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
    }

    public String verifyCode(String phoneNumber, String code) {
        String expected = codes.get(phoneNumber);
        if (expected == null || !expected.equals(code)) {
            return null;
        }
        codes.remove(phoneNumber);
        return UUID.randomUUID().toString();
    }

    /** For tests: the code last sent to phoneNumber and not used yet, or null. */
    public static String sentCode(String phoneNumber) {
        return codes.get(phoneNumber);
    }
}
