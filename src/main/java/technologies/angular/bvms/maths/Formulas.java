/*
 * Shows the formulas for one topic, passed in through the launching intent, as a list. onCreate
 * first counts the rows for that topic in the local formulas_maths table through the content
 * provider. If there are none and the network is up, LoadFormulasMaths posts the topic to the
 * server and inserts each returned formula into the same table. Back on the UI thread, the
 * activity then re-reads the table into FormulasSnippet objects and hands them to FormulasAdapter.
 * The SQL text travels in the selection argument of query, for reads and inserts alike, and every
 * string value is passed through escapeSql first.
 */
package technologies.angular.bvms.maths;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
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

public class Formulas extends ActionBarActivity 
{
	private ActionBar actionBar;
	private ListView m_formulasListView;
	private FormulasAdapter m_formulasAdapter;
	private ArrayList<FormulasSnippet> m_formulasDetails;
	private String m_topicName;
	/**
	 * Static so the background task can reach it; onCreate sets it before any query runs or any
	 * task starts.
	 */
	private static ContentResolver m_conRes = null;
	/**
	 * Passed as both projection and selection arguments, while the SQL itself sits in the
	 * selection string.
	 */
	private static String [] dummy = {"a", "b"};
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formula_list);
		Tracker t = ((SessionManager)getApplication()).getTracker( SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
	    t.setScreenName("technologies.angular.bvms.maths.Formulas");
	    t.send(new HitBuilders.AppViewBuilder().build());
		Intent topicSelectedIntent = getIntent();
		m_topicName = topicSelectedIntent.getStringExtra("technologies.angular.bvms.maths.learn_adapter_message");
		actionBar = getSupportActionBar();
		actionBar.setTitle("Formulas ".concat(m_topicName));
		m_formulasListView = (ListView)findViewById(R.id.formulas_list_view);
		m_conRes = getContentResolver();
		// Only the row count matters here; setUpFormulasDetails reads the rows themselves again.
		Cursor mCur = m_conRes.query(selectUri, dummy, "select fc.formula_id, fc.formula_text, fc.formula_image_flag, fc.formula_image_address from formulas_maths as fc where fc.topic='"+escapeSql(m_topicName)+"';", dummy, "");
		int num_of_formulas = 0;
		if(mCur != null && mCur.moveToFirst())
		{
			num_of_formulas = mCur.getCount();
		}
		if(mCur != null)
			mCur.close();
		// An empty cache triggers a download; with no network, nothing is shown beyond the toast.
		if(num_of_formulas == 0)
		{
			if(Utils.isNetworkAvailable(this) == true)
			{
				new LoadFormulasMaths().execute(m_topicName);
			} 
			else
			{
				Toast.makeText(this, "Please Check Your Network Connectivity", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			setUpFormulasDetails();
			setUpFormulasList();
		}
	}
	// Doubles single quotes so a value can be placed inside an SQL string literal
	private static String escapeSql(String value)
	{
		// For example, "Pythagoras' rule" becomes "Pythagoras'' rule", so the quote cannot end the
		// literal early.
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Rebuilds m_formulasDetails from the cached rows for the topic, in cursor order; a null or
	 * empty cursor yields an empty list.
	 */
	private void setUpFormulasDetails()
	{
		Cursor mCur = m_conRes.query(selectUri, dummy, "select fc.formula_id, fc.formula_text, fc.formula_image_flag, fc.formula_image_address from formulas_maths as fc where fc.topic='"+escapeSql(m_topicName)+"';", dummy, "");
		int num_of_formulas = 0;
		if(mCur != null && mCur.moveToFirst())
		{
			num_of_formulas = mCur.getCount();
		}
		
		m_formulasDetails = new ArrayList<FormulasSnippet>(num_of_formulas);
		// moveToFirst above already placed the cursor on the first row, so each pass reads the
		// current row and then advances.
		for(int i = 0; i < num_of_formulas; i++)
		{
			// Columns 0 to 3 follow the order of the select list: id, text, image flag, image
			// address.
			int formula_id = mCur.getInt(0);
			String formula_text = mCur.getString(1);
			int formulas_image_flag = mCur.getInt(2);
			String formula_image_rsrc = mCur.getString(3);
			FormulasSnippet m_formulasSnipObj = new FormulasSnippet(formula_id, formula_text, formulas_image_flag, formula_image_rsrc);
			m_formulasDetails.add(m_formulasSnipObj);
			mCur.moveToNext();
		}
		if(mCur != null)
			mCur.close();
	}
	private void setUpFormulasList()
	{
		// Leaves the list view without an adapter when there is nothing to show.
		if(m_formulasDetails == null || m_formulasDetails.size() == 0)
			return;
		m_formulasAdapter = new FormulasAdapter(this, m_formulasDetails);
		m_formulasListView.setAdapter(m_formulasAdapter);
	}
	/**
	 * Runs the download off the UI thread; m_failed carries a network or parse failure from
	 * doInBackground to onPostExecute.
	 */
	class LoadFormulasMaths extends AsyncTask<String, String, String> 
	{
		private ProgressDialog pDialog;
		private boolean m_failed = false;
		private static final String url_formulas_maths = "http://www.prepsite.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_formulas_maths.php";
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(Formulas.this);
			pDialog.setMessage("Loading Formulas. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... values) 
		{
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String topic_name = values[0];
			String user_id = "";
			nameValuePairs.add(new BasicNameValuePair("topic_name", topic_name));
			nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
			try 
			{
				String jsonStr = hTTPConnection.postResponse(url_formulas_maths, nameValuePairs);
				if(jsonStr!=null) 
				{
					JSONObject json_data = new JSONObject(jsonStr);
					try
					{
						int success = json_data.getInt("success");
						// Any other success value returns without setting m_failed, so
						// onPostExecute still re-reads the table, finds it empty and leaves the
						// list unset.
						if (success == 1) 
						{
							// formulas found
							// Getting Array of Formulas
						    JSONArray formulas_maths = json_data.getJSONArray("formulas_maths");
						    for (int i = 0; i < formulas_maths.length(); i++) 
						    {
						        JSONObject c = formulas_maths.getJSONObject(i);
						        int id = c.getInt("id");
						        int formula_id = c.getInt("formula_id");
						        String topic = c.getString("topic");
						        String formula_text = c.getString("formula_text");
						        int formula_image_flag = c.getInt("formula_image_flag");
						        String formula_address = c.getString("formula_address");
						        // The cursor returned by this insert query is not kept; numeric
						        // fields are concatenated directly and string fields are escaped.
						        m_conRes.query(insertUri, dummy, "insert into formulas_maths values('"+id+"', '"+formula_id+"', '"+escapeSql(topic)+"', '"+escapeSql(formula_text)+"', '"+formula_image_flag+"', '"+escapeSql(formula_address)+"');", dummy, "");
						    }
						} 
						else 
						{
							return null;
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						m_failed = true;
					}
				}
			} 
			catch (Exception e) 
			{
				// Network errors, non-200 server responses and outer JSON parse errors all land
				// here and mark the task failed.
				m_failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// dismiss the dialog after loading the formulas
			pDialog.dismiss();
			// On failure only the toast is shown and the list stays empty.
			if(m_failed)
			{
				Toast.makeText(Formulas.this, "Could not load formulas. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			setUpFormulasDetails();
			setUpFormulasList();
		}
	}
}
