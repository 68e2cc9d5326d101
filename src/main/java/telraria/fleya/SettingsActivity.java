/*
 * Shows the settings screen. It sets up the toolbar with an up arrow, then places a preference
 * fragment in the container. The fragment points its preference manager at the same private
 * prefs.xml file that AppSettings listens on, loads the preference layout and hands binding to
 * SettingsScreen.
 */
package telraria.fleya;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;

/**
 * An app settings page.  Uses a static nested class for the preference fragment.
 */
@TargetApi(11)
public class SettingsActivity extends BasicActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is only enabled when an action bar
        // exists.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyPreferenceFragment()).commit();
    }

    public static class MyPreferenceFragment extends PreferenceFragmentCompat
    {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
            // The name and mode are set before addPreferencesFromResource so the preferences read
            // and write prefs.xml, not the default shared preferences file.
            getPreferenceManager().setSharedPreferencesName("prefs.xml");
            getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
            addPreferencesFromResource(R.xml.preferences);
            // This is false when the launching intent lacks the extra, and the flag is passed on
            // to SettingsScreen.
            boolean fromApp = getActivity().getIntent().getBooleanExtra("started_from_app", false);
            (new SettingsScreen(getActivity())).bindPreferences(getPreferenceManager(), fromApp);
        }
    }
}
