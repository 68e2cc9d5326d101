package telraria.fleya;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: each one reports itself to analytics as it is shown.
 */
public class BaseActivity extends AppCompatActivity
{
    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsTracker.getInstance(this).trackScreen(this);
    }
}
