/*
 * When the rationale dialog is accepted, logs that choice and asks the system for write access to
 * external storage on behalf of the FleyaActivity.
 */
package telraria.fleya;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.analytics.HitBuilders;

class RationaleOkListener implements DialogInterface.OnClickListener
{
    final FleyaActivity activity;

    RationaleOkListener(FleyaActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory("permissions");
        builder.setAction("rationale_ok");
        activity.tracker.send(builder.build());
        // The system hands 1955 back with the result, so the activity can match that result to
        // this request.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1955);
    }
}
