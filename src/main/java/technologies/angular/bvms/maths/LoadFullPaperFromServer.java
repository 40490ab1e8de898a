/*
 * Opens a full maths paper, downloading its questions first when the local database holds none for
 * it. onCreate counts the rows of a three-table join for the paper id from the intent. A non-zero
 * count goes straight to startFullPaper; otherwise, if the network is up, it starts
 * LoadFullPaperQuestionsMaths with the session user id and the paper id. That task posts both to
 * the server and writes each returned question and its per-user analysis into two local tables
 * through the content provider. On success it calls startFullPaper, which opens FullPaperQuestion
 * and finishes this activity; the static resolver set in onCreate is what the task writes through.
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
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadFullPaperFromServer extends ActionBarActivity {

	private ActionBar actionBar;
	/**
	 * Paper id from the launching intent, 0 when the extra is absent; sent to the server as
	 * paper_number and forwarded to FullPaperQuestion.
	 */
	private int m_paper_id;
	/**
	 * Number of joined rows found locally for this paper; 0 selects the download path.
	 */
	private int m_number_of_questions_at_time;
	/**
	 * Extra key under which startFullPaper hands the paper id to FullPaperQuestion.
	 */
	public static final String LOADFULLPAP_SERVER_MESSAGE =  "technologies.angular.bvms.maths.loadfullpap_server_message";
	/**
	 * Static so the inner task can reach it; assigned in onCreate before the task can be started.
	 */
	private static ContentResolver m_conRes = null;
	/**
	 * Fills both the projection and the selection-argument slots of every provider call here,
	 * while the SQL itself travels as the selection string.
	 */
	private static String[] dummy = {"a", "b"};
	private static Uri selectUri  = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	private static Uri insertUri  = Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");
	private Cursor m_cursor;

	@Override

protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.popup);

		m_paper_id = getIntent().getIntExtra("technologies.angular.bvms.maths.fullpapers_adapter_message", 0);
		actionBar=getSupportActionBar();
		String title="Loading Questions";
		actionBar.setTitle(title);
		m_conRes = getContentResolver();
		// The paper id is an int, so it is concatenated without quote escaping. Because the join
		// is inner, a question counts only when it also has an analysis row for the same paper and
		// a matching type row.
		m_cursor = m_conRes.query(selectUri,dummy, "select fpq.question_id, fpq.question, fpq.first_option, fpq.second_option, fpq.third_option, fpq.forth_option, fpq.answer_first_opt_flag, fpq.answer_second_opt_flag, fpq.answer_third_opt_flag, fpq.answer_forth_opt_flag, fpq.image_flag, fpq.image_address,fpqn.type_of_question_name,fpqa.first_option_opted_flag, fpqa.second_option_opted_flag, fpqa.third_option_opted_flag, fpqa.forth_option_opted_flag, fpqa.favorite,fpqa.correctly_opted_flag, fpq.question_level from full_paper_questions_maths as fpq, user_fp_questions_specific_analysis_maths as fpqa, type_of_questions as fpqn where fpq.paper_number_id='" + m_paper_id + "' and fpqn.type_of_question_id=fpq.type_of_question_id and fpqa.question_id=fpq.question_id and fpqa.paper_number_id=fpq.paper_number_id;",dummy,"");

		
		// moveToFirst is false on an empty cursor, so a null cursor and an empty result both leave
		// the count at 0.
		if((m_cursor != null)&& (m_cursor.moveToFirst())){                                             

			m_number_of_questions_at_time = m_cursor.getCount();

		}
		else {
			m_number_of_questions_at_time = 0;

		}
		// The cursor is needed only for its count, so it is closed here before either branch runs.
		if (m_cursor != null)
			m_cursor.close();
		// Example: a paper with 0 joined rows and network available starts the download; with 25
		// rows it opens the paper without contacting the server.
		if (m_number_of_questions_at_time == 0){

			// Check for the Network Connectivity
			if(Utils.isNetworkAvailable(this)){
				// Check for the Session
				int m_userId=0;
				SessionManager m_sessionManager;
				m_sessionManager = new SessionManager(this);
				// The user id stays 0 when nobody is logged in or the stored USER_ID is 0, and the
				// server then receives "0".
				if(m_sessionManager.isLoggedIn()){
					SharedPreferences m_sharedPref;
					m_sharedPref=m_sessionManager.getUserDetails();
					if(m_sharedPref.getInt("USER_ID", 0) != 0){
						m_userId=m_sharedPref.getInt("USER_ID", 0);
					}
				}
				// Argument order matters: doInBackground reads the user id from index 0 and the
				// paper id from index 1.
				new LoadFullPaperQuestionsMaths().execute(new String[] {Integer.toString(m_userId), Integer.toString(m_paper_id)});
			}else{
				// Offline with no local rows, the activity stays on the popup layout and nothing
				// is downloaded.
				Toast.makeText(this, "Please Check Your Network Connectivity", Toast.LENGTH_SHORT).show();
			}		
		}else{
			startFullPaper();
		}
	}

	/**
	 * Shared by the local-data path in onCreate and by onPostExecute after a download; finish
	 * removes this loading screen from the back stack.
	 */
	private void startFullPaper() {

		Intent intent_start_test = new Intent (LoadFullPaperFromServer.this, FullPaperQuestion.class);
		intent_start_test.putExtra(LOADFULLPAP_SERVER_MESSAGE, m_paper_id);
		startActivity(intent_start_test);
		finish();


	}

	/**
	 * Fetches the paper's questions off the main thread and stores them locally; its result is
	 * "stored" on success and null otherwise.
	 */
	class LoadFullPaperQuestionsMaths extends AsyncTask<String, String, String>{

		private ProgressDialog pDialog;

		private static final String url_fullPaperQuestions_maths = "http://www.quizserver.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_full_papers_questions_maths.php";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoadFullPaperFromServer.this);
			pDialog.setMessage("Loading Full Paper. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {

			HTTPConnectionHandler hTTPConnection=new HTTPConnectionHandler();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String paper_number=args[1];
			String userId=args[0];
			String response=null;

			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs.add(new BasicNameValuePair("paper_number", paper_number));

			// Any exception other than JSONException, such as a failed request or malformed JSON
			// from the constructor below, ends here in the outer handler and leads to null.
			try { 
				response=hTTPConnection.postResponse(url_fullPaperQuestions_maths,nameValuePairs);
				if (response != null){ 
					JSONObject json_data = new JSONObject(response);
					try{
						int success = json_data.getInt("success");
						// Only success == 1 stores rows; any other value falls through to null.
						if (success == 1){

							JSONArray fullPaperQuestions_maths = json_data.getJSONArray("full_paper_questions_maths");
							for (int i = 0; i < fullPaperQuestions_maths.length(); i++) {

								JSONObject fullPaperQuestion_items = fullPaperQuestions_maths.getJSONObject(i); 

								// Parsing Full Paper Questions Databases file
								int id=fullPaperQuestion_items.getInt("id");
								int paper_number_id=fullPaperQuestion_items.getInt("paper_number_id");
								String question_topic=fullPaperQuestion_items.getString("question_topic");
								// Every text field has its single quotes doubled before being
								// spliced into SQL: the text it's becomes it''s, which SQLite
								// reads back as it's.
								question_topic=question_topic.replace("\'","\'\'");
								int question_id=fullPaperQuestion_items.getInt("question_id");
								int level_of_question=fullPaperQuestion_items.getInt("question_level");
								String question=fullPaperQuestion_items.getString("question");
								question=question.replace("\'","\'\'");
								String first_option=fullPaperQuestion_items.getString("first_option");
								first_option=first_option.replace("\'","\'\'");
								String second_option=fullPaperQuestion_items.getString("second_option");
								second_option=second_option.replace("\'","\'\'");
								String third_option=fullPaperQuestion_items.getString("third_option");
								third_option=third_option.replace("\'","\'\'");
								String forth_option=fullPaperQuestion_items.getString("forth_option");
								forth_option=forth_option.replace("\'","\'\'");
								int answer_first_opt_flag=fullPaperQuestion_items.getInt("answer_first_opt_flag");
								int answer_second_opt_flag=fullPaperQuestion_items.getInt("answer_second_opt_flag");
								int answer_third_opt_flag=fullPaperQuestion_items.getInt("answer_third_opt_flag");
								int answer_forth_opt_flag=fullPaperQuestion_items.getInt("answer_forth_opt_flag");
								int image_flag=fullPaperQuestion_items.getInt("image_flag");
								String image_address=fullPaperQuestion_items.getString("image_address");
								image_address=image_address.replace("\'","\'\'");
								int type_of_question_id=fullPaperQuestion_items.getInt("type_of_question_id");


								//Parsing the user specific Analysis for full paper questions file
								int correctly_opted_flag=fullPaperQuestion_items.getInt("correctly_opted_flag");
								int first_option_opted_flag=fullPaperQuestion_items.getInt("first_option_opted_flag");
								int second_option_opted_flag=fullPaperQuestion_items.getInt("second_option_opted_flag");
								int third_option_opted_flag=fullPaperQuestion_items.getInt("third_option_opted_flag");
								int forth_option_opted_flag=fullPaperQuestion_items.getInt("forth_option_opted_flag");
								int favorite=fullPaperQuestion_items.getInt("favorite");
								int time_spend=fullPaperQuestion_items.getInt("time_spend");
								int opted_flag=fullPaperQuestion_items.getInt("opted_flag");


								// Inserting values received from the server to the Local database tables
								m_conRes.query(insertUri, dummy, "insert into full_paper_questions_maths values('"+id+ "', '"+paper_number_id+"', '"+question_id+"', '"+  question_topic +"', '"+ level_of_question +"', '"+  question +"', '"+ first_option +"', '"+  second_option +"', '"+ third_option +"', '"+  forth_option +"', '"+ answer_first_opt_flag +"', '"+  answer_second_opt_flag +"', '"+ answer_third_opt_flag+"', '" + answer_forth_opt_flag + "', '"+ image_flag +"', '"+  image_address +"', '"+  type_of_question_id +"');",dummy,"");
								// Both inserts list values positionally with no column names, so
								// their order must match the table layouts: 17 values for
								// full_paper_questions_maths above, 11 here for the analysis
								// table. Numbers are quoted like text.
								m_conRes.query(insertUri, dummy, "insert into user_fp_questions_specific_analysis_maths values('"+id+ "', '"+paper_number_id+"', '"+question_id+"', " +" " + " '"+  correctly_opted_flag +"', '"+ first_option_opted_flag +"', '"+  second_option_opted_flag +"', '"+ third_option_opted_flag +"', '"+  forth_option_opted_flag +"', '"+ favorite +"', '"+  time_spend +"', '"+  opted_flag +"');",dummy,"");
							}
							// Reached after every element is stored, including when the array is
							// empty.
							return "stored";

						}
					}catch(JSONException e){
						// A missing key or wrong type in any element stops the loop; rows already
						// inserted for earlier elements stay, and the task returns null.
						e.printStackTrace();
					}  
				}
			} catch (Exception e) {

			}

			// Reached on a null response, a success value other than 1, or any caught exception.
			return null;
		}

		protected void onPostExecute(String result) {

			pDialog.dismiss();
			// Failure leaves the activity open so the user sees the message rather than an empty
			// paper.
			if (result == null) {
				Toast.makeText(LoadFullPaperFromServer.this, "Could not load questions. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			startFullPaper();        	
		}

	}

}
