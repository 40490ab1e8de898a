// Stand-in for the support library's DrawerLayout (not in support-v4 r7): a FrameLayout whose child
// with layout_gravity start/left is the drawer, hidden until opened; opening and closing show and
// hide it at once (no sliding) and tell the DrawerListener.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	private DrawerListener m_listener;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (isDrawerView(child))
			child.setVisibility(View.GONE);
	}

	public void setDrawerListener(DrawerListener listener) {
		m_listener = listener;
	}

	public void openDrawer(View drawerView) {
		if (isDrawerOpen(drawerView))
			return;
		drawerView.setVisibility(View.VISIBLE);
		drawerView.bringToFront();
		if (m_listener != null) {
			// onDrawerStateChanged is never called here, unlike the support library.
			m_listener.onDrawerSlide(drawerView, 1f);
			m_listener.onDrawerOpened(drawerView);
		}
	}

	public void closeDrawer(View drawerView) {
		if (!isDrawerOpen(drawerView))
			return;
		drawerView.setVisibility(View.GONE);
		if (m_listener != null) {
			m_listener.onDrawerSlide(drawerView, 0f);
			m_listener.onDrawerClosed(drawerView);
		}
	}

	public boolean isDrawerOpen(View drawerView) {
		return drawerView.getVisibility() == View.VISIBLE;
	}

	// gravity: Gravity.START or Gravity.LEFT, the side of the drawer child.
	public void openDrawer(int gravity) {
		// The gravity is ignored and the first left-side child is used; the support library picks
		// the drawer of that gravity and throws IllegalArgumentException when none exists, where
		// this returns quietly.
		View drawer = findDrawer();
		if (drawer != null)
			openDrawer(drawer);
	}

	public void closeDrawer(int gravity) {
		View drawer = findDrawer();
		if (drawer != null)
			closeDrawer(drawer);
	}

	public boolean isDrawerOpen(int gravity) {
		View drawer = findDrawer();
		return drawer != null && isDrawerOpen(drawer);
	}

	private View findDrawer() {
		for (int i = 0; i < getChildCount(); i++) {
			if (isDrawerView(getChildAt(i)))
				return getChildAt(i);
		}
		return null;
	}

	private boolean isDrawerView(View child) {
		if (!(child.getLayoutParams() instanceof FrameLayout.LayoutParams))
			return false;
		int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
		return gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
				&& (Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
						& Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
	}

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}
}
