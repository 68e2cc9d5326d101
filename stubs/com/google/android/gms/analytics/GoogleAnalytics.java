/*
 * Stand-in for Google Analytics (no registry serves it): hands out a Tracker configured from the
 * app's analytics xml; the Tracker logs each hit instead of sending it.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics
{
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context)
    {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if (instance == null)
            instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    /** Makes a tracker from a configuration xml of string entries; ga_trackingId names it. */
    public Tracker newTracker(int configResId)
    {
        String trackingId = "";
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name")))
                    trackingId = parser.nextText();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable analytics configuration", e);
        }
        return new Tracker(trackingId);
    }
}
