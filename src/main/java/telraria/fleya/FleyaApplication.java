package telraria.fleya;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Helper methods to be run at first launch and at every launch. Also transfers preferences from the "old" default shared preferences file into its own file.
 */
public class FleyaApplication extends Application
{

    /**
     * Loads the shared preferences located in prefs.xml.
     */
    private void ensurePrefs()
    {
        getSharedPreferences("prefs.xml", MODE_PRIVATE);
    }

    /**
     * First-launch effects.
     */
    private void recordFirstInstall()
    {
        SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
        int oldestVersion = prefs.getInt("oldest_version", 30800);

        // Keep track of the oldest version of the app that the user has installed.
        if (oldestVersion == 30800) {
            prefs.edit().putInt("oldest_version", oldestVersion).apply();
        }

        String originalChannel = prefs.getString("original_distribution_channel",
                null);
        // Null means no channel was ever recorded, so the first-install event goes out once per
        // preferences file; clearing app data sends it again.
        if (originalChannel == null) {
            String channel = getString(R.string.original_distribution_channel);
            AnalyticsTracker.getInstance(this).setUserProperty("distribution_channel", channel);

            Tracker tracker = AnalyticsTracker.getInstance(this).getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("distribution")
                    .setAction("first_install").setLabel(channel).build());
            prefs.edit().putString("original_distribution_channel", channel)
                    .apply();
        }
    }

    /**
     * Copies over preferences from the old default preference file into the app's own preference file. This make sure that users who've installed from a prior version won't likely notice any unexpected changes.
     */
    private void migratePreferences()
    {
        SharedPreferences newPrefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
        // Migration runs only once. The flag goes into the same editor as the copied values, so
        // all of them are applied together.
        if (newPrefs.getBoolean("has_migrated", false)) {
            return;
        }

        SharedPreferences oldPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor newEdit = newPrefs.edit();
        newEdit.putInt("file_index_29", oldPrefs.getInt("file_index_29", 0))
                .putString(
                        "paletteJSON_29",
                        oldPrefs.getString("paletteJSON_29",
                                "[0xFF00FFFF, 0xFF0000FF, 0xFF000000, 0xFFFF0000, 0xFFFFFF00]"))
                .putBoolean(
                        "key_autoplay",
                        oldPrefs.getBoolean("key_autoplay", true))
                .putString(
                        "fluid_color_29",
                        oldPrefs.getString("fluid_color_29", ColorUtils.PrefDefaults.defaultFluidColor)).putInt(
                        "resolution_29",
                        oldPrefs.getInt("resolution_29", 3)).putInt(
                        "realism_29",
                        oldPrefs.getInt("realism_29", 16)).putInt(
                        "gravity_29",
                        oldPrefs.getInt("gravity_29", 50)).putInt(
                        "fade_29",
                        oldPrefs.getInt("fade_29", 2)).putInt("diffuse",
                        oldPrefs.getInt("diffuse", 30))
                .putString(
                        "fluid_color_29",
                        oldPrefs.getString("fluid_color_29", ColorUtils.PrefDefaults.defaultFluidColor)).putBoolean(
                        "smooth_29",
                        oldPrefs.getBoolean("smooth_29", true)).putInt(
                        "oldest_version",
                        oldPrefs.getInt("oldest_version", 30800))
                .putBoolean("has_migrated", true);
        // apply writes to disk later, but the values are visible at once to later reads in this
        // process.
        newEdit.apply();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Migration comes first so recordFirstInstall sees an oldest_version copied from the old
        // file.
        migratePreferences();
        recordFirstInstall();
        ensurePrefs();
        FirebaseSetup.initRemoteConfig();
        FirebaseSetup.attachFetchListener();
    }
}
