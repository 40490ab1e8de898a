package technologies.angular.bvms.maths;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: shows the signed-in user's name, the Facebook profile picture and the custom plan
 * list fetched from the server.
 */
public class HomeFragment extends Fragment {

	private ProfilePictureView userProfilePictureView;
	private TextView m_userNameDisplay;
	private static String[] dummy= new String[] { "a", "b" };
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	private static ContentResolver m_conRes = null;
	private UserDetails m_user_details;
	private SessionManager m_sessionManager;
	private ArrayList<PlanningSnippet> m_customPlanningDetails;
	private ListView m_customPlanningListView;
	private CustomPlanningAdapter m_customPlanningAdapter;
	private ImageButton m_customPlanButtom;
	private Button m_customMainPlanLaunch;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Get the view from /res/layout/home.xml
		View rootView = inflater.inflate(R.layout.home, container, false);
		
		// The cast requires the application class to be SessionManager, or it throws
		// ClassCastException.
		Tracker t = ((SessionManager) getActivity().getApplication()).getTracker(
				SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName("technologies.angular.bvms.maths.HomeFragment");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// The resolver is kept in a static field, so every instance shares the last one assigned.
		m_conRes = getActivity().getContentResolver();
		
		// Get user name and profile picture view
		getUIElements(rootView);
		
		// Get user details
		m_user_details = BaseActivityFragment.getM_userDetails();

		m_sessionManager = new SessionManager(getActivity());
        // When not logged in, this starts Login and finishes the host activity, but the rest of
        // this method still runs.
        if (!m_sessionManager.isLoggedIn())
        	startLoginActivity();
        
        // Link the components to the UI - main custom plan
        m_customMainPlanLaunch = (Button) rootView.findViewById(R.id.check_plan_button);
        m_customMainPlanLaunch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnCheckPlanClickable(v);
			}
		});
		
		// m_customPlanButtom is set by getUIElements above, which must run before this line.
		m_customPlanButtom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnCustomPlanClickable(v);
			}
		});
		
        getUserDetails();
        
		// Check if there is a currently logged in user
	    // and they are linked to a Facebook account.
	    Session session = ParseFacebookUtils.getSession();
		// The picture is filled only for an open Facebook session; the name has already been set
		// by getUserDetails.
		if ((session != null) && session.isOpened()) 
			updateViewsWithProfileInfo();
			
		//Set custom made planning for the user
		setCustomPlanningListView();
		
		return rootView;
	}
	
	
	/* Called in onCreateView in HomeFragment */
	private void OnCheckPlanClickable(View v){
		
		Intent intent = new Intent(getActivity(),
				MainCustomPlan.class);
		startActivity(intent);
	}

	/* Called on onCreateView in HomeFragment */
	private void setCustomPlanningListView() {
		// userId stays 0 when not logged in or when no USER_ID is stored, and "0" is then sent as
		// user_id.
		int userId = 0;
		SessionManager m_sessionManager = new SessionManager(getActivity());
		if(m_sessionManager.isLoggedIn()){
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			if( m_sharedPref.getInt("USER_ID", 0) != 0)
				userId = m_sharedPref.getInt("USER_ID", 0);				
		}
		// Get the details of all the planned topics
		new FetchPlanOfUserHomeActivity().execute(Integer.toString(userId));
	}

	/* Called in onCreateView in HomeFragment */
	private void startLoginActivity() {
		// Start an intent for the login activity
        Intent intent = new Intent(getActivity(), Login.class);
        // CLEAR_TOP | NEW_TASK together with finish() keeps Back from returning to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish();
	}

	/* Called in onCreateView in HomeFragment */
	private void getUserDetails(){
		if(m_sessionManager.isLoggedIn())
			m_userNameDisplay.setText(m_sessionManager.getUserDetails().getString("USER_NAME", ""));
	}
	
	/* Called in onCreateView in HomeFragment */
	private void getUIElements(View view) {
		
		// Get references to text fields and controls for the home activity
		m_userNameDisplay = (TextView) view.findViewById(R.id.user_name);
		userProfilePictureView = (ProfilePictureView) view.findViewById(R.id.userProfilePicture);
		m_customPlanningListView = (ListView) view.findViewById(R.id.custom_planning_list_view);
		m_customPlanButtom = (ImageButton) view.findViewById(R.id.custom_planning_add_button);
	}
	
	/* Called in onCreateView in HomeFragment */
	public void OnCustomPlanClickable(View view) {
		
		Intent intent = new Intent(getActivity(), PlanCustomDate.class);
        startActivity(intent);
        // The host activity is finished, so leaving PlanCustomDate does not come back to this
        // screen.
        getActivity().finish();
	}
	
	/* Called in onCreateView in HomeFragment */
	private void updateViewsWithProfileInfo() {
		// Get the user's data from session manager
		
		if(m_sessionManager.isLoggedIn()){
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			
			// Set the id of the profile picture so that the 
			// profile picture view can fetch the profile picture from Facebook
			// Check if the facebook profile id is empty till the time the user information is updated.
			if(!"".equals(m_sharedPref.getString("USER_FACEBOOK_ID", "")))
				userProfilePictureView.setProfileId(m_sharedPref.getString("USER_FACEBOOK_ID", ""));
			else
				userProfilePictureView.setProfileId(null);
			
			// Set the Textview's text with the user's name
			if(!"".equals(m_sharedPref.getString("USER_NAME", "")))
				m_userNameDisplay.setText(m_sharedPref.getString("USER_NAME", ""));
			else
				m_userNameDisplay.setText("");
		}
	}
	
	public void onLogoutButtonClicked() {
	    // Log the user out
	    ParseUser.logOut();
	    // Parse is logged out first, then the local session, and only then is the login screen
	    // opened.
	    m_sessionManager.logoutUser();

	    // Go to the login view
	    startLoginActivity();
	}
	
	
	/****************************************************			Helper classes and asynchronous tasks go here			********************************************************/

	class FetchPlanOfUserHomeActivity extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;
		
		/**
		 * This stays 0 unless the server answers success == 1 with a non-empty list; onPostExecute
		 * relies on it to decide whether to build the adapter.
		 */
		int number_of_planned_topic = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Set number of planned topic and each user planning snippets
		 * */
		protected String doInBackground(String... params) {

			// Post the request with HTTPConnectionHandler
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();

			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			
			String userId = params[0];
			pair.add(new BasicNameValuePair("user_id", userId));
			try {
				String response = hTTPConnection.postResponse(
						FetchPlanOfUserHomeActivity.url_fetchUserCustomPlan, pair);
				if (response != null) {
					JSONObject json_data = new JSONObject(response);
					try {

						// Any success value other than 1 still returns the non-null response, so
						// no toast appears. Only a failed request or unparsable JSON leads to
						// null.
						if (json_data.getInt("success") == 1) {
							// Get the JSON Array using the JSON data
							JSONArray user_custom_plan_list = json_data
									.getJSONArray("user_custom_plan_maths_list");
							number_of_planned_topic = user_custom_plan_list.length();
							// A new list replaces the previous one on every fetch.
							m_customPlanningDetails = new ArrayList<PlanningSnippet>( number_of_planned_topic );
							// Initialize the planning snippet for every planned topic
							for (int i = 0; i < user_custom_plan_list.length(); i++) {

								// Get each object from the JSON Array
								JSONObject user_custom_plan_list_object = user_custom_plan_list
										.getJSONObject(i);

								// Get the values in the object
								String topic_name = user_custom_plan_list_object.getString("topic_name");
								String date_planned = user_custom_plan_list_object.getString("date_planned");
								// The array index i becomes the snippet id, so ids are 0..n-1 in
								// server order.
								PlanningSnippet m_planningSnipObj = new PlanningSnippet(i, topic_name, date_planned);
								m_customPlanningDetails.add(m_planningSnipObj);
							}
						}
						return response;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * After completing background task show the planned topics
		 * **/
		protected void onPostExecute(String result) {
			
			// getActivity() is null once the fragment has been detached before the task finished.
			if (result == null && getActivity() != null)
				Toast.makeText(getActivity(), "Could not load your Plan. Please try again.", Toast.LENGTH_SHORT).show();
			// A count above 0 means doInBackground filled m_customPlanningDetails on this run.
			if(number_of_planned_topic > 0){
				
				m_customPlanningAdapter = new CustomPlanningAdapter( getActivity(), m_customPlanningDetails );
				m_customPlanningListView.setAdapter(m_customPlanningAdapter);
			}
		}
		
		// URL of the service returning the user's custom plan
		private static final String url_fetchUserCustomPlan = "http://www.mathsplanner.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_users_custom_plan_maths.php";
		
	}
	
}
