/*
 * Handles a tap in the fluid color list. It logs the chosen index as an analytics event, saves it
 * under fluid_color_29, then closes the dialog.
 */
package telraria.fleya;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

final class FluidColorListener implements DialogInterface.OnClickListener
{
    final Tracker tracker;
    final SharedPreferences preferences;

    FluidColorListener(Tracker tracker, SharedPreferences preferences)
    {
        this.tracker = tracker;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory("pick_fluid");
        builder.setAction("color_" + which);
        tracker.send(builder.build());

        // Stored as a string because readers parse it with Integer.parseInt; AppSettings' change
        // listener on prefs.xml picks up the new value.
        preferences.edit().putString("fluid_color_29", Integer.toString(which)).apply();
        dialogInterface.dismiss();
    }
}
