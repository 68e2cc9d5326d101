package telraria.fleya;

import android.support.v7.widget.Toolbar;

/**
 * A screen whose own Toolbar is its action bar; the Up arrow goes back.
 */
public class BasicActivity extends BaseActivity
{
    protected void setupToolbar(Toolbar toolbar)
    {
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }
}
