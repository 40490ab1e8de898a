package technologies.angular.bvms.maths;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two tab pages of AnalyticsForFullPaperFragment, Analysis and Answers.
 */
public class AnalyticsFullPaperTabsPagerAdapter extends FragmentPagerAdapter {

	public AnalyticsFullPaperTabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new AnalyticsForFullPapersFragment();
		case 1:
			return new AnalyticsAnswersToFullPapersFragment();
		}
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
