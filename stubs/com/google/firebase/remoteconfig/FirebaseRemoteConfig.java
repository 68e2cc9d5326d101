/*
 * Stand-in for Firebase Remote Config. Defaults come from an xml resource of
 * <entry><key/><value/></entry> items; there is no server here, so a fetch completes at once with
 * nothing new, and activate applies whatever was fetched.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig
{
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> active = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance()
    {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings)
    {
        this.settings = settings;
    }

    /** Loads defaults from an xml resource of the running application. */
    public void setDefaults(int defaultsResId)
    {
        Map<String, String> defaults = new HashMap<>();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(defaultsResId)) {
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                if ("key".equals(parser.getName()))
                    key = parser.nextText();
                else if ("value".equals(parser.getName()))
                    defaults.put(key, parser.nextText());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable remote config defaults", e);
        }
        for (Map.Entry<String, String> entry : defaults.entrySet())
            if (!active.containsKey(entry.getKey()))
                active.put(entry.getKey(), entry.getValue());
        Log.i("RemoteConfig", "defaults loaded: " + defaults.keySet());
    }

    /** Fetch: no server answers here, so nothing new arrives. */
    public Task<Void> fetch()
    {
        Log.i("RemoteConfig", "fetched " + fetched.size() + " values");
        return new Task<>(null);
    }

    /** Activate: the fetched values replace the active ones. */
    public boolean activateFetched()
    {
        boolean changed = !fetched.isEmpty();
        active.putAll(fetched);
        fetched.clear();
        Log.i("RemoteConfig", "activated " + (changed ? "new values" : "nothing new"));
        return changed;
    }
}
