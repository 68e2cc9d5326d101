package telraria.fleya;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Manages events for Fleya's analytics tracking, using both Firebase Analytics and Google Analytics.
 */
public class AnalyticsTracker
{
    /**
     * Created on first use by getInstance and guarded by that synchronized method; there is no
     * other assignment.
     */
    private static AnalyticsTracker instance = null;

    private final FirebaseAnalytics firebaseAnalytics;
    private Tracker tracker;

    /**
     * Private constructor creates an instance using the app context.  It's private because the public interface is meant
     * to ensure a singleton instance of the tracker class.
     * @param appContext Application context used to instantiate the tracker.
     */
    private AnalyticsTracker(Context appContext)
    {
        // Both SDKs receive the application context from getInstance, so this long-lived singleton
        // holds no activity.
        firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        GoogleAnalytics gaInstance = GoogleAnalytics.getInstance(appContext);
        tracker = gaInstance.newTracker(R.xml.analytics);
    }

    /**
     * Track a screen rendered event.  Uses Firebase Analytics and Google Analytics.
     * @param activity The activity that was launched.  The class name is used in the tracking label.
     */
    void trackScreen(Activity activity)
    {
        Bundle event = new Bundle();
        // Firebase receives the fully qualified class name, while Google Analytics below receives
        // the simple name, so the two reports label the same screen differently.
        event.putString(FirebaseAnalytics.Param.ITEM_NAME, activity.getClass().getName());
        firebaseAnalytics.logEvent("view_screen", event);
        getTracker().setScreenName(activity.getClass().getSimpleName());
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends the same "version_click" name to both Firebase and Google Analytics.
     */
    void trackVersionClick()
    {
        firebaseAnalytics.logEvent("version_click", null);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory("settings");
        builder.setAction("version_click");
        getTracker().send(builder.build());
    }

    /**
     * Access the Google Analytics tracker object.
     * @return The {@link Tracker Tracker} object.
     */
    public Tracker getTracker()
    {
        return tracker;
    }

    /**
     * Set a Firebase Analytics user property
     * @param name The name of the user property.
     * @param value The value to set for the user property.
     */
    public void setUserProperty(String name, String value)
    {
        firebaseAnalytics.setUserProperty(name, value);
    }

    /**
     * Track when the easter egg is triggered.  Uses Firebase Analytics and Google Analytics.
     */
    void trackEasterEgg()
    {
        firebaseAnalytics.logEvent("easter_egg_active", null);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory("monetization");
        builder.setAction("easter_egg_active");
        getTracker().send(builder.build());
    }

    /**
     * Public interface for the analytics tracker.  This is synchronized to make it thread-safe.  The instance is
     * created on first access.
     * @param appContext Application context used to instantiate the analytics tracker
     * @return A singleton instance of the tracker class
     */
    public static synchronized AnalyticsTracker getInstance(Context appContext)
    {
        if (instance == null)
        {
            // Always stores the application context, so callers may pass any Context, including an
            // Activity.
            instance = new AnalyticsTracker(appContext.getApplicationContext());
        }
        return instance;
    }
}
