/*
 * Shows, for one topic named by the launching intent, how many questions it has, how many were
 * answered correctly and how many were attempted. onCreate reports a screen view to the
 * application's analytics tracker and titles the action bar with the topic. It then finds the
 * views, runs three counting queries and writes the counts, in that order.
 */
package technologies.angular.bvms.maths;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsForTopics extends ActionBarActivity{

   private String m_topicName;

	   private TextView m_totalNumberOfQuestionsDisplay;
	   private int m_totalNumberOfQuestions;

	   private TextView m_totalNumberOfCorrectlyOptedQuestionsDisplay;
	   private int m_totalNumberOfCorrectlyOptedQuestions;

	   private TextView m_totalNumberOfOptedQuestionsDisplay;
	   private int m_totalNumberOfOptedQuestions;

	   private Cursor m_cursor;

	   private ActionBar actionBar;

	   /**
	    * Passed as both projection and selection arguments; the query text goes in the selection
	    * slot.
	    */
	   private final static String[] dummy = {"a","b"};

	   /**
	    * Static, and reassigned on each onCreate before any query runs.
	    */
	   private static ContentResolver m_conRes = null; 

	   private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analytics_for_topics);

            // Get tracker.
    Tracker t = ((SessionManager) getApplication()).getTracker(
        SessionManager.TrackerName.APP_TRACKER);

    // Set screen name.
    t.enableAdvertisingIdCollection(true);
    // The screen name set here is attached to the screen-view hit sent next.
    t.setScreenName("technologies.angular.bvms.maths.AnalyticsForTopics");

    // Send a screen view.
    t.send(new HitBuilders.AppViewBuilder().build());


               // The topic name arrives under the key AnalyticsFragmentAdapter uses when it starts
               // this activity.
               m_topicName = getIntent().getStringExtra(AnalyticsFragmentAdapter.ANALYTICS_FRAGEMENT_ADAPTER_MESSAGE);

        actionBar = getSupportActionBar();
           // The topic name is appended to "Analytics " to form the title.
           actionBar.setTitle("Analytics ".concat(m_topicName));
           m_conRes = getContentResolver();



           getUIElements();
           getDataFromDatabase();
           setDataToUiElements();

    }

    private void getUIElements()
   {
	   m_totalNumberOfQuestionsDisplay = (TextView)findViewById(R.id.total_number_of_questions_display);
	   m_totalNumberOfCorrectlyOptedQuestionsDisplay = (TextView)findViewById(R.id.number_of_correctly_opted_questions_display);
	   m_totalNumberOfOptedQuestionsDisplay = (TextView)findViewById(R.id.number_of_opted_questions_display);
   }


   private void getDataFromDatabase()
   {
	   // sqlEscapeString wraps the topic in single quotes and doubles any quote inside it, so a
	   // name with an apostrophe still forms one literal.
	   m_cursor = m_conRes.query(selectUri,dummy,"select * from user_specific_tw_questions_analysis_maths where topic=" + DatabaseUtils.sqlEscapeString(m_topicName),dummy,null);

	   if(m_cursor!=null)
	   m_cursor.moveToFirst();

	   // The number of matching rows is the topic's question count.
	   m_totalNumberOfQuestions = m_cursor.getCount();
	   m_cursor.close();

	   m_cursor = m_conRes.query(selectUri,dummy,"select * from user_specific_tw_questions_analysis_maths where topic=" + DatabaseUtils.sqlEscapeString(m_topicName) + " and correctly_opted_flag=1",dummy,null);
	   if(m_cursor!=null)
	   m_cursor.moveToFirst();

	   m_totalNumberOfCorrectlyOptedQuestions = m_cursor.getCount();
	   m_cursor.close();

	   // In this table the flag alone marks an attempt: 1 or 2 count as attempted, while only 1
	   // counts as correct.
	   m_cursor = m_conRes.query(selectUri,dummy,"select * from user_specific_tw_questions_analysis_maths where topic=" + DatabaseUtils.sqlEscapeString(m_topicName) + " and (correctly_opted_flag=1 or correctly_opted_flag=2)",dummy,null);
	   if(m_cursor!=null)
	   m_cursor.moveToFirst();

	   m_totalNumberOfOptedQuestions = m_cursor.getCount();
	   m_cursor.close();


   }

   private void setDataToUiElements()
   {
     m_totalNumberOfQuestionsDisplay.setText(Integer.toString(m_totalNumberOfQuestions));
     m_totalNumberOfCorrectlyOptedQuestionsDisplay.setText(Integer.toString(m_totalNumberOfCorrectlyOptedQuestions));
     m_totalNumberOfOptedQuestionsDisplay.setText(Integer.toString(m_totalNumberOfOptedQuestions));
   }

    @Override
   public void onBackPressed() {
        // Back opens the main screen with CLEAR_TOP, so an existing instance of it is brought
        // forward with the activities above it removed.
        Intent intent = new Intent(this, BaseActivityFragment.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

   }
}
