// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), written from the callers in this project.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    /**
     * Nothing reads this flag; developer mode changes nothing in this stub.
     */
    private final boolean mDeveloperModeEnabled;

    private FirebaseRemoteConfigSettings(Builder builder) {
        mDeveloperModeEnabled = builder.mDeveloperModeEnabled;
    }

    public static class Builder {
        private boolean mDeveloperModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            mDeveloperModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
