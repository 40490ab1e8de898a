/*
 * Lets the user pick a topic and a date and saves that plan on the server. onCreate sends an
 * analytics view hit, fills the topic spinner from the content provider and wires the set button.
 * The button's handler checks the date and topic, reads the stored user id and starts
 * InsertPlanOfUser. That task posts the topic name, user id and formatted date. On success it
 * shows a toast, opens BaseActivityFragment and finishes this activity; on failure it only shows a
 * toast.
 */
package technologies.angular.bvms.maths;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanCustomDate extends ActionBarActivity {

	/**
	 * Static and reassigned in every onCreate; fillSpinnerWithTopics reads it, so it must be set
	 * before that call.
	 */
	private static ContentResolver m_conRes = null;
	private Spinner m_topicListSpinner;
	private DatePicker m_calenderCustomPlan;
	private Button m_setDateButton;
	/**
	 * Replaced with the picked date on each click, before validation, and formatted into the
	 * request.
	 */
	private static GregorianCalendar m_customDatePlanned;
	/**
	 * Passed as both the projection and the selection arguments; the SQL itself goes in the
	 * selection string.
	 */
	private static String[] dummy = { "a", "b" };
	private static Uri selectUri = Uri
			.parse("content://technologies.angular.bvms.maths.provider/SELECT");

	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_date_custom_plan);
		
		SessionManager session = ((SessionManager) getApplication());
		Tracker t = session.getTracker(SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName("technologies.angular.bvms.maths.PlanCustomDate");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		actionBar = getSupportActionBar();
		String title = "Plan Topic";
		actionBar.setTitle(title);
		
		// Must come before fillSpinnerWithTopics, which queries through this resolver.
		m_conRes = getContentResolver();
		m_customDatePlanned = new GregorianCalendar();
		// Views are looked up before the spinner is filled and the listener is attached, since
		// both use these fields.
		getUIElements();
		fillSpinnerWithTopics();

		m_setDateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int year = m_calenderCustomPlan.getYear();
				// DatePicker months start at 0, the same base GregorianCalendar expects.
				int month = m_calenderCustomPlan.getMonth();
				int day = m_calenderCustomPlan.getDayOfMonth();
				m_customDatePlanned = new GregorianCalendar(year, month, day);
				// Compares midnight of the day after the picked date with now, so any date from
				// today on passes. Example: picking today gives tomorrow 00:00, which is still
				// ahead, so it is accepted; picking yesterday gives today 00:00, which has passed,
				// so it is rejected. GregorianCalendar is lenient by default, so day + 1 on a
				// month's last day rolls into the next month.
				if (new GregorianCalendar(year, month, day + 1).getTimeInMillis() <= System
						.currentTimeMillis()) {
					Toast.makeText(PlanCustomDate.this,
							"You Have Selected wrong Date", Toast.LENGTH_SHORT)
							.show();
				} else if (m_topicListSpinner.getSelectedItem() == null) {
					Toast.makeText(PlanCustomDate.this,
							"Please Select a Topic", Toast.LENGTH_SHORT)
							.show();
				} else {

					// 0 is sent when no user is logged in or no USER_ID is stored.
					int userId = 0;
					SessionManager m_sessionManager = new SessionManager(
							PlanCustomDate.this);
					if (m_sessionManager.isLoggedIn()) {
						SharedPreferences m_sharedPref = m_sessionManager
								.getUserDetails();
						if (m_sharedPref.getInt("USER_ID", 0) != 0)
							userId = m_sharedPref.getInt("USER_ID", 0);
					}
					// The argument order, topic name then user id then date, must match how
					// doInBackground reads params[0] to params[2]. The date uses the
					// default-locale DateFormat, so its text depends on the device locale.
					new InsertPlanOfUser()
							.execute(
									m_topicListSpinner.getSelectedItem()
											.toString(),
									Integer.toString(userId),
									DateFormat.getDateInstance().format(
											m_customDatePlanned.getTime()));
				}
			}
		});

	}

	private void getUIElements() {
		m_topicListSpinner = (Spinner) findViewById(R.id.select_topic_from_spinner);
		m_calenderCustomPlan = (DatePicker) findViewById(R.id.calender_custom_planning);
		m_setDateButton = (Button) findViewById(R.id.set_plan);
	}

	private void fillSpinnerWithTopics() {
		// Raw SQL is given to the provider in the selection parameter; column 0 of each row is a
		// topic name.
		Cursor topic_list = m_conRes.query(selectUri, dummy,
				"select topic_name from topics_maths", dummy, null);
		// If the cursor is null or empty the spinner gets no adapter, so getSelectedItem returns
		// null and the click handler asks for a topic.
		if (topic_list != null && topic_list.moveToFirst()) {
			int numOfTopics = topic_list.getCount();
			List<String> topicsList = new ArrayList<String>(numOfTopics);
			// Reads the rows in order by count, advancing the cursor after each read.
			for (int i = 0; i < numOfTopics; i++) {
				topicsList.add(topic_list.getString(0));
				topic_list.moveToNext();
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, topicsList);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_topicListSpinner.setAdapter(dataAdapter);
		}
	}

	private void startBaseActivity() {
		Intent intent = new Intent(this, BaseActivityFragment.class);
		startActivity(intent);
		// finish removes this screen, so going back does not return to the form.
		finish();
	}

	class InsertPlanOfUser extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;
		int flagCanAccess=0;
		private static final String url_insertUserCustomPlan = "http://www.studyapp.example/app/webroot/technologiesBvmsAndroidContentFinal/insert_users_custom_plan_maths.php";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			pDialog = new ProgressDialog(PlanCustomDate.this);
			pDialog.setMessage("Saving your Plan. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			String topicName = params[0];
			String userId = params[1];
			String datePlanned = params[2];
			nameValuePair.add(new BasicNameValuePair("user_id", userId));
			nameValuePair.add(new BasicNameValuePair("topic_name", topicName));
			nameValuePair.add(new BasicNameValuePair("date_planned",
					datePlanned));

			try {
				String response = hTTPConnection.postResponse(
						url_insertUserCustomPlan, nameValuePair);
				if (response != null) {
					JSONObject object = new JSONObject(response);
					try {
						int success = object.getInt("success");
						// Only success 1 counts; any other value, a null reply, a JSON error or
						// any other exception ends at return null.
						if (success == 1) {
							// Toasts must be shown from the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(PlanCustomDate.this,
											"Topic Planned", Toast.LENGTH_SHORT).show();
								}
							});
							return response;
						} 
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
			// The dialog is dismissed first on both paths.
			pDialog.dismiss();
			if (result == null) {
				Toast.makeText(PlanCustomDate.this,
						"Could not save your Plan. Please try again.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only after a reply with success 1.
			startBaseActivity();
		}

	}

}
