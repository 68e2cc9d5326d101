/*
 * Shows the experiment screen by inflating its layout on creation and adds nothing else.
 */
package telraria.fleya.experiment;

import android.os.Bundle;

import telraria.fleya.BaseActivity;
import telraria.fleya.R;

public class ExperimentActivity extends BaseActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_experiment );
	}
}
