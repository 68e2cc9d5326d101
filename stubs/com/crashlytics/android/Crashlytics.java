/*
 * Stand-in for Crashlytics: a reported exception is logged under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics
{
    public static void logException(Throwable throwable)
    {
        Log.e("Crashlytics", "non-fatal", throwable);
    }
}
