/*
 * Dispatches clicks on settings preferences by key. The version entry is counted in analytics and
 * then passed to the screen's easter-egg counter, and the fluids entry opens a color dialog. The
 * custom-colors and wallpaper entries each send an interaction event before starting an activity.
 * Activity and tracker come from the SettingsScreen that created this listener, which binds it
 * only to the preferences kept for the device.
 */
package telraria.fleya;

import android.app.WallpaperManager;
import android.content.Intent;
import android.support.v7.preference.Preference;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;

class SettingsClickListener implements Preference.OnPreferenceClickListener {

    /**
     * Owner of the activity, the analytics tracker and the click counter used by every branch.
     */
    final SettingsScreen screen;

    SettingsClickListener(final SettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Keys other than these four fall through and do nothing.
        switch (preference.getKey()) {
            case "version":
                AnalyticsTracker.getInstance(screen.activity).trackVersionClick();
                screen.onVersionClick();
                break;
            case "key_pick_fluids": {
                FluidColorDialog.show(screen.activity);
                break;
            }
            case "key_custom_colors": {
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory("interaction");
                builder.setAction("custom_colors_req");
                screen.tracker.send(builder.build());
                Intent openColorChooser = new Intent(screen.activity, PaletteBuilderActivity.class);
                screen.activity.startActivity(openColorChooser);
                break;
            }
            case "set_as_wallpaper": {
                // if clicked, tries to open the live wallpaper picker
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory("interaction");
                builder.setAction("lwp_req");
                screen.tracker.send(builder.build());
                Intent intent = new Intent();
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                // some devices have no live wallpaper picker
                if (screen.activity.getPackageManager().resolveActivity(intent, 0) != null) {
                    try {
                        screen.activity.startActivity(intent);
                    } catch (RuntimeException exception) {
                        Crashlytics.logException(exception);
                    }
                }
                break;
            }
        }
        // Returning false marks the click as not consumed, so the preference's default click
        // handling still runs.
        return false;
    }
}
