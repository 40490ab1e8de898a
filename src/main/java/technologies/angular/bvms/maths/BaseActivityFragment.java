/*
 * Hosts the app's main navigation. onCreate stores any user details from the launching intent in a
 * static field, wires the drawer list to selectItem and shows Home on a fresh start. selectItem
 * maps each drawer position to one of three actions: swapping a fragment into the content frame,
 * starting the forum activity, or logging out through the HomeFragment kept in m_homeFragment. It
 * then checks the row, sets the title and closes the drawer. onPostCreate, configuration changes
 * and menu clicks keep the drawer toggle in step with the action bar.
 */
package technologies.angular.bvms.maths;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The main screen: a navigation drawer whose entries swap Home, Topics, Analytics and News Feed
 * into the content frame, start the discussion forum, or log out.
 */
public class BaseActivityFragment extends ActionBarActivity {

	/**
	 * Static so fragments can read it through getM_userDetails; it keeps the last details given
	 * when the activity is started without them.
	 */
	private static UserDetails m_userDetails;

	private DrawerLayout m_drawerLayout;
	private ListView m_drawerList;
	private ActionBarDrawerToggle m_drawerToggle;
	private HomeFragment m_homeFragment;
	/**
	 * Order matters: selectItem's switch and its title lookup both index this array by drawer
	 * position.
	 */
	private String[] m_drawerItems = { "Home", "Topics", "Analytics", "News Feed",
			"Discussion Forum", "Logout" };

	public static UserDetails getM_userDetails() {
		return m_userDetails;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity_fragment);

		Intent intent = getIntent();
		if (intent.hasExtra("USER_DETAILS"))
			m_userDetails = (UserDetails) intent.getSerializableExtra("USER_DETAILS");

		m_drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		m_drawerList = (ListView) findViewById(R.id.left_drawer);
		m_drawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, m_drawerItems));
		m_drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		m_drawerToggle = new ActionBarDrawerToggle(this, m_drawerLayout, R.drawable.maths,
				R.string.drawer_open, R.string.drawer_close);
		m_drawerLayout.setDrawerListener(m_drawerToggle);

		m_homeFragment = new HomeFragment();
		// On recreation the fragment manager restores the fragment that was shown, so Home is
		// selected only on a fresh start.
		if (savedInstanceState == null)
			selectItem(0);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called once the activity's state is restored, so the toggle's indicator matches whether
		// the drawer is open.
		m_drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		m_drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A tap on the action bar's home button opens or closes the drawer before any other menu
		// handling.
		if (m_drawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	/* Positions follow m_drawerItems */
	private void selectItem(int position) {
		switch (position) {
		case 0:
			// Re-selecting Home while it is attached skips the replace, so it only re-checks the
			// row and closes the drawer.
			if (!m_homeFragment.isAdded())
				showFragment(m_homeFragment);
			break;
		case 1:
			showFragment(new TopicsListFragment());
			break;
		case 2:
			showFragment(new AnalyticsFragment());
			break;
		case 3:
			showFragment(new NewsFeedFragment());
			break;
		case 4:
			startActivity(new Intent(this, DiscussionForumMain.class));
			break;
		case 5:
			// Logging out goes through Home, which needs to be attached to start the login screen
			if (!m_homeFragment.isAdded()) {
				showFragment(m_homeFragment);
				// The commit is asynchronous; running it now attaches Home before
				// onLogoutButtonClicked is called.
				getSupportFragmentManager().executePendingTransactions();
			}
			m_homeFragment.onLogoutButtonClicked();
			break;
		}
		m_drawerList.setItemChecked(position, true);
		// Positions 4 and 5 start another screen or log out, so the title stays as it was.
		if (position < 4)
			getSupportActionBar().setTitle(m_drawerItems[position]);
		m_drawerLayout.closeDrawer(m_drawerList);
	}

	private void showFragment(Fragment fragment) {
		// replace removes whatever fragment the frame holds before adding this one, and the
		// transaction is not put on the back stack.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
	}
}
