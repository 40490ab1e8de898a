/*
 * Builds a new local test for one topic. onCreate checks the network, reads the logged-in user's
 * id (0 otherwise) and starts CreateTopicTestMaths with that id and the topic name. The background
 * step posts both to the server and, from a successful non-empty question list, writes three kinds
 * of rows through the provider's INSERT uri: the questions, one zeroed analysis row per question
 * and one test-list row. It returns the question count. onPostExecute then either reports that no
 * questions came or opens LoadTopicTestPaper with the topic and new paper number, and it closes
 * this screen in both cases.
 */
package technologies.angular.bvms.maths;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Makes a new test of a topic from the topic's question-bank questions, stores it as the topic's
 * next topic_test_id and opens it through LoadTopicTestPaper.
 */
public class CreateTopicTest extends ActionBarActivity {

	private ActionBar actionBar;
	private String m_topicName;
	private int m_paper_id;

	private static ContentResolver m_conRes = null;
	/**
	 * The provider is handed whole SQL statements as the selection string, with this array filling
	 * the projection and argument slots.
	 */
	private static String[] dummy = {"a", "b"};
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);
		// The same topic name is sent to the server and used as the topic key in every stored row.
		m_topicName = getIntent().getStringExtra(TopicTestsAdapter.TOPICTESTS_ADAPTER_MESSAGE);
		actionBar = getSupportActionBar();
		actionBar.setTitle("Creating Test");
		m_conRes = getContentResolver();

		// With no network the activity ends before any task starts, so nothing is stored.
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(this, "Please Check Your Network Connectivity", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		int m_userId = 0;
		SessionManager m_sessionManager = new SessionManager(this);
		if (m_sessionManager.isLoggedIn()) {
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			if (m_sharedPref.getInt("USER_ID", 0) != 0)
				m_userId = m_sharedPref.getInt("USER_ID", 0);
		}
		new CreateTopicTestMaths().execute(Integer.toString(m_userId), m_topicName);
	}

	class CreateTopicTestMaths extends AsyncTask<String, String, Integer> {

		private ProgressDialog pDialog;

		private static final String url_topicQuestions_maths = "http://www.quizserver.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_topic_wise_questions_maths.php";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CreateTopicTest.this);
			pDialog.setMessage("Creating Test. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Integer doInBackground(String... args) {
			HTTPConnectionHandler hTTPConnection_topic_question = new HTTPConnectionHandler();
			ArrayList<NameValuePair> nameValuePairs_topic_question = new ArrayList<NameValuePair>();
			nameValuePairs_topic_question.add(new BasicNameValuePair("user_id", args[0]));
			nameValuePairs_topic_question.add(new BasicNameValuePair("topic_name", args[1]));
			// The topic is quoted once and spliced into every statement below; for example Ratio's
			// becomes 'Ratio''s'.
			String topic = DatabaseUtils.sqlEscapeString(args[1]);
			try {
				String response_topic_question = hTTPConnection_topic_question.postResponse(url_topicQuestions_maths, nameValuePairs_topic_question);
				// Each early return of 0 (no response, success other than 1, or no questions)
				// makes onPostExecute show the no-questions message.
				if (response_topic_question == null)
					return 0;
				JSONObject json_data_topic_question = new JSONObject(response_topic_question);
				if (json_data_topic_question.getInt("success") != 1)
					return 0;
				JSONArray topicQuestions_maths = json_data_topic_question.getJSONArray("topic_wise_questions_maths");
				if (topicQuestions_maths.length() == 0)
					return 0;

				// The Tests tab opens its n-th "Paper" row as the topic's topic_test_id n
				Cursor cursor = m_conRes.query(selectUri, dummy, "select max(topic_test_id) from topic_test_list_maths where topic=" + topic + ";", dummy, "");
				// With no earlier test, max() is SQL null and reads as 0, so the first paper is 1;
				// with papers 1 to 3 stored, the new one is 4.
				m_paper_id = (cursor != null && cursor.moveToFirst()) ? cursor.getInt(0) + 1 : 1;
				if (cursor != null)
					cursor.close();
				// LoadTopicTestPaper keys fetched questions by the server's ids (positive), so the
				// created questions take ids below every stored one, in question order
				cursor = m_conRes.query(selectUri, dummy, "select min(0, ifnull(min(id), 0)) from topic_test_questions_maths;", dummy, "");
				// min(0, ...) caps the start at 0. With stored ids down to -5 and 3 new questions,
				// first_id is -8 and the rows take -8, -7 and -6; with only positive ids stored
				// they take -3, -2 and -1.
				int first_id = (cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0) - topicQuestions_maths.length();
				if (cursor != null)
					cursor.close();

				// Every row is built before any is stored, so a bad row stores nothing
				ArrayList<String> inserts = new ArrayList<String>();
				for (int i = 0; i < topicQuestions_maths.length(); i++) {
					JSONObject topicQuestion_items = topicQuestions_maths.getJSONObject(i);
					int question_id = topicQuestion_items.getInt("question_id");
					// Values are listed with no column names, so this statement depends on
					// topic_test_questions_maths keeping exactly these columns in this order. Text
					// fields are quoted, while numbers are spliced in bare.
					inserts.add("insert into topic_test_questions_maths values(" + (first_id + i) + ", " + m_paper_id + ", " + topic + ", " +
							question_id + ", " + topicQuestion_items.getInt("level_of_question") + ", " +
							DatabaseUtils.sqlEscapeString(topicQuestion_items.getString("question")) + ", " +
							DatabaseUtils.sqlEscapeString(topicQuestion_items.getString("first_option")) + ", " +
							DatabaseUtils.sqlEscapeString(topicQuestion_items.getString("second_option")) + ", " +
							DatabaseUtils.sqlEscapeString(topicQuestion_items.getString("third_option")) + ", " +
							DatabaseUtils.sqlEscapeString(topicQuestion_items.getString("forth_option")) + ", " +
							topicQuestion_items.getInt("answer_first_opt_flag") + ", " + topicQuestion_items.getInt("answer_second_opt_flag") + ", " +
							topicQuestion_items.getInt("answer_third_opt_flag") + ", " + topicQuestion_items.getInt("answer_forth_opt_flag") + ", " +
							topicQuestion_items.getInt("image_flag") + ", " + DatabaseUtils.sqlEscapeString(topicQuestion_items.getString("image_address")) + ", " +
							topicQuestion_items.getInt("type_of_question_id") + ");");
					// The analysis row shares the question row's id, paper, topic and question id;
					// its zeroed answer columns are what TopicTestQuestion's setData later
					// updates.
					inserts.add("insert into user_tt_question_analysis_maths values(" + (first_id + i) + ", " + m_paper_id + ", " + topic + ", " +
							question_id + ", 0, 0, 0, 0, 0, 0, 0, 0);");
				}
				// The list row is stored after every question row, and it records the question
				// count alongside the paper number and topic.
				inserts.add("insert into topic_test_list_maths values(null, " + m_paper_id + ", " + topic + ", " +
						topicQuestions_maths.length() + ", 0, 0, 0, 0);");
				for (String insert : inserts)
					m_conRes.query(insertUri, dummy, insert, dummy, "");
				// Any positive count makes onPostExecute open the new test.
				return topicQuestions_maths.length();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer number_of_questions) {
			pDialog.dismiss();
			// m_paper_id was set on the background thread before the count was returned, so here
			// it holds the new paper number.
			if (number_of_questions == 0) {
				Toast.makeText(CreateTopicTest.this, "No questions available for this topic", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent_start_test = new Intent(CreateTopicTest.this, LoadTopicTestPaper.class);
				ArrayList<String> args_to_send = new ArrayList<String>(2);
				args_to_send.add(m_topicName);
				args_to_send.add(Integer.toString(m_paper_id));
				// The extra is a string list holding the topic name, then the paper number.
				intent_start_test.putExtra(TopicTestsAdapter.TOPICTESTS_ADAPTER_MESSAGE, args_to_send);
				startActivity(intent_start_test);
			}
			// Finishing in both cases means that going back from the test skips this screen.
			finish();
		}
	}
}
