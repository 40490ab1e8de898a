/*
 * Lets a user write a forum question, pick one of four subjects and send it to a server. onCreate
 * reports a screen view, binds the views, fills the subject spinner and wires the button. The
 * click builds the user id, question text, chosen subject and a short date, and passes them to the
 * inner PostAnswerToServer task. That task blocks the screen with a dialog and posts the four
 * fields off the UI thread. It then either opens DiscussionForumMain and finishes, or keeps the
 * form and shows a failure toast; getUIElements has to run before fillSpinnerWithTopics and the
 * listener, since both use the views it finds.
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
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class DiscussionForumPostQuestion extends ActionBarActivity {

	private EditText m_discussionQuestionByUser;

	private Spinner m_discussionSubjectsSpinner;
	private Button m_discussionPostQuestion;
	private SessionManager m_sessionManager;

	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_forum_post_question);

		// Get tracker.
		Tracker t = ((SessionManager) getApplication())
				.getTracker(SessionManager.TrackerName.APP_TRACKER);

		// Enable Advertising Features.
		t.enableAdvertisingIdCollection(true);

		// Set screen name.
		t.setScreenName("technologies.angular.bvms.maths.DiscussionForumPostQuestion");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		actionBar = getSupportActionBar();
		actionBar.setTitle("Post Question");

		// Created per activity to read the login state and stored user details when the button is
		// clicked.
		m_sessionManager = new SessionManager(this);
		getUIElements();
		fillSpinnerWithTopics();
		m_discussionPostQuestion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; spaces alone count as text.
				if ((m_discussionQuestionByUser.getText().toString() != null)
						&& (!m_discussionQuestionByUser.getText().toString().isEmpty())) {
					int userId = 0;
					// The spinner holds four fixed entries and, with a non-empty adapter, starts
					// on the first, so this is one of Maths, Physics, Chemistry or General.
					String subSelected = String
							.valueOf(m_discussionSubjectsSpinner
									.getSelectedItem());

					GregorianCalendar currentDate = new GregorianCalendar();
					DateFormat dateFormat = DateFormat
							.getDateInstance(DateFormat.SHORT);
					String datePosted = dateFormat.format(currentDate.getTime());

					// A guest, or a stored USER_ID of 0, leaves userId at 0 in the post.
					if (m_sessionManager.isLoggedIn()) {
						SharedPreferences m_sharedPref = m_sessionManager
								.getUserDetails();
						if (m_sharedPref.getInt("USER_ID", 0) != 0) {
							userId = m_sharedPref.getInt("USER_ID",
									0);
						}

					}

					String questionEnteredByUser = m_discussionQuestionByUser
							.getText().toString();

					// Order must match doInBackground: args[0] user id, args[1] question text,
					// args[2] subject, args[3] date. Unlike the answer screen, no question id is
					// sent; the subject takes its place.
					new PostAnswerToServer().execute(
							Integer.toString(userId), questionEnteredByUser,
							subSelected, datePosted);
				} else {
					Toast.makeText(DiscussionForumPostQuestion.this,
							"Please Enter your Question", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	private void getUIElements() {
		m_discussionSubjectsSpinner = (Spinner) findViewById(R.id.discussion_topics_spinner);
		m_discussionQuestionByUser = (EditText) findViewById(R.id.discussion_post_question_text);
		m_discussionPostQuestion = (Button) findViewById(R.id.discussion_post_button);

	}

	private void fillSpinnerWithTopics() {
		// Spinner Drop down elements
		int numOfSubjects = 4;
		// numOfSubjects only sizes the list; the four adds below decide the entries and their
		// order.
		List<String> subjList = new ArrayList<String>(numOfSubjects);
		subjList.add("Maths");
		subjList.add("Physics");
		subjList.add("Chemistry");
		subjList.add("General");

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, subjList);
		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		m_discussionSubjectsSpinner.setAdapter(dataAdapter);

	}

	/**
	 * Posts a question despite its name, with the same flow and result rules as the answer
	 * screen's task, against its own script and with the subject in place of a question id.
	 */
	class PostAnswerToServer extends AsyncTask<String, String, String> {
		// Progress Dialog
		private ProgressDialog pDialog;
		// Server script URL
		private static final String url_saveUserQuestionInServer = "http://www.forum-host.example/app/webroot/androidContent/insert_user_posted_question_in_sever.php";

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DiscussionForumPostQuestion.this);
			pDialog.setMessage("Posting your Question. Please wait...");
			pDialog.setIndeterminate(false);
			// Non-cancelable, so the form cannot be resubmitted while a post is running.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Posts the user's question to the server.
		 **/
		@Override
		protected String doInBackground(String... args) {
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			List<NameValuePair> httpParam = new ArrayList<NameValuePair>();

			// Read by position, as packed by the click handler.
			String userId = args[0];
			String questionPosted = args[1];
			String subjectName = args[2];
			String datePostedOn = args[3];

			// Storing it into the post params
			httpParam.add(new BasicNameValuePair("userId", userId));
			httpParam
					.add(new BasicNameValuePair("questionPosted", questionPosted));
			httpParam.add(new BasicNameValuePair("subjectName", subjectName));
			httpParam.add(new BasicNameValuePair("datePostedOn", datePostedOn));

			// Making HTTP request
			try {
				String jsonData = hTTPConnection.postResponse(
						url_saveUserQuestionInServer, httpParam);
				// Only a post the server confirms with success 1 returns the response; a server or
				// network failure ends in a null result.
				if (jsonData != null) {
					JSONObject respo = new JSONObject(jsonData.toString());

					try {
						// getInt throws if success is missing or not an integer; the catch below
						// swallows that and the method ends with null.
						if (respo.getInt("success") == 1)
							return jsonData;

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				return null;
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// A null result keeps this screen and its typed question, so the user can retry.
			if (result == null) {
				Toast.makeText(DiscussionForumPostQuestion.this,
						"Could not post your Question. Please try again.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// After a successful post, the forum main screen is started and this screen is finished.
			Intent intent = new Intent(DiscussionForumPostQuestion.this,
					DiscussionForumMain.class);
			startActivity(intent);

			finish();
		}

	}

}
