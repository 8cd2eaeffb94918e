// Stand-in for Firebase Remote Config, which no registry serves here: only the members this app calls.
package com.google.firebase.remoteconfig;

/** No settings are used: there is no remote service to fetch from. */
public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
