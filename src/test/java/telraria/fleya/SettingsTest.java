/*
 * Checks SettingsActivity's preference screen in its two forms. Opened with the started_from_app
 * extra, and with the live-wallpaper feature present, it hides the fluid and custom-colour entries
 * and offers the wallpaper chooser. Opened without the extra, it hides the wallpaper entry and
 * offers the fluid list and the palette builder. The tests also check that seek-bar changes reach
 * AppSettings, that version taps count down to the experiment screen, and what analytics records.
 */
package telraria.fleya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SeekBarPreference;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import telraria.fleya.experiment.ExperimentActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    private SettingsActivity activity;

    @Before
    public void setUp()
    {
        TestSupport.freshSettings();
    }

    private PreferenceManager open(boolean fromApp)
    {
        Intent intent = new Intent();
        if (fromApp)
            intent.putExtra("started_from_app", true);
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idling the main looper lets the preference fragment attach before it is looked up in the
        // container.
        ShadowLooper.idleMainLooper();
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getPreferenceManager();
    }

    @Test
    public void fromAppShowsWallpaperEntryAndChangesReachSettings()
    {
        // The live-wallpaper feature is declared so that the from-app screen can offer the
        // set_as_wallpaper entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER, true);
        PreferenceManager manager = open(true);
        assertNull(manager.findPreference("key_pick_fluids"));
        assertNull(manager.findPreference("key_custom_colors"));
        assertEquals("Version 3.8.0", manager.findPreference("version").getSummary().toString());

        ((SeekBarPreference) manager.findPreference("resolution_29")).setValue(5);
        // The value 5 maps to resolution 12, the same mapping AppSettingsTest checks.
        assertEquals(12, AppSettings.getInstance(activity).resolution);

        // No chooser installed: the click starts nothing.
        manager.findPreference("set_as_wallpaper").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent chooser = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        // Registering an activity that answers the chooser action lets the second click start it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("android", "Chooser"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("android", "Chooser"),
                new android.content.IntentFilter(chooser.getAction()));
        manager.findPreference("set_as_wallpaper").performClick();
        assertEquals(chooser.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(TestSupport.logs("GoogleAnalytics").contains("action=lwp_req"));

        // Up calls onBackPressed, which finishes the screen.
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromWallpaperOffersFluidAndCustomColours()
    {
        PreferenceManager manager = open(false);
        assertNull(manager.findPreference("set_as_wallpaper"));

        manager.findPreference("key_pick_fluids").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // The list holds 10 fluids, with the default colour 3 checked.
        assertEquals(10, list.getCount());
        assertEquals(3, list.getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(5);
        // The choice is stored as a string, and AppSettings reads it back as the int 5.
        assertEquals("5", activity.getSharedPreferences("prefs.xml", 0).getString("fluid_color_29", null));
        assertEquals(5, AppSettings.getInstance(activity).fluidColor);

        manager.findPreference("key_custom_colors").performClick();
        assertEquals(PaletteBuilderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fiveVersionTapsUnlockTheExperiment()
    {
        PreferenceManager manager = open(true);
        // The first tap shows no toast; from the second on, the toast counts down (3 clicks left
        // after two taps, 1 after four), and the fifth tap sets the flag, opens ExperimentActivity
        // and finishes this screen.
        manager.findPreference("version").performClick();
        assertNull(ShadowToast.getLatestToast());
        manager.findPreference("version").performClick();
        assertEquals("Only 3 clicks left", ShadowToast.getTextOfLatestToast());
        manager.findPreference("version").performClick();
        manager.findPreference("version").performClick();
        assertEquals("Only 1 clicks left", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getSharedPreferences("prefs.xml", 0).getBoolean("key_experimental_easter_egg", false));

        manager.findPreference("version").performClick();
        assertTrue(activity.getSharedPreferences("prefs.xml", 0).getBoolean("key_experimental_easter_egg", false));
        assertEquals(ExperimentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(TestSupport.logs("FirebaseAnalytics").contains("easter_egg_active"));
    }
}
