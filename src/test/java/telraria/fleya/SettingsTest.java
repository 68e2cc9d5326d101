package telraria.fleya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    @Test
    public void fromAppHidesColourEntriesAndShowsVersion()
    {
        Intent intent = new Intent().putExtra("started_from_app", true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        PreferenceManager manager = fragment.getPreferenceManager();
        assertNull(manager.findPreference("key_pick_fluids"));
        assertEquals("Version 3.8.0", manager.findPreference("version").getSummary().toString());
    }
}
