/*
 * Stand-in for Firebase Analytics: events and user properties are logged under the tag
 * "FirebaseAnalytics" where the real one would upload them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics
{
    private static FirebaseAnalytics instance;

    public static class Param
    {
        public static final String ITEM_NAME = "item_name";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params)
    {
        Log.i("FirebaseAnalytics", "event " + name + (params == null ? "" : " " + params));
    }

    public void setUserProperty(String name, String value)
    {
        Log.i("FirebaseAnalytics", "property " + name + "=" + value);
    }
}
