/*
 * Shows one full paper's results in two swipeable tabs, Analysis and Answers, backed by
 * AnalyticsForFullPaperTabsPagerAdapter. onCreate stores the paper number from the intent in a
 * static field. Fragments such as AnalyticsForFullPapersFragment read that field through
 * getM_paperNumber. Listeners keep the ViewPager page and the selected action-bar tab in step in
 * both directions.
 */
package technologies.angular.bvms.maths;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

public class AnalyticsFullPaperFragment extends ActionBarActivity implements ActionBar.TabListener {

    /**
     * Static, so it is shared across instances and holds whichever paper was opened last.
     */
    private static int m_paperNumber;
    private ActionBar actionBar;
    private ViewPager viewPager;
    private AnalyticsForFullPaperTabsPagerAdapter mAdapter;
    private String[] tabs = { "Analysis", "Answers" }; 
    private final static String[] dummy = {"a","b"};
    private static ContentResolver m_conRes = null;
    private static Uri updateUri = Uri.parse("content://technologies.angular.bvms.maths.provider/UPDATE");


    public static int getM_paperNumber() {
        return m_paperNumber ;
    }

    public void setM_paperNumber(int m_paperNumber) {
        AnalyticsFullPaperFragment.m_paperNumber = m_paperNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analytics_full_paper_fragment);
        Log.i("yqudkajcjkasd","hjfvajdshvjshfbs");

                Intent intent = getIntent();
        // The number defaults to 0 when the intent lacks the extra.
        m_paperNumber = intent.getIntExtra("technologies.angular.bvms.maths.analysis_fullpapers_adapter_message",0);
        Log.i("Hello",Integer.toString(m_paperNumber));

        viewPager =(ViewPager)findViewById(R.id.pager);

                        viewPager.setBackgroundColor(getResources().getColor(R.color.cream));

        actionBar = getSupportActionBar();

        // With only two pages, a limit of 2 keeps both fragments alive, so their views and queries
        // are not rebuilt on swiping.
        viewPager.setOffscreenPageLimit(2);

        mAdapter = new AnalyticsForFullPaperTabsPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(mAdapter);
        actionBar.setTitle("Analysis");
        actionBar.setHomeButtonEnabled(false);
        // The tab navigation mode shows the tabs added below.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);


        // Adding Tabs
        for (String tab_name : tabs) {
            // Each tab's position equals its index in tabs, which is the page index the listeners
            // pass across.
            actionBar.addTab(actionBar.newTab().setText(tab_name)
                    .setTabListener(this));
        }


        /**
         * on swiping the viewpager make respective tab selected
         * */
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // This handles the swipe to tab direction; onTabSelected handles the reverse.
            @Override
            public void onPageSelected(int position) {
                // on changing the page
                // make respected tab selected
                actionBar.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        m_conRes = getContentResolver();

    }

        @Override
   public void onBackPressed() {
        
        super.onBackPressed();

   }

                /**
                 * Sends an update statement through query on the UPDATE URI, zeroing the stored
                 * flags and time for every row of the current paper.
                 */
                private void deleteDataFromUserTable()
  {
                     Log.i("delete","working");
                String  sql_update_query = "update user_fp_questions_specific_analysis_maths set correctly_opted_flag=0, first_option_opted_flag=0, second_option_opted_flag=0, third_option_opted_flag=0, forth_option_opted_flag=0, time_taken=0, opted_flag=0 where paper_number_id=" + "'" + m_paperNumber + "'";
                    m_conRes.query(updateUri,dummy,sql_update_query,dummy,null);


  }
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Selecting a tab moves the pager to the page at the same index.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

}
