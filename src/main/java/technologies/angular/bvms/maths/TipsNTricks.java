/*
 * Shows the tips and tricks for one topic, read from the local tipstricks_maths table through the
 * provider, and downloads them only when the table holds none for that topic. onCreate counts the
 * topic's rows; on zero it starts LoadTipsNTricksMaths, which posts the topic, parses the JSON
 * reply and inserts each item through the INSERT path, then re-reads the table in onPostExecute.
 * Otherwise the rows are read at once. Both paths end in setUpTipsNTricksDetails followed by
 * setUpTipsNTricksList, an order the list needs because it shows the snippets the first call
 * builds.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsNTricks extends Activity {
	private ListView m_tipsntricksListView;
	private ArrayList<TipsNTricksSnippet> m_tipsntricksDetails;
	private TipsNTricksAdapter m_tipsntricksAdapter;
	private String m_topicName;
	/**
	 * Static and set in onCreate, so the background task can reach the same resolver.
	 */
	static private ContentResolver m_conRes = null;
	/**
	 * Passed as projection and selection arguments only to fill the slots; the provider ignores
	 * both.
	 */
	static private String dummy[] = { "a", "b" };
	static private Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	static private Uri insertUri = Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");

	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// For example, "Ratio's" becomes "Ratio''s"; a null stays null and, once concatenated,
		// gives the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipsntricks_list);
		
		Tracker t = ((SessionManager) getApplication()).getTracker(
                SessionManager.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
	    t.setScreenName("technologies.angular.bvms.maths.TipsNTricks");
	    t.send(new HitBuilders.AppViewBuilder().build());

        m_topicName = getIntent().getStringExtra(
				"technologies.angular.bvms.maths.learn_adapter_message");

		// Get the Tips N Tricks List View
		m_tipsntricksListView = (ListView) findViewById(R.id.tipsntricks_list_view);
		Log.i("Reached Here", "Got Topic List View");
		
		m_conRes = getContentResolver();
		Cursor cursor = m_conRes.query(selectUri, dummy, "select "
				+ "ttc.tiptrick_id, ttc.tiptrick_text, ttc.tiptrick_image_flag, "
				+ "ttc.tiptrick_image_address "
				+ "from tipstricks_maths as ttc where ttc.topic='"
				+ escapeSql(m_topicName) + "';", dummy, "");
		int num_of_tipsntricks = 0;
		// moveToFirst is false on an empty cursor, so the count stays 0 then.
		if (cursor != null && cursor.moveToFirst()) {
			num_of_tipsntricks = cursor.getCount();
		}
		if (cursor != null)
			cursor.close();

		// Zero rows means nothing is stored for this topic yet, so it is fetched over the network.
		if (num_of_tipsntricks == 0) {
			new LoadTipsNTricksMaths().execute(new String[]{m_topicName});
		} else {
			setUpTipsNTricksDetails();
			Log.i("Step 1", "Videos Details");		
			setUpTipsNTricksList();
			Log.i("Step 2", "Videos List");
		}
	}
	
	private void setUpTipsNTricksDetails() {
		Cursor cursor = m_conRes.query(selectUri, dummy, "select "
				+ "ttc.tiptrick_id, ttc.tiptrick_text, ttc.tiptrick_image_flag, "
				+ "ttc.tiptrick_image_address "
				+ "from tipstricks_maths as ttc where ttc.topic='"
				+ escapeSql(m_topicName) + "';", dummy, "");
		int num_of_tipsntricks = 0;
		if (cursor != null && cursor.moveToFirst()) {
			num_of_tipsntricks = cursor.getCount();
		}

		// Instantiate the Tips N Tricks Details objects
		m_tipsntricksDetails = new ArrayList<TipsNTricksSnippet>(num_of_tipsntricks);

		// The cursor already sits on the first row; columns are read by position 0 to 3 in the
		// select's order. With a count of 0 the loop never runs, so a null cursor is never read.
		for (int i = 0; i < num_of_tipsntricks; i++) {
			int tipsntricks_id = cursor.getInt(0);
			String tipsntricks_text = cursor.getString(1);
			int tipsntricks_image_flag = cursor.getInt(2);
			String tipsntricks_image_rsrc = cursor.getString(3);
			
			TipsNTricksSnippet m_tipsntricksSnipObj = new TipsNTricksSnippet(
					tipsntricks_id, tipsntricks_text, tipsntricks_image_flag, 
					tipsntricks_image_rsrc);
			
			m_tipsntricksDetails.add(m_tipsntricksSnipObj);
			cursor.moveToNext();
		}
		if (cursor != null)
			cursor.close();

	}

	/**
	 * With no snippets no adapter is set, so the list view stays empty.
	 */
	private void setUpTipsNTricksList() {
		// Determine if there are any Tips N Tricks Available at Present.
		if (m_tipsntricksDetails != null
				&& m_tipsntricksDetails.size() != 0) {
			// Initialize the Renderer for the List View
			Log.i("Step 3", "Going to create Adapter");
			m_tipsntricksAdapter = new TipsNTricksAdapter(this, m_tipsntricksDetails);
			Log.i("Step 4", "Created Adapter");
			// Set the list adapter for the Tips N Tricks List View
			m_tipsntricksListView.setAdapter(m_tipsntricksAdapter);
			Log.i("Step 5", "Assigning Adapter");
		}
	}

	class LoadTipsNTricksMaths extends AsyncTask<String, String, String> {
		// Progress Dialog
		private ProgressDialog pDialog;	
		/**
		 * Set on the background thread in doInBackground and read afterwards in onPostExecute.
		 */
		private boolean m_failed = false;
		// url to fetch the tips n tricks of a topic
		private static final String url_tiptrick_maths = "http://www.tipsource.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_tipsntricks_maths.php";

		/**
		 * Before starting background thread. Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(TipsNTricks.this);
			pDialog.setMessage("Loading Tips N Tricks. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Fetching the tips n tricks and storing them locally
		 * */
		@Override
		protected String doInBackground(String... args) {
			Log.i("In Asynch", "Code");
			HTTPConnectionHandler httpConnection = new HTTPConnectionHandler();
			ArrayList<NameValuePair> url_params = new ArrayList<NameValuePair>();

			String topic_name = args[0];
			// Sent empty, so the server receives only the topic as a real value.
			String user_id = "";
			url_params.add(new BasicNameValuePair("topic_name", topic_name));
			url_params.add(new BasicNameValuePair("user_id", user_id));
			
			try {
				Log.i("In Asynch","Step2");
				String return_string = "";
				return_string = httpConnection.postResponse(url_tiptrick_maths,
						url_params);
				Log.i("Response", return_string);

				// If Nothing is there to return done
				if (return_string == null){
					return null;
				}

				// Get the response from the POST call, building the appropriate
				// JSON structure
				JSONObject json_data = null;
				Log.i("In Asynch","Step3");

				json_data = new JSONObject(return_string);
				Log.i("In Asynch",json_data.toString());
				
				try{
					Log.i("In Asynch","Step4");
					int success = json_data
							.getInt("success");
					// Any other value neither inserts rows nor marks a failure.
					if (success == 1) {
						Log.i("In Asynch", Integer.toString(success));
	                    // Adding the tips n tricks to the Database
						JSONArray tiptrick_maths = json_data
								.getJSONArray("tiptrick_maths");
						Log.i("In Asynch",Integer.toString(tiptrick_maths.length()));
						for(int i = 0; i < tiptrick_maths.length(); i++){
							Log.i("In Asynch i", Integer.toString(i));
							JSONObject tiptrick_items = tiptrick_maths
									.getJSONObject(i);

							// Storing each json item in variable
							int id = tiptrick_items.getInt("id");
							// getInt and getString throw JSONException when a key is missing,
							// which the inner catch turns into a failure; rows inserted before
							// that item stay in the table.
							int tiptrick_id = tiptrick_items.getInt("tiptric_id");
							String topic = tiptrick_items.getString("topic");
							String tiptrick_text = tiptrick_items
									.getString("tiptrick_text");
							int tiptrick_image_flag = tiptrick_items.getInt("tiptrick_image_flag");
							String tiptrick_address = tiptrick_items
									.getString("tiptrick_address");
							
							// Every value, numbers included, goes in as a quoted literal, and
							// values go by position, so their order must match the table's column
							// order.
							m_conRes.query(insertUri, dummy, 
									"insert into tipstricks_maths values('" + id + "', "
									+ "'" + tiptrick_id + "', "
									+ "'" + escapeSql(topic) + "', "
									+ "'" + escapeSql(tiptrick_text) + "', "
									+ "'" + tiptrick_image_flag + "', "
									+ "'" + escapeSql(tiptrick_address) + "');", dummy, "");
						}
						Log.i("In Asynch","Outside for loop");
					}
				} catch(JSONException e){
					e.printStackTrace();
					m_failed = true;
				}
			} catch (Exception e) {
				// Catches the rest, including a reply that is not valid JSON, since the JSONObject
				// constructor sits outside the inner try.
				m_failed = true;
			}
			Log.i("In Asynch", "DoneAsyn Background");
			return null;
		} 

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// On failure the list is left unset and only the toast is shown.
			if (m_failed) {
				Toast.makeText(TipsNTricks.this, "Could not load tips and tricks. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			// Re-reading the table picks up the rows the background task just inserted.
			setUpTipsNTricksDetails();
			Log.i("Step 1", "Videos Details");		
			setUpTipsNTricksList();
			Log.i("Step 2", "Videos List");
		}
	}
}
