package telraria.fleya;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A class that sets up Fleya's fluid color picker
 *
 */
public class FluidColorDialog
{

    /**
     * Shows a dialog window with the fluid color picker, then handles the click and saving the change to preferences
     * @param parentActivity The calling activity, used as a context for dialog creation.
     */
    static void show(final Activity parentActivity)
    {
        Tracker tracker = AnalyticsTracker.getInstance(parentActivity).getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory("interaction");
        builder.setAction("pick_fluid_req");
        tracker.send(builder.build());

        // Same file and key as AppSettings, so the saved choice reaches its change listener.
        final SharedPreferences preferences = parentActivity.getSharedPreferences("prefs.xml",
                Activity.MODE_PRIVATE);
        // The stored index preselects the list row. A non-numeric stored value throws
        // NumberFormatException here.
        int selected = Integer.parseInt(preferences.getString("fluid_color_29",
                ColorUtils.PrefDefaults.defaultFluidColor));
        AlertDialog dialog = new AlertDialog.Builder(parentActivity).setIcon(R.drawable.color)
                    .setTitle(R.string.menu_colors)
                    .setSingleChoiceItems(R.array.colors, selected,
                            new FluidColorListener(tracker, preferences)).create();
        // Set before show() so the dialog's window is fullscreen from the start.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        dialog.show();
    }
}
