package telraria.fleya;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class pulls in the app settings from SharedPreferences and makes them available to the rest of the app.  It
 * maintains its own set of listeners using a custom interface, and itself implements the
 * OnSharedPreferenceChangeListener interface.  Only one instance of the class should exist at a time, so it uses a
 * static construct to ensure singleton usage in the public interface.
 */
public class AppSettings implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Kept free of duplicates by addListener. notifyListeners iterates this list directly, so
     * onSettingsChanged must not add listeners, or a ConcurrentModificationException follows.
     */
    private ArrayList<OnSettingsChangedListener> listeners = new ArrayList<>();
    public int resolution;
    public int simulationRealism;
    public float gravity;
    public boolean smooth;
    public float diffuse;
    public float fade;
    public int fluidColor;
    public int colorCategory;
    /**
     * Lazily built 16384-entry lookup tables, one per ColorUtils.DEFAULTS.palettes slot. Each
     * entry stays null until getPalette first requests that index.
     */
    private int[][] palettes;
    /**
     * Unlike AnalyticsTracker.getInstance, the getter is not synchronized, so the first call must
     * come from a single thread.
     */
    private static AppSettings instance = null;
    private final Tracker tracker;
    private SharedPreferences preferences;

    public interface OnSettingsChangedListener
    {
        void onSettingsChanged();
    }

    /**
     * Private constructor that initializes default settings, adds the listener for Preference changed events, and sets
     * up pushing these preferences to the analytics tracker.  It is private because the class should be used as a
     * singleton.
     * @param appContext Context used to access the shared preferences
     */
    private AppSettings(Context appContext)
    {
        this.preferences = appContext.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        // SharedPreferences holds change listeners weakly. The static instance keeps this one
        // reachable.
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Sized like DEFAULTS.palettes so that indices line up.
        palettes = new int[ColorUtils.DEFAULTS.palettes.length][];
        loadSettings();
        // loadSettings only sets fluidColor; this call derives colorCategory from it.
        setFluidColor(fluidColor);
        tracker = AnalyticsTracker.getInstance(appContext).getTracker();
    }

    /**
     * Public method to retrieve the settings singleton.  This is in the public interface to ensure that there can only
     * be one instance of the {@link AppSettings AppSettings}
     * @param appContext Context used to retrieve the app's {@link SharedPreferences SharedPreferences}
     * @return The global {@link AppSettings AppSettings}
     */
    public static AppSettings getInstance(Context appContext)
    {
        // Stores the application context, so the singleton holds no activity.
        if (instance == null)
        {
            instance = new AppSettings(appContext.getApplicationContext());
        }
        return instance;
    }

    public void removeListener(OnSettingsChangedListener listener)
    {
        listeners.remove(listener);
    }

    private void loadSettings()
    {
        try
        {
            // Stored values are offsets or scaled values. Defaults give resolution 3 + 7 = 10,
            // realism 16 + 2 = 18, gravity 50 / 100 = 0.5 and fade 1 - 2 / 1000 = 0.998.
            resolution = preferences.getInt("resolution_29", 3) + 7;
            simulationRealism = preferences.getInt("realism_29", 16) + 2;
            gravity = preferences.getInt("gravity_29", 50) / 100f;
            fade = 1f - preferences.getInt("fade_29", 2) / 1000f;
            diffuse = remap(preferences.getInt("diffuse", 30), 0, 100, 0f, 1f);
            // Raises the 0..1 value to the fourth power, e.g. the default 30 gives 0.3^4 = 0.0081.
            diffuse *= diffuse * diffuse * diffuse;
            fluidColor = Integer.parseInt(preferences.getString("fluid_color_29", ColorUtils.PrefDefaults.defaultFluidColor));
            smooth = preferences.getBoolean("smooth_29", true);
        }
        catch (Exception e)
        {
            // This is a fallback to make sure the app's included defaults are used if any major problem happens.
            resolution = 10;
            // These match the defaults computed in the try block. diffuse is not reset here.
            simulationRealism = 18;
            gravity = 0.5f;
            fade = 0.998f;
            fluidColor = Integer.parseInt(ColorUtils.PrefDefaults.defaultFluidColor);
            smooth = true;
        }
    }

    /**
     * Each handled key recomputes its field with the same formula as loadSettings, so keep the two
     * in step. Keys not listed here do not notify listeners.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        boolean settingsChanged = true;
        switch (key)
        {
            case "fluid_color_29":
                setFluidColor(Integer.parseInt(sharedPreferences.getString(key, ColorUtils.PrefDefaults.defaultFluidColor)));
                break;
            case "resolution_29":
                resolution = sharedPreferences.getInt(key, 3) + 7;
                HitBuilders.EventBuilder resizeBuilder = new HitBuilders.EventBuilder();
                resizeBuilder.setCategory("settings");
                resizeBuilder.setAction("resolution");
                resizeBuilder.setValue(resolution);
                tracker.send(resizeBuilder.build());
                break;
            case "realism_29":
                simulationRealism = sharedPreferences.getInt(key, 16) + 2;
                HitBuilders.EventBuilder realismBuilder = new HitBuilders.EventBuilder();
                realismBuilder.setCategory("settings");
                realismBuilder.setAction("realism");
                realismBuilder.setValue(simulationRealism);
                tracker.send(realismBuilder.build());
                break;
            case "gravity_29":
                // Gravity, fade and diffuse send the raw stored value to analytics. Resolution and
                // realism send the derived value.
                int gravityEvent = sharedPreferences.getInt(key, 50);
                HitBuilders.EventBuilder gravityBuilder = new HitBuilders.EventBuilder();
                gravityBuilder.setCategory("settings");
                gravityBuilder.setAction("gravity");
                gravityBuilder.setValue(gravityEvent);
                tracker.send(gravityBuilder.build());
                gravity = gravityEvent / 100f;
                break;
            case "fade_29":
                int fadeEvent = sharedPreferences.getInt(key, 2);
                HitBuilders.EventBuilder fadeBuilder = new HitBuilders.EventBuilder();
                fadeBuilder.setCategory("settings");
                fadeBuilder.setAction("fade");
                fadeBuilder.setValue(fadeEvent);
                tracker.send(fadeBuilder.build());
                fade = 1f - fadeEvent / 1000f;
                break;
            case "diffuse":
                int diffuseEvent = sharedPreferences.getInt(key, 30);
                HitBuilders.EventBuilder diffuseBuilder = new HitBuilders.EventBuilder();
                diffuseBuilder.setCategory("settings");
                diffuseBuilder.setAction("diffuse");
                diffuseBuilder.setValue(diffuseEvent);
                tracker.send(diffuseBuilder.build());
                diffuse = remap(diffuseEvent, 0, 100, 0f, 1f);
                diffuse = diffuse * (diffuse * diffuse * diffuse);
                break;
            case "smooth_29":
                // Reads through the field rather than the argument, which is the same file because
                // only that file is registered.
                smooth = preferences.getBoolean(key, true);
                HitBuilders.EventBuilder smoothBuilder = new HitBuilders.EventBuilder();
                smoothBuilder.setCategory("settings");
                smoothBuilder.setAction("smooth");
                smoothBuilder.setValue(smooth ? 1 : 0);
                tracker.send(smoothBuilder.build());
                break;
            // Autoplay has no cached field, since isAutoplay reads the preference every time. This
            // case only records analytics and notifies.
            case "key_autoplay":
                HitBuilders.EventBuilder autoplayBuilder = new HitBuilders.EventBuilder();
                autoplayBuilder.setCategory("settings");
                autoplayBuilder.setAction("autoplay");
                autoplayBuilder.setValue(preferences.getBoolean(key, true) ? 1 : 0);
                tracker.send(autoplayBuilder.build());
                break;
            case "paletteJSON_29":
                // Slot 0 is rebuilt right away and the choice reset to 0. Saving it fires this
                // method again for "fluid_color_29" when the stored choice was not already "0".
                buildFluidPalette(preferences.getString(key, "[0xFF00FFFF, 0xFF0000FF, 0xFF000000, 0xFFFF0000, 0xFFFFFF00]"));
                setFluidColor(0);
                preferences.edit().putString("fluid_color_29", Integer.toString(fluidColor)).apply();
                break;
            default:
                settingsChanged = false;
        }
        if (settingsChanged)
            notifyListeners();
    }

    private void notifyListeners()
    {
        for (OnSettingsChangedListener listener : listeners)
        {
            if (listener != null)
                listener.onSettingsChanged();
        }
    }

    /**
     * Store the fluid color choice and derive the color category used for it.
     * @param colorValue Index of the chosen fluid color
     */
    private void setFluidColor(int colorValue)
    {
        fluidColor = colorValue;
        // Groups indices 0 and 3-6 into category 3, index 2 into category 2, and 7-9 into category
        // 0. Index 1 and any other value fall to category 1.
        switch (fluidColor)
        {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
                colorCategory = 3;
                break;
            case 2:
                colorCategory = 2;
                break;
            case 7:
            case 8:
            case 9:
                colorCategory = 0;
                break;
            default:
                colorCategory = 1;
        }
    }

    public boolean isAutoplay()
    {
        return preferences.getBoolean("key_autoplay", true);
    }

    /**
     * Removing first means a listener added repeatedly is still notified only once.
     */
    public void addListener(OnSettingsChangedListener settingsChangedListener)
    {
        removeListener(settingsChangedListener);
        listeners.add(settingsChangedListener);
    }

    private void buildFluidPalette(String serializedColorData)
    {
        try
        {
            JSONArray colorArray = new JSONArray(serializedColorData);
            int colors[] = new int[colorArray.length()];
            for (int i = 0; i < colors.length; i++)
            {
                colors[i] = colorArray.getInt(i);
            }
            // Interpolates linearly between consecutive stops. Entry i sits at stop position i *
            // (n - 1) / 16384, so with 5 stops, i = 8192 gives 2.0 (exactly the third color). The
            // position stays below n - 1, so the last stop is approached but never stored.
            palettes[0] = new int[16384];
            for (int i = 0; i < 16384; i++)
            {
                // Needs at least two colors. With fewer, colors[palIdx + 1] throws an index
                // exception that the JSONException handler does not catch.
                float paletteIndex = (float) i * (colors.length - 1) / 16384;
                int palIdx = (int) paletteIndex;
                float palFrac = paletteIndex - palIdx;
                int before = colors[palIdx];
                int after = colors[palIdx + 1];
                // Channels are interpolated separately and repacked with ColorUtils.argb, so red
                // lands in the low byte.
                int alpha = ColorUtils.lerp(Color.alpha(before), Color.alpha(after), palFrac);
                int red = ColorUtils.lerp(Color.red(before), Color.red(after), palFrac);
                int green = ColorUtils.lerp(Color.green(before), Color.green(after), palFrac);
                int blue = ColorUtils.lerp(Color.blue(before), Color.blue(after), palFrac);
                palettes[0][i] = ColorUtils.argb(alpha, red, green, blue);
            }
        }
        catch (JSONException e)
        {
            // On unparsable JSON, slot 0 shares slot 3's table. If slot 3 is not built yet, slot 0
            // stays null and the next getPalette(0) parses again.
            palettes[0] = palettes[3];
        }
    }

    private void buildPalette(int[] colors, int paletteIndex)
    {
        palettes[paletteIndex] = new int[16384];
        for (int i = 0; i < 16384; i++)
        {
            float palIdx = (float) i * (colors.length - 1) / 16384;
            int pIdx = (int) palIdx;
            float palFrac = palIdx - pIdx;
            int before = colors[pIdx];
            int after = colors[pIdx + 1];
            int alpha = ColorUtils.lerp(Color.alpha(before), Color.alpha(after), palFrac);
            int red = ColorUtils.lerp(Color.red(before), Color.red(after), palFrac);
            int green = ColorUtils.lerp(Color.green(before), Color.green(after), palFrac);
            int blue = ColorUtils.lerp(Color.blue(before), Color.blue(after), palFrac);

            palettes[paletteIndex][i] = ColorUtils.argb(alpha, red, green, blue);
        }
    }

    /**
     * Builds a table on first request and caches it. The index must lie within DEFAULTS.palettes,
     * and callers receive the cached array itself.
     */
    public int[] getPalette(int paletteIndex)
    {
        if (palettes[paletteIndex] == null)
        {
            if (paletteIndex == 0)
                buildFluidPalette(preferences.getString("paletteJSON_29", "[0xFF00FFFF, 0xFF0000FF, 0xFF000000, 0xFFFF0000, 0xFFFFFF00]"));
            else
                buildPalette(ColorUtils.DEFAULTS.palettes[paletteIndex], paletteIndex);
        }
        return palettes[paletteIndex];
    }

    /**
     * Remap a value from one range of values to another
     *
     * @param in   The value in the input range
     * @param min  The minimum bound of the input range
     * @param max  The maximum bound of the initial range
     * @param nMin The minimum bound of the output range
     * @param nMax The maximum bound of the output range
     * @return The new value of as expressed as a float
     */
    private float remap(float in, float min, float max, float nMin, float nMax)
    {
        // For example, remap(30, 0, 100, 0, 1) = 0.3. Equal min and max give Infinity or NaN
        // rather than an exception.
        return (((in - min) / (max - min)) * (nMax - nMin)) + nMin;
    }
}
