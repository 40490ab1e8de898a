/*
 * Opens topic-wise maths practice for a topic name, downloading that topic's questions first when
 * none are stored locally. onCreate reads the topic from the intent and counts joined question,
 * analysis and type rows for it. With rows present it opens TopicQuestion at once; otherwise, when
 * the network is available, it starts LoadTopicQuestionsMaths with the session user id and the
 * topic. The task posts both to the server and inserts each returned question and its per-user
 * analysis through the provider's INSERT address, using the static resolver assigned in onCreate.
 * onPostExecute opens TopicQuestion only when the task returned a non-null result.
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
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadTopicQuestionFromServer extends ActionBarActivity {
	
	private ActionBar actionBar;
	/**
	 * Topic name from the intent. The constant below holds the same key string, so the topic is
	 * forwarded to TopicQuestion under the key it arrived with.
	 */
	private String m_topicName;
	/**
	 * Number of joined rows found locally for the topic; 0 selects the download path.
	 */
	private int m_number_of_questions_at_time;
	
	/**
	 * Static so the inner task can reach it; assigned in onCreate before the task is started.
	 */
	private static ContentResolver m_conRes = null;
	private static String[] dummy = {"a", "b"};
	private static Uri selectUri  = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	private static Uri insertUri  = Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");
	public static final String LOADTOPICQUES_SERVER_MESSAGE =  "technologies.angular.bvms.maths.practice_adapter_message";

	
	private Cursor m_cursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);  
		setContentView(R.layout.popup);
		m_topicName = getIntent().getStringExtra("technologies.angular.bvms.maths.practice_adapter_message");
		actionBar=getSupportActionBar();
		String title="Loading Questions";
		actionBar.setTitle(title);
		m_conRes = getContentResolver();
		// The topic is text, so its single quotes are doubled before being placed in the SQL
		// literal: Pascal's rule becomes Pascal''s rule. String.valueOf turns a missing extra into
		// the text null instead of throwing. Analysis rows are matched to questions by both topic
		// and question id.
		m_cursor = m_conRes.query(selectUri,dummy, "select twq.question_id, twq.question, twq.first_option, twq.second_option, twq.third_option, twq.forth_option, twq.answer_first_opt_flag, twq.answer_second_opt_flag, twq.answer_third_opt_flag, twq.answer_forth_opt_flag, twq.topic, twq.image_flag, twq.image_address,tyqn.type_of_question_name,twqa.first_option_opted_flag, twqa.second_option_opted_flag, twqa.third_option_opted_flag, twqa.forth_option_opted_flag, twqa.favorite,twqa.correctly_opted_flag, twq.level_of_question from topic_wise_maths_questions as twq, user_specific_tw_questions_analysis_maths as twqa, type_of_questions as tyqn where twq.topic = '" + String.valueOf(m_topicName).replace("\'","\'\'") + "' and twqa.topic=twq.topic and tyqn.type_of_question_id=twq.type_of_question_id and twqa.question_id=twq.question_id;",dummy,"");		
		// moveToFirst is false on an empty cursor, so a null cursor and an empty result both leave
		// the count at 0.
		if((m_cursor != null)&& (m_cursor.moveToFirst())){                                                  
			Log.i("Hi Reached In To get", "Cursor is not null");
			m_number_of_questions_at_time = m_cursor.getCount();

		}
		else {
			m_number_of_questions_at_time = 0;

		}
		// Closed before branching, since only the count is used.
		if (m_cursor != null)
			m_cursor.close();
		// Example: a topic with no stored rows and network available starts the download; with 10
		// rows TopicQuestion opens without a request.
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
				// doInBackground reads the user id from index 0 and the topic name from index 1,
				// so the order here must match.
				new LoadTopicQuestionsMaths().execute(new String[] {Integer.toString(m_userId), m_topicName});
			}else{
				// Offline with no local rows, the activity stays on the popup layout.
				Toast.makeText(this, "Please Check Your Network Connectivity", Toast.LENGTH_SHORT).show();
			}		
		}else{			
			// Local rows exist, so this performs the same hand-off onPostExecute does after a
			// download, then finish removes the loading screen from the back stack.
			Intent intent_start_test = new Intent (LoadTopicQuestionFromServer.this, TopicQuestion.class);
			intent_start_test.putExtra(LOADTOPICQUES_SERVER_MESSAGE, m_topicName);
			
			startActivity(intent_start_test);
			finish();


		}
	}
	
	/**
	 * Its result is the raw server response text rather than a fixed marker; null means the
	 * request failed, the response did not parse, or an element could not be read.
	 */
	class LoadTopicQuestionsMaths extends AsyncTask<String, String, String>{
		
		private ProgressDialog pDialog;
		
		private static final String url_topicQuestions_maths = "http://www.quizserver.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_topic_wise_questions_maths.php";
        
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoadTopicQuestionFromServer.this);
			pDialog.setMessage("Loading Questions. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			
			HTTPConnectionHandler hTTPConnection_topic_question=new HTTPConnectionHandler();
			ArrayList<NameValuePair> nameValuePairs_topic_question = new ArrayList<NameValuePair>();
			String topicName=args[1];
			String userId=args[0];
			String response_topic_question=null;
			
			nameValuePairs_topic_question.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs_topic_question.add(new BasicNameValuePair("topic_name", topicName));
			
			try {
				Log.i("In Asynch", "Step2");
				// Any exception other than JSONException, including a failed request, is caught by
				// the outer handler, which returns null.
				response_topic_question=hTTPConnection_topic_question.postResponse(url_topicQuestions_maths,nameValuePairs_topic_question);
				Log.i("Response",response_topic_question);
				
				if (response_topic_question != null){ 
	                        Log.i("In Asynch", "Step3");
					// Malformed JSON throws here, outside the inner try, so it also reaches the
					// outer handler and returns null.
					JSONObject json_data_topic_question = new JSONObject(response_topic_question);
                                        Log.i("In Asynch", json_data_topic_question.toString());
					try{
                                                Log.i("In Asynch", "Step4");
						int success = json_data_topic_question.getInt("success");
						// Only success == 1 stores rows; for any other value the loop is skipped
						// and the response text is still returned below.
						if (success == 1){
                                                    Log.i("In Asynch", Integer.toString(success));
							JSONArray topicQuestions_maths = json_data_topic_question.getJSONArray("topic_wise_questions_maths");
                                                        Log.i("In Asynch", Integer.toString(topicQuestions_maths.length()));
							
				           
							for (int i = 0; i < topicQuestions_maths.length(); i++) {
				            	Log.i("In Asynch i", Integer.toString(i));                                   
				            	
				            	JSONObject topicQuestion_items = topicQuestions_maths.getJSONObject(i); 
				            	
				            	// Parsing the content into Various Variables
				            	int id=topicQuestion_items.getInt("id");
				               	int question_id=topicQuestion_items.getInt("question_id");
				            	String question=topicQuestion_items.getString("question");
				            	// Text fields have single quotes doubled so the values can sit
				            	// inside quoted SQL literals; it's is stored as it''s in the
				            	// statement and read back as it's.
				            	question=question.replace("\'","\'\'");
				            	String first_option=topicQuestion_items.getString("first_option");
				            	first_option=first_option.replace("\'","\'\'");
				        	    String second_option=topicQuestion_items.getString("second_option");
				        	    second_option=second_option.replace("\'","\'\'");
				        	    String third_option=topicQuestion_items.getString("third_option");
				        	    third_option=third_option.replace("\'","\'\'");
				        	    String forth_option=topicQuestion_items.getString("forth_option");
				        	    forth_option=forth_option.replace("\'","\'\'");
				        	    int answer_first_opt_flag=topicQuestion_items.getInt("answer_first_opt_flag");
				        	    int answer_second_opt_flag=topicQuestion_items.getInt("answer_second_opt_flag");
				        	    int answer_third_opt_flag=topicQuestion_items.getInt("answer_third_opt_flag");
				        	    int answer_forth_opt_flag=topicQuestion_items.getInt("answer_forth_opt_flag");
				        	    String topic=topicQuestion_items.getString("topic");
				        	    // The topic is escaped too because it is written into both tables
				        	    // and later joined on.
				        	    topic=topic.replace("\'","\'\'");
				        	    int level_of_question=topicQuestion_items.getInt("level_of_question");
				            	int image_flag=topicQuestion_items.getInt("image_flag");
				        	    String image_address=topicQuestion_items.getString("image_address");
				        	    image_address=image_address.replace("\'","\'\'");
				        	    int type_of_question_id=topicQuestion_items.getInt("type_of_question_id");
				        	
				        	    // Parsing questions analysis files
				        	    int  correctly_opted_flag=topicQuestion_items.getInt("correctly_opted_flag");
				            	int first_option_opted_flag=topicQuestion_items.getInt("first_option_opted_flag");
				            	int second_option_opted_flag=topicQuestion_items.getInt("second_option_opted_flag");
				            	int third_option_opted_flag=topicQuestion_items.getInt("third_option_opted_flag");
				            	int forth_option_opted_flag=topicQuestion_items.getInt("forth_option_opted_flag");
				            	int num_of_times_opted=topicQuestion_items.getInt("num_of_times_opted");
				            	int favorite=topicQuestion_items.getInt("favorite");
				            	int time_spend=topicQuestion_items.getInt("time_spend");
				            	
				            	// Inserting values received from the server to the Local database tables
								m_conRes.query(insertUri, dummy, "insert into topic_wise_maths_questions values('"+id + "', '"+ question_id  + "', '"+ question + "', '"+ first_option +"', '"+ second_option +"', '"+  third_option +"', '"+  forth_option +"', '"+  answer_first_opt_flag +"', '"+ answer_second_opt_flag +"', '"+ answer_third_opt_flag+"', '" + answer_forth_opt_flag + "', '"+ topic  + "', '"+ level_of_question +"', '"+ image_flag+"', '" + image_address + "', '"+  type_of_question_id +"');",dummy,"");
								// Twelve values for the analysis row, sharing id, question_id and
								// topic with the question row so that the select in onCreate can
								// join them.
								m_conRes.query(insertUri, dummy, "insert into user_specific_tw_questions_analysis_maths values('"+id+ "', '"+  question_id+"', '"+  topic +"', '"+ level_of_question +"', '"+  correctly_opted_flag +"', '"+ first_option_opted_flag +"', '"+  second_option_opted_flag +"', '"+ third_option_opted_flag +"', '"+  forth_option_opted_flag +"', '"+ num_of_times_opted +"', '"+  favorite +"', '"+  time_spend +"');",dummy,"");
				            	
				        	}
				           Log.i("In Asynch", "Outside for loop");
				    } 

			    }catch(JSONException e){
				    	// A missing key or wrong type in any element stops the loop; rows inserted
				    	// for earlier elements stay.
				    	e.printStackTrace();
				    	return null;
			        }  
	    }       
	} catch (Exception e) {
		return null;
	    }
		       Log.i("In Asynch", "DoneAsyn Background");
	// Non-null whenever the request returned text that parsed as a JSON object and no element
	// failed to read.
	return response_topic_question;
}
protected void onPostExecute(String result) {

	pDialog.dismiss();
	// null when the download or storing failed: stay, as without network
	if (result == null) {
		Toast.makeText(LoadTopicQuestionFromServer.this, "Could not load questions. Please try again.", Toast.LENGTH_SHORT).show();
		return;
	}
	// Same hand-off as the local-data path in onCreate: the topic goes under the key TopicQuestion
	// reads, and finish drops this loading screen.
	Intent intent_start_test = new Intent (LoadTopicQuestionFromServer.this, TopicQuestion.class);
	intent_start_test.putExtra(LOADTOPICQUES_SERVER_MESSAGE, m_topicName);
	
	startActivity(intent_start_test);
	finish();

	}
 }

}
