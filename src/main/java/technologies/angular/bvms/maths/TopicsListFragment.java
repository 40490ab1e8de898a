/*
 * Fragment that downloads the maths topic list from a server, shows it, and mirrors it into the
 * local topics_maths table. onCreateView clears that table through the provider. setUpTopicDetails
 * then picks the user id and starts LoadTopicsMaths. The task posts the id on a background thread
 * and fills m_topicDetails with a fixed "Full Papers" entry followed by one entry per received
 * topic, inserting each topic into the table as it goes. onPostExecute then builds the
 * TopicListAdapter on the UI thread from the m_topicDetails the task left behind.
 */
package technologies.angular.bvms.maths;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicsListFragment extends Fragment {
	
	private ListView m_topicListView;
	private TopicListAdapter m_topicListAdapter;
	private ArrayList<TopicSnippet> m_topicDetails;
	
	private static Uri deleteUri = Uri.parse
    ("content://technologies.angular.bvms.maths.provider/DELETE");
	
	private static Uri insertUri = Uri.parse
    ("content://technologies.angular.bvms.maths.provider/INSERT");
	
	private String[] dummy = new String[] {"a", "b"};
	private ContentResolver m_conRes = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		View rootView = inflater.inflate(R.layout.topic_list, container, false);
		
		m_topicListView = (ListView) rootView.findViewById(R.id.topic_list_view);
		
		m_conRes = getActivity().getContentResolver();
		// The SQL goes through query as the selection string. It runs before the download starts,
		// so the table is emptied even if the download later fails or returns nothing.
		m_conRes.query(deleteUri, dummy, 
        	    "delete from topics_maths;", dummy, "");	
    	
    	setUpTopicDetails();
    	
		return rootView;
    }
	
	private void setUpTopicDetails()
	{
		
		// Stays 0 when nobody is logged in or the stored USER_ID is 0, and 0 is then what gets
		// sent.
		int m_userId = 0;
		
		SessionManager m_sessionManager = new SessionManager(getActivity());
		
		if(m_sessionManager.isLoggedIn())
		{
		SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
		
		if(m_sharedPref.getInt("USER_ID", 0) != 0)
		{
		m_userId = m_sharedPref.getInt("USER_ID", 0);
		
		}
		}
    	
		// The id is sent as a string and becomes the "user_id" POST field.
		new LoadTopicsMaths().execute(Integer.toString(m_userId));		
	}
	
	private void setUpTopicList()
	{
		// A failed or unsuccessful download leaves m_topicDetails null and no adapter is set; a
		// successful one always holds at least the "Full Papers" entry.
		if(m_topicDetails != null && m_topicDetails.size() != 0)
		{
			m_topicListAdapter = new TopicListAdapter(this.getActivity(),m_topicDetails);
	
		m_topicListView.setAdapter(m_topicListAdapter);
		}
		
	}
	
	
	class LoadTopicsMaths extends AsyncTask<String, String, String> {
		
		/**
		 * Not cancelable, so it blocks the screen until onPostExecute dismisses it.
		 */
		private ProgressDialog pDialog;
		
		private static final String url_topics_maths 
		  = "http://www.topics-server.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_topics_maths.php";
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pDialog = new ProgressDialog(TopicsListFragment.this.getActivity());
			pDialog.setMessage("Loading Topics. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Fetches the maths topics from the server and stores them locally
		 * */
		protected String doInBackground(String... params) {
				
				HTTPConnectionHandler hTTPConnection_topics = new HTTPConnectionHandler();
				
				ArrayList arrayList_topics = new ArrayList();
				
				String userId = params[0];
				
				arrayList_topics.add(new BasicNameValuePair("user_id", userId));
				
				
				try {
					
					
					String response_topics = hTTPConnection_topics.postResponse(url_topics_maths, arrayList_topics);
					if(response_topics != null)
					{
						JSONObject json_data_topics = new JSONObject(response_topics);
						
						
						try
						{
						// Only success == 1 is processed; any other value leaves m_topicDetails as
						// it was.
						int success = json_data_topics.getInt("success");
						
						
						if(success == 1)
						{
							JSONArray topics_maths = json_data_topics.getJSONArray("topics_maths");
							
							int n = topics_maths.length();
							
							// Room for the "Full Papers" entry plus n topics.
							m_topicDetails = new ArrayList<TopicSnippet>(n+1);
							
							TopicSnippet m_fullPaperObj = new TopicSnippet(0, "Full Papers");
							
							m_topicDetails.add(m_fullPaperObj);
							
							int i;
							TopicSnippet m_topDetSnipObj;
							String topicName;
							
							for(i = 0;i < topics_maths.length(); i++)
							{
								JSONObject topics_items = topics_maths.getJSONObject(i);
								topicName= topics_items.getString("topicName");
								// The topic at index i gets id i+1 both in the list and in the
								// inserted row, after the id-0 "Full Papers" entry; for example,
								// the second topic gets id 2.
								m_topDetSnipObj = new TopicSnippet(i + 1, topicName);
								m_topicDetails.add(m_topDetSnipObj);
								
								// Escape single quotes so the topic name cannot break out of the SQL literal
								m_conRes.query(insertUri, dummy, 
							        	    "insert into topics_maths values('"+(i+1)+"', '"+topicName.replace("'", "''")+"');", dummy, "");
								
							}
		
						}
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
				} 
		}
		catch(Exception e)
		{
		
		}
					
					
				
		// The result is always null; onPostExecute works from m_topicDetails instead.
		return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			// show the loaded topics, then dismiss the dialog
			setUpTopicList();
			pDialog.dismiss();
			
		}

}
	}
