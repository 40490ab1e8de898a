/*
 * Lets a user type an answer to one forum question and sends it to a server. onCreate reports a
 * screen view, reads the question id from the launching intent, binds the views and wires the
 * button. The click checks the text, builds the user id, question id, answer and a short date, and
 * hands them to PostAnswerToServer. That task shows a blocking dialog and posts the four fields
 * off the UI thread. On a confirmed post it opens DiscussionForumMain and closes this screen;
 * otherwise it keeps the typed answer in place and shows a failure toast.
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
import android.widget.Button;
import android.widget.EditText;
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

public class DiscussionForumPostAnswer extends ActionBarActivity {
	private EditText m_discussionAnswerByUser;
	private Button m_discussionPostAnswer;
	private SessionManager m_sessionManager;
	/**
	 * Question the answer belongs to; it is 0 when the launching intent carried no such extra.
	 */
	private int m_questionId;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_forum_post_answer);

		// Get tracker.
		Tracker t = ((SessionManager) getApplication())
				.getTracker(SessionManager.TrackerName.APP_TRACKER);

		// Enable Advertising Features.
		t.enableAdvertisingIdCollection(true);

		// Set screen name.
		t.setScreenName("technologies.angular.bvms.maths.DiscussionForumPostAnswer");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		m_sessionManager = new SessionManager(this);
		m_questionId = getIntent().getIntExtra(
				"technologies.angular.bvms.maths.discussion_forum_asnwer_message",
				0);
		actionBar = getSupportActionBar();
		actionBar.setTitle("Post Answer");

		// Must run before the listener is set, since it fills m_discussionPostAnswer.
		getUIElements();
		m_discussionPostAnswer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isEmpty only tests length, so text made only of spaces passes and is posted.
				if ((m_discussionAnswerByUser.getText().toString() != null)
						&& (!m_discussionAnswerByUser.getText().toString().isEmpty())) {
					// Stays 0 unless the session is logged in and the stored USER_ID is non-zero,
					// so a guest answer is sent with user id 0.
					int userId = 0;
					GregorianCalendar currentDate = new GregorianCalendar();
					DateFormat dateFormat = DateFormat
							.getDateInstance(DateFormat.SHORT);
					// The date is a string in the device's default locale and short style,
					// formatted on the device rather than by the server.
					String datePosted = dateFormat.format(currentDate.getTime());
					if (m_sessionManager.isLoggedIn()) {
						SharedPreferences m_sharedPref = m_sessionManager
								.getUserDetails();
						if (m_sharedPref.getInt("USER_ID", 0) != 0) {
							userId = m_sharedPref.getInt("USER_ID",
									0);
						}
					}

					String answerEnteredByUser = m_discussionAnswerByUser
							.getText().toString();
					// The order of these four strings is the order doInBackground reads as args[0]
					// to args[3]; changing one side alone mismatches the posted fields.
					new PostAnswerToServer()
							.execute(Integer.toString(userId),
									Integer.toString(m_questionId),
									answerEnteredByUser, datePosted);
				} else {
					Toast.makeText(DiscussionForumPostAnswer.this,
							"Please Enter your Question", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	private void getUIElements() {
		m_discussionAnswerByUser = (EditText) findViewById(R.id.discussion_post_answer_text);
		m_discussionPostAnswer = (Button) findViewById(R.id.discussion_post_answer_button);
	}

	class PostAnswerToServer extends AsyncTask<String, String, String> {
		// Progress Dialog
		private ProgressDialog pDialog;
		// Server script URL
		private static final String url_saveUserAnswerInServer = "http://www.forum-host.example/app/webroot/androidContent/insert_user_posted_answer_in_sever.php";

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DiscussionForumPostAnswer.this);
			pDialog.setMessage("Posting your Answer. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot leave or resubmit while the post runs; only
			// onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Posts the user's answer to the server.
		 **/
		@Override
		protected String doInBackground(String... args) {
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			List<NameValuePair> httpParam = new ArrayList<NameValuePair>();
			// Arguments arrive in the order set by the click handler: user id, question id, answer
			// text, date.
			String userId = args[0];
			String questionId = args[1];
			String answerPosted = args[2];
			String datePostedOn = args[3];

			// Storing it into the post params
			httpParam.add(new BasicNameValuePair("userId", userId));
			httpParam.add(new BasicNameValuePair("questionId", questionId));
			httpParam.add(new BasicNameValuePair("answerPosted", answerPosted));
			httpParam.add(new BasicNameValuePair("datePostedOn", datePostedOn));

			// Making HTTP request
			try {
				String jsonData = hTTPConnection.postResponse(
						url_saveUserAnswerInServer, httpParam);
				// Only a post the server confirms with success 1 returns the response. A failed post,
				// unparsable JSON or a network exception all end in the same null result.
				if (jsonData != null) {
					JSONObject respo = new JSONObject(jsonData.toString());

					try {
						if (respo.getInt("success") == 1)
							return jsonData;

					} catch (JSONException e) {
						// A missing or non-integer success field lands here and falls through to
						// the null return below.
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				// The null result makes onPostExecute keep this form, with the answer typed in it,
				// and tell the user that the post failed.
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
			if (result == null) {
				Toast.makeText(DiscussionForumPostAnswer.this,
						"Could not post your Answer. Please try again.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Finishing after starting the forum main screen takes this form off the back stack,
			// so Back does not return to the posted answer.
			Intent intent = new Intent(DiscussionForumPostAnswer.this,
					DiscussionForumMain.class);
			startActivity(intent);
			finish();
		}

	}
}
