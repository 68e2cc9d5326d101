package telraria.fleya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import telraria.fleya.experiment.ExperimentActivity;

import java.util.Locale;

/**
 * Manages the bindings for the settings screen
 */

class SettingsScreen {

    Activity activity;
    private Preference.OnPreferenceClickListener clickListener;
    private int easterEggClicks;
    Tracker tracker;

    /**
     * Each screen starts its own click count at zero, and all of its bound preferences share one
     * listener that reports back here.
     */
    SettingsScreen(Activity activity) {
        this.activity = activity;
        this.clickListener = new SettingsClickListener(this);
        this.tracker = AnalyticsTracker.getInstance(activity).getTracker();
        easterEggClicks = 0;
    }

    /**
     * Binds the preferences onPreferenceClick which are set up using an XML file.
     *
     * @param preferenceManager  manager to find the preferences within
     * @param handheld  whether the preferences are being bound for a handheld device or not
     */
    void bindPreferences(final PreferenceManager preferenceManager, final boolean handheld) {
        Preference colorPicker = preferenceManager.findPreference("key_pick_fluids");
        Preference customColors = preferenceManager.findPreference("key_custom_colors");
        Preference setWallpaper = preferenceManager.findPreference("set_as_wallpaper");
        // A non-handheld device never shows the wallpaper entry. A handheld device shows it only
        // when live wallpapers are supported.
        if (!activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_LIVE_WALLPAPER) || !handheld) {
            // hide the set wallpaper button if this is not a handheld or if it
            // isn't supported.
            PreferenceCategory appearance = (PreferenceCategory)preferenceManager.findPreference(
                    "appearance_category");
            appearance.removePreference(setWallpaper);
        } else {
            setWallpaper.setOnPreferenceClickListener(clickListener);
        }
        // The two kinds of device get opposite sets of entries. Handhelds lose the fluid and
        // custom color entries, and only non-handhelds wire them up.
        if (handheld) {
            // hide unnecessary options on handheld devices
            PreferenceCategory interaction = (PreferenceCategory)preferenceManager.findPreference(
                    "interaction_category");
            interaction.removePreference(colorPicker);
            interaction.removePreference(customColors);
        } else {
            colorPicker.setOnPreferenceClickListener(clickListener);
            customColors.setOnPreferenceClickListener(clickListener);
        }
        // display version info and make it clickable
        Preference version = preferenceManager.findPreference("version");
        // Only the version entry is null-checked. The other lookups assume their entries exist in
        // the layout.
        if (version != null) {
            version.setSummary(activity.getString(R.string.pref_version, "3.8.0"));
            version.setOnPreferenceClickListener(clickListener);
        }
    }

    /**
     * Counts clicks on the version entry. After a few clicks a countdown is shown; on the fifth
     * click the experimental easter egg is unlocked and opened.
     */
    final void onVersionClick() {
        // Click 1 shows nothing, and clicks 2 to 4 show 3, 2 and 1 clicks left. Click 5 unlocks
        // the experiment. The counter keeps growing after that, so later clicks do nothing.
        final int MAX_CLICKS = 5;
        easterEggClicks += 1;
        if (easterEggClicks > 1 && easterEggClicks < MAX_CLICKS) {
            int countdown = MAX_CLICKS - easterEggClicks;
            Resources res = activity.getResources();
            Configuration config = res.getConfiguration();
            // Any locale whose string contains "en" gets the formatted sentence. Every other
            // locale gets only the bare number.
            boolean inEnglish = config.locale.toString().toLowerCase(Locale.ROOT).contains("en");
            if (inEnglish) {
                Toast.makeText(activity, activity.getString(R.string.only_x_clicks_left, countdown),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, Integer.toString(countdown), Toast.LENGTH_SHORT).show();
            }
        }
        if (easterEggClicks == MAX_CLICKS) {
            // The unlock flag is saved with apply(), which writes in the background. Settings is
            // finished so that it is not left open under the experiment.
            SharedPreferences.Editor editor = activity.getSharedPreferences(
                    "prefs.xml", Context.MODE_PRIVATE).edit();
            editor.putBoolean("key_experimental_easter_egg", true).apply();
            activity.startActivity(new Intent(activity, ExperimentActivity.class));
            activity.finish();
            AnalyticsTracker.getInstance(activity).trackEasterEgg();
        }
    }

}
