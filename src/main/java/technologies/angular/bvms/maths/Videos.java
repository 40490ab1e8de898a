package technologies.angular.bvms.maths;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * Screen listing the videos of one topic; it reads the local video_maths table and fills it from
 * the server only when that topic has no rows yet.
 */
public class Videos extends Activity {
	
	//list view for the videos list
	private ListView m_videoListView;
	
	//adapter for the m_videoListView
	private VideosAdapter m_videosAdapter;
	
	//array list to store the videos details to be displayed
	private ArrayList<VideosSnippet> m_videoDetails;
	
	//String for topic name
	private String m_topicName;
	
	private static ContentResolver m_conRes = null;
	/**
	 * Passed as the projection and selection args, which the provider query calls here fill but
	 * the SQL text in the selection carries the whole statement.
	 */
	private static String [] dummy = {"a","b"};
	
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");
	
	//escapes single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Doubling each quote keeps a value containing an apostrophe inside its literal, so "it's"
		// becomes 'it''s'; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.videos_list);
		
		//Google Analytics
		// Get tracker.
        Tracker t = ((SessionManager) getApplication()).getTracker(
            SessionManager.TrackerName.APP_TRACKER);
        // Set screen name.
        // Where path is a String representing the screen name.
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("technologies.angular.bvms.maths.Videos");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        
        m_topicName = getIntent().getStringExtra("technologies.angular.bvms.maths.learn_adapter_message");
        
        m_videoListView = (ListView) findViewById(R.id.videos_list_view);
        
        m_conRes = getContentResolver();
		
		// Only the row count matters here; the same query is run again in setUpVideosDetails to
		// read the rows.
		Cursor videosCount = m_conRes.query(selectUri,
        		dummy,
                "select vc.video_id, vc.video_address, vc.video_text from video_maths as vc where vc.topic='" + escapeSql(m_topicName) + "';",
                dummy,
                "");

		int num_of_videos =0;
		
		// moveToFirst is false on an empty cursor, so both a null cursor and zero rows leave the
		// count at 0.
		if(videosCount != null && videosCount.moveToFirst())
			num_of_videos = videosCount.getCount();
		if(videosCount != null)
			videosCount.close();
		
		if(num_of_videos == 0) {
			
        	// Nothing cached for this topic, so the list is built in onPostExecute once the
        	// download has stored the rows.
        	new LoadVideosMaths().execute(m_topicName);
        	
        } else {
        	
        	setUpVideosDetails();
        	
        	setUpVideosList();
        	
        }
	}
	
	private void setUpVideosDetails() {
		
		// Column order in this select fixes the indexes read below: 0 id, 1 address, 2 text.
		Cursor videoCursor = m_conRes.query(selectUri,
        		dummy,
                "select vc.video_id, vc.video_address, vc.video_text from video_maths as vc where vc.topic='" + escapeSql(m_topicName) + "';",
                dummy,
                "");
		
		int num_of_videos =0;
		
		if(videoCursor != null && videoCursor.moveToFirst())
			num_of_videos = videoCursor.getCount();
		
		// On a null or empty cursor the list is empty and the loop does not run, so
		// setUpVideosList then leaves the list view without an adapter.
		m_videoDetails = new ArrayList<VideosSnippet>(num_of_videos);
		
		for(int i=0; i<num_of_videos; i++) {
			
			int video_id = videoCursor.getInt(0);
			String video_address = videoCursor.getString(1);
			String video_text = videoCursor.getString(2);
			
			// The constructor takes text before address, the reverse of the column order.
			VideosSnippet m_videoSnipObj = new VideosSnippet(video_id, video_text, video_address);
			
			m_videoDetails.add(m_videoSnipObj);
			
			videoCursor.moveToNext();
			
		}
		if(videoCursor != null)
			videoCursor.close();
		
	}
	
	private void setUpVideosList() {
		
		// An empty result sets no adapter, so the list stays blank rather than showing an empty
		// adapter.
		if(m_videoDetails != null && m_videoDetails.size() !=0 ) {
			
			m_videosAdapter = new VideosAdapter(this, m_videoDetails);
			
			m_videoListView.setAdapter(m_videosAdapter);
			
		}
		
	}
	
	/**
	  * Background Async Task
	  * Class to make an HTTP request, get the videos for this particular maths topic, display it in the videos activity.
	  * */
	class LoadVideosMaths extends AsyncTask<String, String, String> {

        private static final String url_video_maths = "http://content.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_videos_maths.php";
        
        // Progress Dialog
        private ProgressDialog pDialog;
        private boolean m_failed = false;
        
        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Videos.this);
            pDialog.setMessage("Loading Videos. Please wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable so the user cannot dismiss it while rows are still being inserted.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All videos to be displayed
         * */
        protected String doInBackground(String... topic_name) {
        	
        	HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
        	
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        	
        	String topicNameForVideo = topic_name[0];
        	// Sent as an empty value on every request.
        	String userId="";
        	
        	//add two name value pair objects in the array list namevaluepairs to post to the server
        	nameValuePairs.add(new BasicNameValuePair("topic_name", topicNameForVideo));
        	nameValuePairs.add(new BasicNameValuePair("user_id", userId));
        	
        	try {
        		
        		String result = hTTPConnection.postResponse(url_video_maths, nameValuePairs);
        		
        		// A null result skips all inserts, and onPostExecute then finds no rows.
        		if(result != null ) {
        			
        			
        			JSONObject json_data = new JSONObject(result);

        			try {
						// checking for success tag
						int success = json_data.getInt("success");
						
						// Any other value stores nothing; the screen then stays empty.
						if (success == 1) {
							// successfully received details
						    
							JSONArray videoMaths = json_data.getJSONArray("videos_maths");
							
							for( int j=0; j < videoMaths.length(); j++) {
								
							JSONObject video_items = videoMaths.getJSONObject(j);
							
							int id = video_items.getInt("id");
							int video_id = video_items.getInt("video_id");
							int video_type_id = video_items.getInt("video_type_id");
							String topicName = video_items.getString("topic");
							String video_address = video_items.getString("video_address");
							// Turns an escaped "\/" into "/", so "a\/b" becomes "a/b".
							video_address = video_address.replaceAll("\\/", "/");
							String video_text = video_items.getString("video_text");
							String video_publisher = video_items.getString("video_publisher");
	        			
							// Adding new video to the table video_maths
							m_conRes.query(insertUri,
	        							dummy,
	        							"insert into video_maths values('" + id + "', '" + video_id + "', '" +video_type_id + "','" +escapeSql(topicName) + "', '" +escapeSql(video_address) + "', '" +escapeSql(video_text) + "', '" +escapeSql(video_publisher) + "');",
	        							dummy,
	        							"");
							
							}
							
						
						}
					} catch (JSONException e) {

						// A missing key stops the loop here, but rows already inserted stay in the
						// table.
						e.printStackTrace();
						m_failed = true;
					}
        			
        		}

			}catch (Exception e) {
				m_failed = true;
			}
        	
        	// The result is not used; onPostExecute re-reads the table unless the download failed.
        	return null;

        	
        }
        
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String result) {
            // dismiss the dialog once done
            
            pDialog.dismiss();
            
            if(m_failed) {
            	Toast.makeText(Videos.this, "Could not load videos. Please try again.", Toast.LENGTH_SHORT).show();
            	return;
            }
            
            // Runs on the UI thread after every download that did not fail.
            setUpVideosDetails();
            
            setUpVideosList();
        }
    
}
	
}
