/*
 * Shows the user's custom study plan fetched from the server, with a button that leaves for
 * PlanCustomDate to add to it. onCreate records a screen view, binds the views, wires the button
 * and then starts FetchPlanOfUser with the session's user id. The task shows a blocking dialog,
 * posts the id, and builds PlanningSnippet items on the background thread. It hands them to the UI
 * thread through the shared m_customMainPlanningDetails list and the topic count. onPostExecute
 * sets the adapter only when at least one topic arrived.
 */
package technologies.angular.bvms.maths;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCustomPlan extends ActionBarActivity {
	private ListView m_customMainPlanningListView;
	private ImageButton m_customMainPlanButtom;
	private	ArrayList<PlanningSnippet> m_customMainPlanningDetails;
	private CustomPlanningAdapter m_customMainPlanningAdapter;
	private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_list);
		// Get the tracker.
		SessionManager application = (SessionManager) getApplication();
        Tracker t = application.getTracker(SessionManager.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
    	t.setScreenName("technologies.angular.bvms.maths.MainCustomPlan");
    	// Send a screen view.
    	t.send(new HitBuilders.AppViewBuilder().build());
	
		actionBar = getSupportActionBar();
		String title = "Plan";
		actionBar.setTitle(title);
		
		// Must run before the listener and list setup below, which use the fields it fills.
		getUIElements();
		
		m_customMainPlanButtom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnCustomPlanClickable(v);
			}
		});
		setCustomPlanningListView();
	}
	
	private void getUIElements() {
		m_customMainPlanningListView = (ListView) findViewById(R.id.
				custom_planning_list_view_main_home_screen);
		m_customMainPlanButtom = (ImageButton) findViewById(R.id.
				custom_planning_add_button_main_home_screen);
	}
	
	/**
	 * Finishes this screen, so the plan list does not stay on the back stack behind
	 * PlanCustomDate.
	 */
	public void OnCustomPlanClickable(View view) {
		Intent intent = new Intent(this, PlanCustomDate.class);
		startActivity(intent);
		finish();
	}
	
	private void setCustomPlanningListView() {
		// 0 is sent when there is no session or the stored USER_ID is 0.
		int userId = 0;
		// Setting userID according to the present session
		SessionManager m_sessionManager = new SessionManager(this);
		if(m_sessionManager.isLoggedIn()) {
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			if(m_sharedPref.getInt("USER_ID", 0) != 0)
				userId = m_sharedPref.getInt("USER_ID", 0);
		}
		new FetchPlanOfUser().execute(Integer.toString(userId));
	}
	
	class FetchPlanOfUser extends AsyncTask<String, String, String> {
		// Progress Dialog
			private ProgressDialog pDialog;
			/**
			 * Set on the background thread and read in onPostExecute; it stays 0 on a failed or
			 * empty fetch, which keeps the adapter from being set.
			 */
			int number_of_planned_topic = 0;
			private static final String url_fetchUserCustomPlan = "http://www.quiz-server.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_users_custom_plan_maths.php";
			
			/**
			 * Before starting background thread
			 * Show Progress Bar Dialog
			 * */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(MainCustomPlan.this);
				pDialog.setMessage("Fetching your Plan. Please wait...");
				pDialog.setIndeterminate(false);
				// Not cancelable, so the user waits until onPostExecute dismisses it.
				pDialog.setCancelable(false);
				pDialog.show();	
			}

			/**
			 * Fetching the custom plan of the user
			 * */
			@Override
			protected String doInBackground(String... args) {
				
				HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
				// Building Parameters
				List<NameValuePair> user_details_params = new ArrayList<NameValuePair>();
				String userId = args[0];
				
				user_details_params.add(new BasicNameValuePair("user_id", userId));
				
				
				try {
					
					String response = hTTPConnection.postResponse(url_fetchUserCustomPlan, user_details_params);
					
					// value wasn't retrieved fromt he Server
					if(response == null)
						return null;
					JSONObject json_data = new JSONObject(response);
					int success;
					try {
						success = json_data.getInt("success");
						// Each entry becomes a PlanningSnippet whose id is its index, so the third
						// topic gets id 2.
						if (success == 1) {
							// Plan of the User
							JSONArray user_custom_plan_list;
							user_custom_plan_list = json_data.getJSONArray("user_custom_plan_maths_list");
							number_of_planned_topic = user_custom_plan_list.length();
							m_customMainPlanningDetails = new ArrayList<PlanningSnippet>(number_of_planned_topic);
							// looping through all planned topics
							for (int i = 0; i < user_custom_plan_list.length(); i++) {
								 PlanningSnippet m_planningSnipObj;
								JSONObject user_custom_plan_list_object = user_custom_plan_list.getJSONObject(i);
								// Storing each json item in variable
								String topic_name = user_custom_plan_list_object.getString("topic_name");
								String date_planned = user_custom_plan_list_object.getString("date_planned");
								m_planningSnipObj = new PlanningSnippet(i, topic_name, date_planned);
								m_customMainPlanningDetails.add(m_planningSnipObj);
							}
						}
						// The raw response counts as success even when success is not 1; then no
						// list is built, no toast shows and the list view stays as it was.
						return response;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}catch (Exception e) {
				}
				return null;
			}

			/**
			 * After completing background task
			 * **/
			@Override
			protected void onPostExecute(String result) {
				pDialog.dismiss();
				// A null result means no response, unparsable JSON or a missing field.
				if (result == null)
					Toast.makeText(MainCustomPlan.this, "Could not load your Plan. Please try again.", Toast.LENGTH_SHORT).show();
				// Requires the list built in doInBackground; with zero topics the view keeps no
				// adapter.
				if(number_of_planned_topic > 0) {
					m_customMainPlanningAdapter = new CustomPlanningAdapter(MainCustomPlan.this, m_customMainPlanningDetails);
					m_customMainPlanningListView.setAdapter(m_customMainPlanningAdapter);		
				}
			}				
	}
}
