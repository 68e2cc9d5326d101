/*
 * Stand-in for the outside preferences reader that FleyaApplication migrates from: it reads the
 * old default shared preferences file (the package name + "_preferences").
 */
package c.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class d_2
{
    private final SharedPreferences preferences;

    public d_2(Context context)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int a(String key, int defaultValue)
    {
        return preferences.getInt(key, defaultValue);
    }

    public String a(String key, String defaultValue)
    {
        return preferences.getString(key, defaultValue);
    }

    public boolean a(String key, boolean defaultValue)
    {
        return preferences.getBoolean(key, defaultValue);
    }
}
