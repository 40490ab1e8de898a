/*
 * Lists the full papers available to the current user. onCreate clears the local fp_list_maths
 * table, works out the user id from the session (zero when not logged in) and starts
 * LoadFullPapersMaths. The task posts that id to the server, writes each returned paper's
 * statistics into fp_list_maths and builds the names Paper 1, Paper 2 and so on. onPostExecute
 * then turns those names into FullPapersListSnippet rows for FullPapersListAdapter. The background
 * task writes m_fullPapersList and m_numOfFullPapers, and getSnippetObjReady reads them
 * afterwards.
 */
package technologies.angular.bvms.maths;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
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

public class FullPapersList extends ActionBarActivity
{
	private ActionBar actionBar;
	private ContentResolver m_conRes = null;
	private String[] dummy = {"a", "b"};
	private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");
	private static Uri deleteUri = Uri.parse("content://technologies.angular.bvms.maths.provider/DELETE");
	private ListView m_fullPapersListView;
	private ArrayList<String> m_fullPapersList;
	private int m_numOfFullPapers;
	private FullPapersListAdapter m_fullPapersAdapter;
	private ArrayList<FullPapersListSnippet> m_fullPapersListSnip;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_papers_list);
		Tracker t = ((SessionManager)getApplication()).getTracker( SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
	    t.setScreenName("technologies.angular.bvms.maths.FullPapersList");
	    t.send(new HitBuilders.AppViewBuilder().build());
		actionBar = getSupportActionBar();
		actionBar.setTitle("Full Papers");
		m_fullPapersListView = (ListView)findViewById(R.id.full_papers_list_views);
		m_conRes = getContentResolver();
		// Emptying the table first means it holds only the rows written by this fetch.
		m_conRes.query(deleteUri, dummy, "delete from fp_list_maths;", dummy, "");
		int m_userId = 0;
		SessionManager m_sessionManager;
		SharedPreferences m_sharedPref;
		m_sessionManager = new SessionManager(FullPapersList.this);
		if(m_sessionManager.isLoggedIn() == true)
		{
			m_sharedPref = m_sessionManager.getUserDetails();
			// A stored id of zero is treated like no id, so the server then receives "0".
			if(m_sharedPref.getInt("USER_ID", 0) != 0)
				m_userId = m_sharedPref.getInt("USER_ID", 0);	
		}
		new LoadFullPapersMaths().execute(Integer.toString(m_userId));
	}
	/**
	 * Every row gets image flag 0 and a paper number one above its position, so the adapter shows
	 * the number and a tap opens that paper; for example, position 2 is shown as 3 with the name
	 * Paper 3.
	 */
	private void getSnippetObjReady()
	{
		// A null list, as after a failed or empty fetch, leaves the count as it stood.
		if(m_fullPapersList != null)
			m_numOfFullPapers = m_fullPapersList.size();
		m_fullPapersListSnip = new ArrayList<FullPapersListSnippet>(m_numOfFullPapers);
		for(int i = 0; i < m_numOfFullPapers; i++)
		{
			int imgFlg = 0;
			int imgRsc = 0;
			FullPapersListSnippet fullPapersSnipObj = new FullPapersListSnippet(i, imgFlg, imgRsc, (i+1), m_fullPapersList.get(i));
			m_fullPapersListSnip.add(fullPapersSnipObj);
		}
		m_fullPapersAdapter = new FullPapersListAdapter(FullPapersList.this, m_fullPapersListSnip, m_numOfFullPapers);
		m_fullPapersListView.setAdapter(m_fullPapersAdapter);
	}
	class LoadFullPapersMaths extends AsyncTask<String, String, String> 
	{
		private ProgressDialog pDialog;
		private static final String url_fullPapers_maths = "http://www.prepsite.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_full_papers_maths.php";
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(FullPapersList.this);
			pDialog.setMessage("Loading Papers. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... values) 
		{
			HTTPConnectionHandler hTTPConnection_full_papers = new HTTPConnectionHandler();
			ArrayList<NameValuePair> nameValuePairs_full_paper = new ArrayList<NameValuePair>();
			String user_id = values[0];
			nameValuePairs_full_paper.add(new BasicNameValuePair("user_id", user_id));
			try 
			{
				String jsonStr_full_paper_list = hTTPConnection_full_papers.postResponse(url_fullPapers_maths, nameValuePairs_full_paper);
				if(jsonStr_full_paper_list!=null) 
				{
					JSONObject json_data_full_paper_list = new JSONObject(jsonStr_full_paper_list);
					try
					{
						int success = json_data_full_paper_list.getInt("success");
						if(success == 1) 
						{
							// papers found
							// Getting Array of Papers
						    JSONArray full_papers_maths = json_data_full_paper_list.getJSONArray("full_papers_maths");
						    // Set on the background thread; getSnippetObjReady reads it after the
						    // task finishes.
						    m_numOfFullPapers = full_papers_maths.length();
						    m_fullPapersList = new ArrayList<String>(m_numOfFullPapers);
						    for (int i = 0; i < full_papers_maths.length(); i++) 
						    {
						        JSONObject full_paper = full_papers_maths.getJSONObject(i);
						        int paperNumberId = full_paper.getInt("paper_number_id");
						        int numberOfQuestions = full_paper.getInt("total_number_of_questions");
						        int totalTimeTaken = full_paper.getInt("total_time_taken_solve");
						        int avgTimeToSolve = full_paper.getInt("average_time_taken_solve");
						        int noOfTimesOpted = full_paper.getInt("number_of_times_opted");
						        int optimumTimeRequired = full_paper.getInt("optimum_time_required");
						        // The cursor returned by this insert is not kept; all the values
						        // are ints, so none are escaped.
						        m_conRes.query(insertUri, dummy, "insert into fp_list_maths values('"+i+"1', '"+paperNumberId+"', '"+avgTimeToSolve+"', '"+totalTimeTaken+"', '"+noOfTimesOpted+"', '"+numberOfQuestions+"', '"+optimumTimeRequired+"');", dummy, "");
						        String paperName = "Paper ";
						        // Names follow display order, e.g. index 0 becomes "Paper 1".
						        paperName = paperName.concat(Integer.toString(i+1));
						        m_fullPapersList.add(paperName);
						    }
						} 
						else 
						{
							// A success value other than 1 returns null, so no error toast is
							// shown.
							return null;
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						// Any non-null result makes onPostExecute show the error toast.
						return "failed";
					}
				}
			} 
			catch (Exception e) 
			{
				return "failed";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// show the loaded papers, then dismiss the dialog
			getSnippetObjReady();
			pDialog.dismiss();
			if(result != null)
				Toast.makeText(FullPapersList.this, "Could not load papers. Please try again.", Toast.LENGTH_SHORT).show();
		}
	}
}
