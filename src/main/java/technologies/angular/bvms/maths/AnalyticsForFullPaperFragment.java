/*
 * Hosts two tabs, "Analysis" and "Answers", over a ViewPager fed by
 * AnalyticsFullPaperTabsPagerAdapter, and keeps tab selection and page position in step in both
 * directions. The paper number from the launching intent goes into a static field that the tab
 * fragments read through getM_paperNumber. That field is assigned before the adapter is attached.
 * A private helper can reset the user's answer data for the paper by sending UPDATE SQL through
 * the content provider.
 */
package technologies.angular.bvms.maths;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

public class AnalyticsForFullPaperFragment extends ActionBarActivity implements ActionBar.TabListener
{

    private ViewPager viewPager;
    private ActionBar actionBar;
    private AnalyticsFullPaperTabsPagerAdapter mAdapter;
    private String[] tabs = {"Analysis", "Answers"};

    private static ContentResolver m_conRes = null;
    private static String[] dummy = {"a", "b"};

    private static Uri updateUri = Uri.parse("content://technologies.angular.bvms.maths.provider/UPDATE");

    /**
     * Static so the pager's fragments can read it without a reference to this activity; a newer
     * instance overwrites it for all readers.
     */
    private static int m_paperNumber;

    public static int getM_paperNumber()
    {
        return m_paperNumber;
    }

    public void setM_paperNumber(int m_paperNumber)
    {
        AnalyticsForFullPaperFragment.m_paperNumber = m_paperNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analytics_full_paper_fragment);

        // Falls back to 0 when the extra is absent.
        m_paperNumber = getIntent().getIntExtra("technologies.angular.bvms.maths" +
                ".full_paper_question_message", 0);

        // Initialization
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setBackgroundColor(getResources().getColor(R.color.cream));
        actionBar = getSupportActionBar();
        // With only two pages, a limit of 2 keeps both tab fragments alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        mAdapter = new AnalyticsFullPaperTabsPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(mAdapter);
        actionBar.setTitle("Analysis");

        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Adding Tabs
        for (String tab_name : tabs)
        {
            // Each tab's listener is this activity, and onTabSelected uses the tab position as the
            // page index, so tab order must match the adapter's page order.
            actionBar.addTab(actionBar.newTab().setText(tab_name)
                    .setTabListener(this));
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Mirrors a swipe back to the tab bar so the highlighted tab follows the visible
                // page.
                actionBar.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });

        // Stored in the static field that deleteDataFromUserTable queries through.
        m_conRes = getContentResolver();

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Zeroes the correctness flags, the four option flags, the time taken and the opted flag for
     * every row of the current paper. The UPDATE statement is passed as the selection of a query
     * on the UPDATE uri, and the returned cursor is not kept.
     */
    private void deleteDataFromUserTable()
    {
        Log.i("delete", "working");
        String sql_update_query = "update user_fp_questions_specific_analysis_maths set " +
                "correctly_opted_flag=0, " +
                "first_option_opted_flag=0, " +
                "second_option_opted_flag=0, " +
                "third_option_opted_flag=0, " +
                "forth_option_opted_flag=0, " +
                "time_taken=0, " +
                "opted_flag=0 " +
                "where paper_number_id='"+m_paperNumber+"'";

        m_conRes.query(updateUri, dummy, sql_update_query, dummy, null);
    }
}
