package technologies.angular.bvms.maths;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The two tab pages of AnalyticsForFullPaperFragment, Analysis and Answers; its Answers page
 * reads that activity's paper number.
 */
public class AnalyticsFullPaperTabsPagerAdapter extends AnalyticsForFullPaperTabsPagerAdapter {

	public AnalyticsFullPaperTabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		// Only the Answers page differs from the parent; index 0 still comes from the parent
		// adapter.
		if (index == 1)
			return new AnalyticsAnswersToFullPapersFragment();
		return super.getItem(index);
	}
}
