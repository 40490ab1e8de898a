// Stand-in for appcompat-v7's ActionBar (appcompat is not on Maven Central): hands each call on to
// the framework android.app.ActionBar; tab listeners get a support-v4 FragmentTransaction of the
// activity's support FragmentManager, committed when the listener put something in it.
package android.support.v7.app;

import android.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;

public class ActionBar {

	public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

	private final FragmentActivity m_activity;
	private final android.app.ActionBar m_actionBar;

	ActionBar(FragmentActivity activity, android.app.ActionBar actionBar) {
		m_activity = activity;
		m_actionBar = actionBar;
	}

	public void setTitle(CharSequence title) {
		m_actionBar.setTitle(title);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		m_actionBar.setHomeButtonEnabled(enabled);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		m_actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		m_actionBar.setDisplayShowTitleEnabled(showTitle);
	}

	public void setNavigationMode(int mode) {
		m_actionBar.setNavigationMode(mode);
	}

	public Tab newTab() {
		return new Tab(m_activity, m_actionBar.newTab());
	}

	public void addTab(Tab tab) {
		m_actionBar.addTab(tab.m_tab);
	}

	public void setSelectedNavigationItem(int position) {
		m_actionBar.setSelectedNavigationItem(position);
	}

	public static class Tab {

		private final FragmentActivity m_activity;
		private final android.app.ActionBar.Tab m_tab;

		Tab(FragmentActivity activity, android.app.ActionBar.Tab tab) {
			m_activity = activity;
			m_tab = tab;
		}

		public Tab setText(CharSequence text) {
			m_tab.setText(text);
			return this;
		}

		public int getPosition() {
			return m_tab.getPosition();
		}

		public Tab setTabListener(final TabListener listener) {
			m_tab.setTabListener(new android.app.ActionBar.TabListener() {
				public void onTabSelected(android.app.ActionBar.Tab tab, FragmentTransaction ignored) {
					android.support.v4.app.FragmentTransaction ft = begin();
					listener.onTabSelected(Tab.this, ft);
					commit(ft);
				}

				public void onTabUnselected(android.app.ActionBar.Tab tab, FragmentTransaction ignored) {
					android.support.v4.app.FragmentTransaction ft = begin();
					listener.onTabUnselected(Tab.this, ft);
					commit(ft);
				}

				public void onTabReselected(android.app.ActionBar.Tab tab, FragmentTransaction ignored) {
					android.support.v4.app.FragmentTransaction ft = begin();
					listener.onTabReselected(Tab.this, ft);
					commit(ft);
				}
			});
			return this;
		}

		private android.support.v4.app.FragmentTransaction begin() {
			return m_activity.getSupportFragmentManager().beginTransaction()
					.disallowAddToBackStack();
		}

		private static void commit(android.support.v4.app.FragmentTransaction ft) {
			if (!ft.isEmpty())
				ft.commit();
		}
	}

	public interface TabListener {
		void onTabSelected(Tab tab, android.support.v4.app.FragmentTransaction ft);

		void onTabUnselected(Tab tab, android.support.v4.app.FragmentTransaction ft);

		void onTabReselected(Tab tab, android.support.v4.app.FragmentTransaction ft);
	}
}
