/*
 * Stand-in for Firebase Remote Config's settings, under the shortened name the app uses.
 */
package com.google.firebase.e;

public class e
{
    final boolean developerMode;

    private e(boolean developerMode)
    {
        this.developerMode = developerMode;
    }

    public static class Builder
    {
        private boolean developerMode;

        public Builder a(boolean developerMode)
        {
            this.developerMode = developerMode;
            return this;
        }

        public e a()
        {
            return new e(developerMode);
        }
    }
}
