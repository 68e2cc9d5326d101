/*
 * Checks what FleyaApplication.onCreate does at start. It marks the preferences as migrated,
 * records the direct distribution channel, logs the first install to both analytics, and loads and
 * activates the remote-config defaults. Values from the older default preferences file are copied
 * into prefs.xml only once.
 */
package telraria.fleya;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    @Test
    public void startRecordsInstallAndLoadsRemoteConfig()
    {
        // Robolectric has already run FleyaApplication.onCreate.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs.xml", 0);
        assertTrue(prefs.getBoolean("has_migrated", false));
        assertEquals("direct", prefs.getString("original_distribution_channel", null));
        assertTrue(TestSupport.logs("GoogleAnalytics").contains("action=first_install"));
        assertTrue(TestSupport.logs("FirebaseAnalytics").contains("distribution_channel=direct"));
        assertTrue(TestSupport.logs("RemoteConfig").contains("defaults loaded"));
        assertTrue(TestSupport.logs("RemoteConfig").contains("activated"));
    }

    @Test
    public void oldDefaultPreferencesAreCopiedOnce()
    {
        FleyaApplication app = (FleyaApplication) RuntimeEnvironment.getApplication();
        SharedPreferences old = app.getSharedPreferences("telraria.fleya_preferences", Context.MODE_PRIVATE);
        SharedPreferences prefs = app.getSharedPreferences("prefs.xml", 0);
        old.edit().putInt("gravity_29", 80).putString("fluid_color_29", "7").putBoolean("key_autoplay", false).commit();
        // Removing both markers makes the next onCreate behave like a first start, so the
        // migration runs again.
        prefs.edit().remove("has_migrated").remove("original_distribution_channel").commit();

        app.onCreate();
        assertEquals(80, prefs.getInt("gravity_29", 0));
        assertEquals("7", prefs.getString("fluid_color_29", null));
        assertFalse(prefs.getBoolean("key_autoplay", true));
        // fade_29 was never written to the old file; 2 is what start leaves in prefs.xml for it.
        assertEquals(2, prefs.getInt("fade_29", 0));

        // Migrated once: later starts leave the app's own values alone.
        old.edit().putInt("gravity_29", 10).commit();
        app.onCreate();
        assertEquals(80, prefs.getInt("gravity_29", 0));
    }
}
