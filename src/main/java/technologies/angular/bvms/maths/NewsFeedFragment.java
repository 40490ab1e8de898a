/*
 * Shows a news feed list fetched from a server for the current user. When its view is created the
 * fragment tags the analytics tracker, looks up the list view and starts a background request
 * through getNewsFeed. FetchNewsFeed posts the user id and turns each JSON item under the
 * news_feed_physics key into a NewsFeedSnippet stored in m_newsFeedDetails. Back on the UI thread
 * it either shows a failure toast or binds those snippets to the list through NewsFeedAdapter. The
 * list view must be found before the task starts, because onPostExecute writes to it.
 */
package technologies.angular.bvms.maths;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedFragment extends Fragment {

	private ListView m_newsFeedListView;
	private NewsFeedAdapter m_newsFeedAdapter;
	/**
	 * Filled in doInBackground and read in onPostExecute; stays null until a reply with success 1
	 * arrives.
	 */
	private ArrayList<NewsFeedSnippet> m_newsFeedDetails;
	
	@Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        
		View rootView = inflater.inflate(R.layout.news_feed, container, false);
		
		SessionManager session = ((SessionManager) getActivity().getApplication());
		Tracker t = session.getTracker(SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		// Sets the screen name on the shared app tracker for hits sent with it.
		t.setScreenName("technologies.angular.bvms.maths.NewsFeedFragment");
		
		m_newsFeedListView = (ListView) rootView.findViewById(R.id.news_feed_item);
		// Called after m_newsFeedListView is assigned, because the task's onPostExecute sets the
		// adapter on that view.
		getNewsFeed();
        return rootView;
    }
	
	private void getNewsFeed() {
		// Stays 0, and 0 is what gets sent, when nobody is logged in or no USER_ID is stored.
		int userId = 0;
		SessionManager m_sessionManager = new SessionManager(getActivity());
		if (m_sessionManager.isLoggedIn()) {
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			if (m_sharedPref.getInt("USER_ID", 0) != 0 ) userId = m_sharedPref.getInt("USER_ID", 0);
		}
		// The id is passed as a string and arrives as params[0] in doInBackground.
		new FetchNewsFeed().execute(Integer.toString(userId));
		
	}

	
	class FetchNewsFeed extends AsyncTask<String, String, String> {
		
		private ProgressDialog pDialog;
		/**
		 * Set only when the reply has success 1; otherwise it stays 0, which keeps onPostExecute
		 * from binding the list.
		 */
		private int number_of_feed_items;

		private static final String url_newsFeedPhysics = "http://www.studyapp.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_news_feed_physics.php";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			
			String userId = params[0];
			nameValuePair.add(new BasicNameValuePair("user_id",
					userId));
			Log.i("User Name", userId);
			try {
				Log.i("In News", "Feed");
				String response = hTTPConnection.postResponse(
						url_newsFeedPhysics, nameValuePair);
				Log.i("Working", response);
				// A null reply skips parsing and falls through to return null, which onPostExecute
				// reports as a load failure.
				if ( response != null ) {
					JSONObject json_data = new JSONObject(response);
					try {
						int success = json_data.getInt("success");
						// Any other success value still returns the response below but leaves
						// number_of_feed_items at 0, so no list is bound and no toast appears.
						if (success == 1) {
							JSONArray user_news_feed_list = json_data.getJSONArray("news_feed_physics");
							number_of_feed_items = user_news_feed_list.length();
							// A fresh list replaces any earlier one and is sized to the item
							// count.
							m_newsFeedDetails = new ArrayList<NewsFeedSnippet>(number_of_feed_items);
							for (int i = 0; i < user_news_feed_list.length(); i++) {
								// Every item must carry all eight keys; a missing key throws
								// JSONException, which skips the return below and ends in null.
								JSONObject user_news_feed_maths_object = user_news_feed_list.getJSONObject(i);
								int id = user_news_feed_maths_object.getInt("id");
								String title = user_news_feed_maths_object.getString("title");
								Log.i("Title", title);
								String message = user_news_feed_maths_object.getString("message");
								String date_posted = user_news_feed_maths_object.getString("date_posted");
								int image_flag = user_news_feed_maths_object.getInt("image_flag");
								int link_flag = user_news_feed_maths_object.getInt("link_flag");
								String image_address = user_news_feed_maths_object.getString("image_address");
								String link = user_news_feed_maths_object.getString("link");
								Log.i("ikjhckjas", image_address);
								NewsFeedSnippet m_newsFeedSnipObj = new NewsFeedSnippet(id, title, message, date_posted, image_flag, link_flag, image_address, link);
								Log.i("ikjhckjas", m_newsFeedSnipObj.title);
								Log.i("ikjhckjas", m_newsFeedSnipObj.image_address);
								m_newsFeedDetails.add(m_newsFeedSnipObj);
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

		
		@Override
		protected void onPostExecute(String result) {
			
			// getActivity() is null once the fragment is detached, so the toast is skipped in that
			// case.
			if ( result == null && getActivity() != null )
				Toast.makeText(getActivity(), "Could not load the News Feed. Please try again.", Toast.LENGTH_SHORT).show();
			// Both checks are needed: result is non-null for a success value other than 1, and
			// then the count is still 0 and m_newsFeedDetails may be null.
			if ( result != null && number_of_feed_items > 0 ) {
				Log.i("Number", m_newsFeedDetails.get(0).title);
				// The adapter receives the list built in doInBackground, with one row per
				// NewsFeedSnippet.
				m_newsFeedAdapter = new NewsFeedAdapter(getActivity(), m_newsFeedDetails);
				Log.i("Step 4","Created xxxxx");
			
				m_newsFeedListView.setAdapter(m_newsFeedAdapter);
				Log.i("Step 5", "Created xxxxx");
			}
			
		}
		
	}
	
	
	

}
