/*
 * Decides on launch whether to download the maths content: a hasVisited flag in the
 * FIRST_TIME_VISIT preferences chooses between starting SettingUpMaths and going straight to
 * BaseActivityFragment, with the USER_DETAILS extra passed through unchanged either way.
 * SettingUpMaths posts to two server scripts in turn, parses each JSON reply and turns every array
 * element into an INSERT statement sent through the content provider. Its m_failed field carries
 * the download outcome from the background thread to onPostExecute, which rolls the flag back
 * before opening the home screen.
 */
package technologies.angular.bvms.maths;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the first-launch setup, then moves to BaseActivityFragment once the task ends; later
 * launches move there at once.
 */
public class SettingUpApplication extends ActionBarActivity {
	
	/**
	 * Null when the launching intent has no extras; showHome forwards it as is.
	 */
	private UserDetails m_user_details;
	private static ContentResolver m_conRes = null;
	private static String[] dummy = {"a", "b"};
	
	/**
	 * Both URIs are used through query(), with a whole SQL statement as the selection string; the
	 * cursors from INSERT calls are not used.
	 */
	private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	
	
	private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup);
		
		actionBar = getSupportActionBar();
		String title = "Setting Application";
		actionBar.setTitle(title);
		
		Intent intent = getIntent();  
		Bundle user_content = intent.getExtras();
		if(user_content != null){
			// Read under the key USER_DETAILS and put back under the same key in showHome.
			m_user_details = (UserDetails)(user_content.get("USER_DETAILS"));
		}
		
		m_conRes = getContentResolver();
		
		//check for the user_id
        Cursor cursor  = m_conRes.query(selectUri, dummy, "select user_id from user_details;", dummy, "");
        
        if(cursor != null && cursor.getCount() != 0){
        	cursor.moveToFirst();
        	cursor.getInt(0);
        }
        if(cursor != null)
        	cursor.close();
		
		// A fresh install has no hasVisited key, so the default false starts the setup task.
		SharedPreferences sp = getSharedPreferences("FIRST_TIME_VISIT", MODE_PRIVATE);

		boolean hasVisited = sp.getBoolean("hasVisited", false);

		// The flag is committed right after starting the task; onPostExecute clears it again if a
		// download failed, so that the next launch sets up again.
		if (!hasVisited)
		{
			//This is the first time the activity is loaded
			new SettingUpMaths().execute();

			SharedPreferences.Editor e = sp.edit();
			e.putBoolean("hasVisited", true);
			e.commit();
		}
		else
			showHome();
	}
	
	/**
	 * finish() takes this activity off the back stack, so Back from the home screen does not
	 * return here.
	 */
	private void showHome() {
		Intent intent = new Intent(SettingUpApplication.this, BaseActivityFragment.class);
		intent.putExtra("USER_DETAILS", m_user_details);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Background Async Task that fetches the maths topic tests and their initial analysis
	 * from the server and stores them in the local database
	 * */
	class SettingUpMaths extends AsyncTask<String, String, String> {
		
		/**
		 * Both endpoints receive the same single user_id parameter, sent as an empty string.
		 */
		private static final String url_topics_tests_maths = "http://www.server.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_topics_tests_maths.php";
		private static final String url_topicTestUserAnalysis_maths = "http://www.server.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_topic_test_user_analysis_maths.php";
		
		/**
		 * Not cancelable, so it covers the screen from onPreExecute until onPostExecute dismisses
		 * it.
		 */
		private ProgressDialog pDialog;
		// Set when a download or its answer failed; rows met again on a later try fail on their
		// keys and do not count.
		private boolean m_failed = false;
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SettingUpApplication.this);
			pDialog.setMessage("Setting up your application. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		/**
		 * getting data and updating it
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			ArrayList<BasicNameValuePair> arrayList = new ArrayList<BasicNameValuePair>();	
			String user_id = "";
			arrayList.add(new BasicNameValuePair("user_id",user_id));
            try {
            	String response = hTTPConnection.postResponse(url_topics_tests_maths, arrayList);
            	// A null reply ends the whole task at once: the second download is skipped and
            	// m_failed stays false.
            	if(response == null)
            		return null;
	            JSONObject json_data;
	            // Parsing sits outside the inner try, so a reply that is not a JSON object reaches
	            // the outer catch and sets m_failed.
	            json_data = new JSONObject(response);
				// Missing or mistyped fields are caught here and only printed, so they do not mark
				// the setup as failed.
				try {
					// checking for success tag
		            int success = json_data.getInt("success");
		            // Any other success value stores nothing and is not treated as a failure.
		            if (success == 1) {
		                JSONArray topic_tests_maths = json_data.getJSONArray("topic_tests_maths");
		                int topicTestId, numberOfQuestions, totalTimeToSolve, avgTimeToSolve, numOfTimesOpted, optimumTimeRequired;
		            	String topicName;
		            	
		                // looping through all topic tests
		                //store the topic tests to the database
		                for (int i = 0; i < topic_tests_maths.length(); i++) {
		                    JSONObject topic_test = topic_tests_maths.getJSONObject(i);
		                    topicTestId = topic_test.getInt("topic_tests_id");
		                    topicName = topic_test.getString("topic");
		                    numberOfQuestions = topic_test.getInt("number_of_questions");
		                    totalTimeToSolve = topic_test.getInt("total_time_taken_solve");
		                    avgTimeToSolve = topic_test.getInt("average_time_taken_solve");
		                    numOfTimesOpted = topic_test.getInt("number_of_times_opted");
		                    optimumTimeRequired = topic_test.getInt("optimum_time_required");
		                    
		                    // The first column is the index with 1 appended as text, e.g. i = 0
		                    // gives '01' and i = 12 gives '121'; numbers are quoted as text and
		                    // the topic is escaped with sqlEscapeString.
		                    m_conRes.query(insertUri, dummy, "insert into topic_test_list_maths values('" + i + "1', '" + topicTestId + "', " +
									DatabaseUtils.sqlEscapeString(topicName) + ", " +
									"'" + numberOfQuestions + "', " +
									"'" + totalTimeToSolve + "', " +
									"'" + avgTimeToSolve + "', " +
									"'" + numOfTimesOpted + "', " +
									"'" + optimumTimeRequired + "');", dummy, "");
		                }
		            }
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            
			} catch (IOException | JSONException e) {
				// Only IOException from postResponse and the top-level JSON parse error reach
				// here; any other exception falls to the empty catch below and leaves the flag
				// unchanged.
				m_failed = true;
			} catch (Exception e) {
			}
			
			
			//***************************************************************************************************************
			HTTPConnectionHandler hTTPConnection_user_specific_tt_ana_initially = new HTTPConnectionHandler();
			ArrayList<BasicNameValuePair> arrayList_user_specific_tt_ana_initially = new ArrayList<BasicNameValuePair>();	
			String user_id2 = "";
			arrayList_user_specific_tt_ana_initially.add(new BasicNameValuePair("user_id",user_id2));
            try {
            	String response_user_specific_tt_ana_initially = hTTPConnection_user_specific_tt_ana_initially.postResponse(url_topicTestUserAnalysis_maths, arrayList_user_specific_tt_ana_initially);
            	// Same rule as the first stage: a null reply ends the task without marking
            	// failure.
            	if(response_user_specific_tt_ana_initially == null)
            		return null;
            	JSONObject json_data_user_specific_tt_ana_initially;
            	json_data_user_specific_tt_ana_initially = new JSONObject(response_user_specific_tt_ana_initially);
	            
				try {
					// checking for success tag
		            int success = json_data_user_specific_tt_ana_initially.getInt("success");
		            if (success == 1) {
		                JSONArray usTtAnalysis = json_data_user_specific_tt_ana_initially.getJSONArray("user_specific_topic_test_initial_analysis");
		                String topic;
		                int number_of_tests, number_of_tests_opted;
		                
		                // looping through all topic analysis items
		                //store the analysis to the database
		                for (int i = 0; i < usTtAnalysis.length(); i++) {
		                    JSONObject usTtAnalysisItem = usTtAnalysis.getJSONObject(i);
		                    topic = usTtAnalysisItem.getString("topic");
		                    number_of_tests = usTtAnalysisItem.getInt("number_of_tests");
		                    number_of_tests_opted = usTtAnalysisItem.getInt("number_of_tests_opted");
		                    
		                    // Each row holds the topic, escaped with sqlEscapeString, and its two
		                    // counts quoted as text.
		                    m_conRes.query(insertUri, dummy, "insert into user_specific_topic_test_list_analysis values(" + DatabaseUtils.sqlEscapeString(topic) + ", " +
									"'" + number_of_tests + "', " +
									"'" + number_of_tests_opted + "');", dummy, "");
		                }
		            }
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            
			} catch (IOException | JSONException e) {
				m_failed = true;
			} catch (Exception e) {
			}
			

			// The result is unused; onPostExecute reads m_failed instead.
			return null;
		}
		
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			// dismiss the dialog
			pDialog.dismiss();
			// Set by either stage; clearing hasVisited makes the next launch run the setup again,
			// and the home screen opens in both cases.
			if (m_failed) {
				getSharedPreferences("FIRST_TIME_VISIT", MODE_PRIVATE).edit().putBoolean("hasVisited", false).commit();
				Toast.makeText(SettingUpApplication.this, "Could not set up your application. It will try again at the next start.", Toast.LENGTH_SHORT).show();
			}
			showHome();
		}
	}
}
