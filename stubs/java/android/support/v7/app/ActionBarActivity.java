// Stand-in for appcompat-v7's ActionBarActivity (appcompat is not on Maven Central): a support-v4
// FragmentActivity whose support action bar hands every call on to the framework action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	private ActionBar m_supportActionBar;

	// Null when the theme has no action bar, like getActionBar().
	public ActionBar getSupportActionBar() {
		if (m_supportActionBar == null && getActionBar() != null)
			m_supportActionBar = new ActionBar(this, getActionBar());
		return m_supportActionBar;
	}
}
