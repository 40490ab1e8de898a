/*
 * Shows the forum's question list. onCreate wires the ask button to DiscussionForumPostQuestion,
 * reads the logged-in user's id and starts FetchPostedQuestions. That task posts the id to the
 * server and turns each entry of the posted_questions array into a DiscussionForumSnippet. On the
 * UI thread it sets a DiscussionForumAdapter on the list only when at least one question came
 * back. The parsed list and its count reach onPostExecute through the activity's m_questionsPosted
 * and the task's number_of_questions fields; the task's own result is null on every path.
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
import android.widget.ListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forum's main screen: the questions posted so far, fetched from the server, and a button to
 * ask a new one.
 */
public class DiscussionForumMain extends ActionBarActivity {

	private Button m_askQuestionButton;
	private ListView m_questionsListView;
	private DiscussionForumAdapter m_discussionForumAdapter;
	private ArrayList<DiscussionForumSnippet> m_questionsPosted;
	private SessionManager m_sessionManager;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_forum_main);

		actionBar = getSupportActionBar();
		actionBar.setTitle("Discussion Forum");

		m_askQuestionButton = (Button) findViewById(R.id.discussion_ask_question_button);
		m_questionsListView = (ListView) findViewById(R.id.discussion_questions_list_view);
		m_askQuestionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DiscussionForumMain.this,
						DiscussionForumPostQuestion.class);
				startActivity(intent);
			}
		});

		// Stays 0 for guests, as when posting
		int userId = 0;
		m_sessionManager = new SessionManager(this);
		if (m_sessionManager.isLoggedIn()) {
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			// A logged-in user with no stored id also sends 0.
			userId = m_sharedPref.getInt("USER_ID", 0);
		}
		new FetchPostedQuestions().execute(Integer.toString(userId));
	}

	class FetchPostedQuestions extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		private static final String url_fetchUserPostedQuestions = "http://www.forum-host.example/app/webroot/androidContent/fetch_user_posted_questions_in_sever.php";
		/**
		 * Stays 0 unless the whole array parses, which keeps the list without an adapter after any
		 * failure.
		 */
		private int number_of_questions = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DiscussionForumMain.this);
			pDialog.setMessage("Loading Questions. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			ArrayList<NameValuePair> httpParam = new ArrayList<NameValuePair>();
			httpParam.add(new BasicNameValuePair("user_id", args[0]));
			try {
				String jsonData = hTTPConnection.postResponse(url_fetchUserPostedQuestions, httpParam);
				if (jsonData != null) {
					JSONObject json_data = new JSONObject(jsonData);
					// From here a JSON error is logged and leaves the count at 0; a response that
					// is not JSON at all is caught by the outer handler, which also ends with no
					// list.
					try {
						if (json_data.getInt("success") == 1) {
							JSONArray posted_questions = json_data.getJSONArray("posted_questions");
							// Filled in a local list and published only after the loop, so a bad
							// entry leaves m_questionsPosted and the count untouched.
							ArrayList<DiscussionForumSnippet> questions = new ArrayList<DiscussionForumSnippet>(
									posted_questions.length());
							for (int i = 0; i < posted_questions.length(); i++) {
								JSONObject c = posted_questions.getJSONObject(i);
								DiscussionForumSnippet m_questionSnipObj = new DiscussionForumSnippet(
										c.getInt("question_posted_id"),
										c.getString("question_posted"),
										c.getString("question_posted_by_name"),
										c.getString("facebook_id"),
										c.getString("question_posted_topic"),
										c.getString("question_posted_date"),
										c.getInt("anwers_posted"),
										c.getInt("num_of_upvotes"),
										c.getInt("num_of_downvotes"),
										c.getString("question_posted_subject"),
										c.getInt("question_image_flag"),
										c.getString("question_image_address"));
								questions.add(m_questionSnipObj);
							}
							m_questionsPosted = questions;
							number_of_questions = questions.size();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// An empty or failed fetch leaves the list view with no adapter and shows no message.
			if (number_of_questions > 0) {
				m_discussionForumAdapter = new DiscussionForumAdapter(DiscussionForumMain.this,
						m_questionsPosted);
				m_questionsListView.setAdapter(m_discussionForumAdapter);
			}
		}
	}
}
