/*
 * Stand-in for Firebase Remote Config's settings.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings
{
    /**
     * Unlike the library's class, this stub offers no isDeveloperModeEnabled() getter for the
     * flag.
     */
    final boolean developerMode;

    private FirebaseRemoteConfigSettings(boolean developerMode)
    {
        this.developerMode = developerMode;
    }

    public static class Builder
    {
        private boolean developerMode;

        public Builder setDeveloperModeEnabled(boolean developerMode)
        {
            this.developerMode = developerMode;
            return this;
        }

        public FirebaseRemoteConfigSettings build()
        {
            return new FirebaseRemoteConfigSettings(developerMode);
        }
    }
}
