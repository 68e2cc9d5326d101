/*
 * Logs that the permission rationale was declined, using the FleyaActivity's tracker, then cancels
 * the dialog without requesting any permission.
 */
package telraria.fleya;

import android.content.DialogInterface;

import com.google.android.gms.analytics.HitBuilders;

class RationaleCancelListener implements DialogInterface.OnClickListener
{
    final FleyaActivity activity;

    RationaleCancelListener(FleyaActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory("permissions");
        builder.setAction("rationale_canceled");
        activity.tracker.send(builder.build());
        dialog.cancel();
    }
}
