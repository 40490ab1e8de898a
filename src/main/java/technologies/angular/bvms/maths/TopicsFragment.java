package technologies.angular.bvms.maths;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * Despite the name this is an activity: the Learn, Practice and Tests tabs of one topic over a
 * ViewPager.
 */
public class TopicsFragment extends ActionBarActivity implements ActionBar.TabListener {

	/**
	 * Static so the tab fragments can read the topic through getM_topicName; opening another
	 * topic replaces it for all.
	 */
	private static String m_topicName;
	private ActionBar actionBar;
	private ViewPager viewPager;
	private TopicsTabsPagerAdapter mAdapter;
	private String[] tabs = { "Learn", "Practice", "Tests" };

	/**
	 * Returns the topic of the last TopicsFragment created, or null before any has been.
	 */
	public static String getM_topicName() {
		return m_topicName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topics_fragment);

		// Set before the pager creates the tab fragments, which read it in their onCreateView
		m_topicName = getIntent().getStringExtra(TopicListAdapter.TOPIC_LIST_ADAPTER_MESSAGE);

		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getSupportActionBar();
		// Keeps all three tabs alive, so switching tabs does not rerun their queries
		viewPager.setOffscreenPageLimit(2);
		mAdapter = new TopicsTabsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);

		actionBar.setTitle(m_topicName);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		for (String tab_name : tabs) {
			actionBar.addTab(actionBar.newTab().setText(tab_name)
					.setTabListener(this));
		}

		// Keeps the selected tab in step when the user swipes pages
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab positions match page indexes only because the tabs were added in the order of the
		// tabs array.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/* Pages in the order of the tabs array */
	static class TopicsTabsPagerAdapter extends FragmentPagerAdapter {

		public TopicsTabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Cases must keep the order of the tabs array: 0 Learn, 1 Practice, 2 Tests.
			switch (index) {
			case 0:
				return new LearnItemsFragment();
			case 1:
				return new PracticeFragment();
			case 2:
				return new TopicTestsListFragment();
			}
			return null;
		}

		@Override
		public int getCount() {
			// Must equal tabs.length and the number of cases in getItem, or tabs and pages fall
			// out of step.
			return 3;
		}
	}
}
