/*
 * Checks under Robolectric how AppSettings turns stored preference values into its public fields,
 * how it tells listeners about changes to its own keys, how it maps a fluid colour to a category,
 * and how it builds and caches palettes, including a custom one read from JSON. Each test starts
 * from TestSupport.freshSettings and edits prefs.xml directly, so the assertions show that
 * AppSettings follows edits made outside it.
 */
package telraria.fleya;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest
{
    private SharedPreferences prefs;

    @Before
    public void setUp()
    {
        TestSupport.freshSettings();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs.xml", 0);
    }

    private AppSettings settings()
    {
        return AppSettings.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedValuesMapThroughTheFormulas()
    {
        AppSettings settings = settings();
        // These are the values produced from the fresh defaults.
        assertEquals(10, settings.resolution);
        assertEquals(18, settings.simulationRealism);
        assertEquals(0.5f, settings.gravity, 1e-6f);
        assertEquals(0.998f, settings.fade, 1e-6f);
        assertEquals(0.0081f, settings.diffuse, 1e-6f);
        assertTrue(settings.smooth);

        final int[] notified = {0};
        settings.addListener(() -> notified[0]++);
        // One commit changes six keys, and the count of 6 below shows one notification per changed
        // key. Examples of the mapping: resolution 5 gives 12, realism 0 gives 2, gravity 100
        // gives 1f and fade 20 gives 0.98f.
        prefs.edit().putInt("resolution_29", 5).putInt("realism_29", 0).putInt("gravity_29", 100)
                .putInt("fade_29", 20).putInt("diffuse", 100).putBoolean("smooth_29", false).commit();
        assertEquals(12, settings.resolution);
        assertEquals(2, settings.simulationRealism);
        assertEquals(1f, settings.gravity, 1e-6f);
        assertEquals(0.98f, settings.fade, 1e-6f);
        assertEquals(1f, settings.diffuse, 1e-6f);
        assertFalse(settings.smooth);
        assertEquals(6, notified[0]);
        assertTrue(TestSupport.logs("GoogleAnalytics").contains("action=resolution"));

        // A key that AppSettings does not use triggers no notification.
        prefs.edit().putString("unrelated", "x").commit();
        assertEquals(6, notified[0]);
    }

    @Test
    public void fluidColourPicksItsCategory()
    {
        AppSettings settings = settings();
        // Each pair is a stored colour and its expected category; for example 6 maps to 3, while 7
        // and 9 map to 0.
        int[][] expected = {{0, 3}, {1, 1}, {2, 2}, {3, 3}, {6, 3}, {7, 0}, {9, 0}};
        for (int[] pair : expected) {
            prefs.edit().putString("fluid_color_29", Integer.toString(pair[0])).commit();
            assertEquals(pair[0], settings.fluidColor);
            assertEquals("colour " + pair[0], pair[1], settings.colorCategory);
        }
    }

    @Test
    public void unreadableStoredColourFallsBackToDefaults()
    {
        // The stored resolution of 6 is ignored as well, so an unreadable colour leaves the fields
        // checked here at their defaults.
        prefs.edit().putString("fluid_color_29", "x").putInt("resolution_29", 6).commit();
        AppSettings settings = settings();
        assertEquals(3, settings.fluidColor);
        assertEquals(10, settings.resolution);
        assertEquals(3, settings.colorCategory);
    }

    @Test
    public void builtInPaletteInterpolatesWithRedInTheLowByte()
    {
        int[] warm = settings().getPalette(1);
        // The stop at 1/3 is entry ceil(16384 / 3) = 5462. The mask 0xffff00ff keeps alpha, blue
        // and the low red byte and drops green, so only the red stop is tested.
        assertEquals(16384, warm.length);
        // Warm is black, red, yellow, pale yellow: entry 0 is black, the stop at 1/3 pure red.
        assertEquals(0xff000000, warm[0]);
        int third = (int) Math.ceil(16384 / 3.0);
        assertEquals(0xff0000ff, warm[third] & 0xffff00ff);
        // assertSame shows that the palette array is cached and not rebuilt.
        assertSame(warm, settings().getPalette(1));
    }

    @Test
    public void customPaletteComesFromJsonAndBadJsonBorrowsNight()
    {
        AppSettings settings = settings();
        // The two stops are opaque black and white. Entry 8192 sits halfway between them, giving
        // grey 128 from the rounded 127.5.
        prefs.edit().putString("paletteJSON_29", "[-16777216, -1]").commit();
        int[] custom = settings.getPalette(0);
        assertEquals(0xff000000, custom[0]);
        assertEquals(ColorUtils.argb(255, 128, 128, 128), custom[8192]);
        // Once a custom palette is stored, the stored fluid colour reads "0".
        assertEquals("0", prefs.getString("fluid_color_29", null));

        prefs.edit().putString("paletteJSON_29", "not json").commit();
        // With JSON that cannot be parsed, palette 0 is the very same array as palette 3.
        assertSame(settings.getPalette(3), settings.getPalette(0));
    }
}
