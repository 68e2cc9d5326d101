/*
 * Stand-in for the Google Analytics tracker: each hit is logged under the tag "GoogleAnalytics"
 * with its tracking id and current screen, where the real one would send it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker
{
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId)
    {
        this.trackingId = trackingId;
    }

    /** Sets the screen name that later hits carry. */
    public void setScreenName(String screenName)
    {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit)
    {
        Map<String, String> sent = new TreeMap<>(hit);
        if (screenName != null)
            sent.put("screen", screenName);
        Log.i("GoogleAnalytics", trackingId + " " + sent);
    }
}
