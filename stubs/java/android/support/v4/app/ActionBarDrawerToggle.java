// Stand-in for the support library's ActionBarDrawerToggle (not in support-v4 r7): the DrawerListener
// that ties the action bar's home button to a DrawerLayout; home opens or closes the drawer.
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

/**
 * Empty in this stub; the library's toggle moves its indicator image along with the drawer as it
 * slides.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	private final Activity m_activity;
	private final DrawerLayout m_drawerLayout;
	private final int m_drawerImageRes;
	private final int m_openDrawerContentDescRes;
	private final int m_closeDrawerContentDescRes;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		m_activity = activity;
		m_drawerLayout = drawerLayout;
		m_drawerImageRes = drawerImageRes;
		m_openDrawerContentDescRes = openDrawerContentDescRes;
		m_closeDrawerContentDescRes = closeDrawerContentDescRes;
	}

	// Shows the drawer image as the home indicator, described by what pressing it does.
	public void syncState() {
		android.app.ActionBar actionBar = m_activity.getActionBar();
		if (actionBar == null)
			return;
		actionBar.setHomeAsUpIndicator(m_drawerImageRes);
		actionBar.setHomeActionContentDescription(m_drawerLayout.isDrawerOpen(Gravity.START)
				? m_closeDrawerContentDescRes : m_openDrawerContentDescRes);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == null || item.getItemId() != android.R.id.home)
			return false;
		if (m_drawerLayout.isDrawerOpen(Gravity.START))
			m_drawerLayout.closeDrawer(Gravity.START);
		else
			m_drawerLayout.openDrawer(Gravity.START);
		return true;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		syncState();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		syncState();
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
