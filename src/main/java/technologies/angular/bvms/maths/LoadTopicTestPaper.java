/*
 * Gets one topic test paper ready and then opens the question screen for it. The topic name and
 * paper number come in through the starting intent. onCreate first counts the rows that join the
 * stored questions with their per-user analysis rows and question types. If any exist, it starts
 * TopicTestQuestion at once. Otherwise it reads the logged-in user's id and runs an AsyncTask that
 * posts that id, the paper number and the topic to a server, stores each returned question and its
 * analysis row, and then opens the same screen, or shows a toast and closes on failure.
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Short-lived activity that decides whether a paper must be downloaded and finishes itself on
 * every path once the question screen is started or the load fails.
 */
public class LoadTopicTestPaper extends ActionBarActivity {

    /**
     * Extra key under which the two-element list of topic name and paper id is sent to
     * TopicTestQuestion; both the local path and onPostExecute use it.
     */
    public static final String LOADTOPICTESTS_ADAPTER_MESSAGE = "technologies.angular.bvms.maths.loadtopictests_adapter_message";
    /**
     * Static so the inner task can reach it; onCreate assigns it before the task is started, and
     * doInBackground relies on that for its inserts.
     */
    private static ContentResolver m_conRes = null;
    /**
     * The full SQL statement travels in the selection argument of each provider call, so this
     * array only fills the projection and selection-argument slots.
     */
    private static String[] dummy = {"a", "b"};

    /**
     * Reads go through the SELECT path and writes through the INSERT path of the same provider
     * authority.
     */
    private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
    private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");

    /**
     * Row count of the local join; zero is the signal to download the paper.
     */
    private int m_number_of_questions_at_time;
    private Cursor m_cursor;
    private int m_paper_id;
    private String m_topicName;
    private ActionBar actionBar;

    // Doubles single quotes so a value can sit inside an SQL string literal.
    private static String escapeSqlLiteral(String value) {
        // Example: a topic Rock's Law becomes Rock''s Law, which sits inside '...' as one literal;
        // numeric values in the statements are built from ints and are not passed through here.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs the local check and then takes exactly one of two routes: start the question screen
     * now, or start the download task, which later starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup);

        Intent intent = this.getIntent();
        // The list must hold the topic name at index 0 and the paper number as a decimal string at
        // index 1; a non-numeric second entry makes parseInt throw NumberFormatException.
        ArrayList<String> args = intent.getStringArrayListExtra("technologies.angular.bvms.maths.topictests_adapter_message");

        m_topicName = args.get(0);

        m_paper_id = Integer.parseInt(args.get(1));

        // The title shows while the check or the download runs.
        actionBar = getSupportActionBar();
        String title = "Loading Questions";
        actionBar.setTitle(title);

        // For our content provider database
        m_conRes = getContentResolver();
        // Inner join of the questions, per-user analysis and question-type tables on topic, test
        // id, question id and type id, so a question only counts once its analysis row and a
        // matching type row also exist.
        m_cursor = m_conRes.query(selectUri, dummy, "select ttq.question_id, ttq.question, ttq.first_option, ttq.second_option, ttq.third_option, ttq.forth_option," +
                " ttq.answer_first_opt_flag, ttq.answer_second_opt_flag, ttq.answer_third_opt_flag, ttq.answer_forth_opt_flag, ttq.topic_name, ttq.image_flag, ttq.image_address," +
                "ttqn.type_of_question_name,ttqa.first_option_opted_flag, ttqa.second_option_opted_flag, ttqa.third_option_opted_flag, ttqa.forth_option_opted_flag, ttqa.favorite," +
                "ttqa.correctly_opted_flag, ttq.question_level " +
                "from topic_test_questions_maths as ttq, user_tt_question_analysis_maths as ttqa, type_of_questions as ttqn " +
                "where ttq.topic_name = '" + escapeSqlLiteral(m_topicName) + "' and ttq.topic_test_id='" + m_paper_id + "' and ttqa.topic_name=ttq.topic_name " +
                "and ttqn.type_of_question_id=ttq.type_of_question_id and ttqa.question_id=ttq.question_id and ttqa.topic_test_id=ttq.topic_test_id;", dummy, "");

        Log.i("Query", "select ttq.question_id, ttq.question, ttq.first_option, ttq.second_option, ttq.third_option, ttq.forth_option," +
                " ttq.answer_first_opt_flag, ttq.answer_second_opt_flag, ttq.answer_third_opt_flag, ttq.answer_forth_opt_flag, ttq.topic_name, ttq.image_flag, ttq.image_address," +
                "ttqn.type_of_question_name,ttqa.first_option_opted_flag, ttqa.second_option_opted_flag, ttqa.third_option_opted_flag, ttqa.forth_option_opted_flag, ttqa.favorite," +
                "ttqa.correctly_opted_flag, ttq.question_level " +
                "from topic_test_questions_maths as ttq, user_tt_question_analysis_maths as ttqa, type_of_questions as ttqn " +
                "where ttq.topic_name = '" + m_topicName + "' and ttq.topic_test_id='" + m_paper_id + "' and ttqa.topic_name=ttq.topic_name " +
                "and ttqn.type_of_question_id=ttq.type_of_question_id and ttqa.question_id=ttq.question_id and ttqa.topic_test_id=ttq.topic_test_id;");

        // A null cursor or one with no first row both give a count of zero, which sends control to
        // the download branch.
        if (m_cursor != null && m_cursor.moveToFirst()) {
            m_number_of_questions_at_time = m_cursor.getCount();
        } else {
            m_number_of_questions_at_time = 0;
        }
        // Only the count is kept; the rows themselves are reread by the question screen, so the
        // cursor can be closed here.
        if (m_cursor != null)
            m_cursor.close();

        if (m_number_of_questions_at_time == 0) {

            // Stays 0 when no session is logged in or the stored USER_ID is 0, and is then sent to
            // the server as the string "0".
            int m_userId = 0;

            SessionManager m_sessionManager;

            m_sessionManager = new SessionManager(this);

            if (m_sessionManager.isLoggedIn()) {

                SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
                Log.i("Hello", Integer.toString(m_userId));

                // Only a non-zero stored id replaces the default of 0.
                if (m_sharedPref.getInt("USER_ID", 0) != 0) {

                    Log.i("Hello", Integer.toString(m_userId));
                    m_userId = m_sharedPref.getInt("USER_ID", 0);
                    Log.i("Hello", Integer.toString(m_userId));
                }
            }

            // The three execute arguments are paper id, topic name and user id, in the order
            // doInBackground reads params[0], params[1] and params[2].
            LoadTopicTestsQuestionsMaths loadTopicTestsQuestions_Maths = new LoadTopicTestsQuestionsMaths();

            // Invoking asynchronous thread class
            loadTopicTestsQuestions_Maths.execute(Integer.toString(m_paper_id), m_topicName, Integer.toString(m_userId));

        } else {
            // Local rows already exist, so the paper opens without any network call.
            Intent intent_start_test = new Intent(LoadTopicTestPaper.this, TopicTestQuestion.class);
            String paper_id = Integer.toString(m_paper_id);
            ArrayList<String> args_to_send = new ArrayList<>(2);
            args_to_send.add(m_topicName);
            args_to_send.add(paper_id);
            intent_start_test.putExtra(LOADTOPICTESTS_ADAPTER_MESSAGE, args_to_send);
            startActivity(intent_start_test);
            // Finishing removes this loading screen, so going back from the questions skips it.
            finish();

        }


    }

    /**
     * Inner class, so it can read m_paper_id and m_topicName and start the next activity from
     * onPostExecute; its string result is null on any failure and the raw server response
     * otherwise.
     */
    class LoadTopicTestsQuestionsMaths extends AsyncTask<String, String, String> {

        /**
         * Shown in onPreExecute and dismissed at the start of onPostExecute on both the success
         * and the failure path.
         */
        private ProgressDialog pDialog;

        private static final String url_topictestsQuestions_maths = "http://www.quizserver.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_topic_tests_questions_maths.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoadTopicTestPaper.this);
            pDialog.setMessage("Loading Paper. Please wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss the dialog while the download runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Posts the request, parses the JSON reply and writes two rows per question through the
         * provider's insert path, all off the main thread.
         */
        @Override
        protected String doInBackground(String... params) {

            Log.i("In Asynch", "Code");

            // Creating HTTP Post
            HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();

            // Building Parameters
            ArrayList nameValuePairs = new ArrayList<>();

            String paper_number = params[0];
            String topic_name = params[1];
            String userId = params[2];

            // Form fields sent in the POST body: user_id, paper_number and topic_name.
            nameValuePairs.add(new BasicNameValuePair("user_id", userId));
            nameValuePairs.add(new BasicNameValuePair("paper_number", paper_number));
            nameValuePairs.add(new BasicNameValuePair("topic_name", topic_name));

            // getting responses from server
            String response;

            try {

                Log.i("In Asynch", "Step2");
                // Creating HTTP Response
                response = hTTPConnection.postResponse(url_topictestsQuestions_maths, nameValuePairs);
                Log.i("Response", response);

                // A null response skips parsing and falls through to return null.
                if (response != null) {

                    Log.i("In Asynch", "Step3");
                    // Parsing sits inside the outer try, so a malformed reply throws
                    // JSONException, is caught as Exception and returns null.
                    JSONObject json_data = new JSONObject(response);

                    Log.i("In Asynch", json_data.toString());

                    try {
                        Log.i("In Asynch", "Step4");
                        int success;
                        success = json_data.getInt("success");
                        // With any success value other than 1, nothing is stored, yet the response
                        // is returned non-null, so the question screen still opens.
                        if (success == 1) {
                            Log.i("In Asynch", Integer.toString(success));
                            // topic tests found
                            // Getting Array of Topictests

                            JSONArray topictestsQuestions_maths = json_data.getJSONArray("topic_tests_questions_maths");

                            // Each array element carries both the question fields and the user's
                            // analysis fields for that question.
                            Log.i("In Asynch", Integer.toString(topictestsQuestions_maths.length()));

                            // looping through all topictest paper nodes
                            for (int i = 0; i < topictestsQuestions_maths.length(); i++) {
                                Log.i("In Asynch i", Integer.toString(i));
                                JSONObject topictestsQuestion_items = topictestsQuestions_maths.getJSONObject(i);

                                // Any missing or non-numeric field makes getInt or getString throw
                                // JSONException; rows already inserted for earlier elements stay
                                // stored.
                                int ID = topictestsQuestion_items.getInt("id");
                                Log.i("ID", Integer.toString(ID));

                                int topic_test_id = topictestsQuestion_items.getInt("topic_test_id");
                                Log.i("topic_test_id", Integer.toString(topic_test_id));

                                String topic = topictestsQuestion_items.getString("topic_name");
                                Log.i("topic", topic);

                                int question_id = topictestsQuestion_items.getInt("question_id");
                                Log.i("question_id", Integer.toString(question_id));

                                int level_of_question = topictestsQuestion_items.getInt("question_level");
                                Log.i("level", Integer.toString(level_of_question));

                                String question = topictestsQuestion_items.getString("question");
                                Log.i("level", question);

                                String first_option = topictestsQuestion_items.getString("first_option");
                                Log.i("level", first_option);

                                String second_option = topictestsQuestion_items.getString("second_option");
                                Log.i("level", second_option);

                                String third_option = topictestsQuestion_items.getString("third_option");
                                Log.i("level", third_option);

                                String forth_option = topictestsQuestion_items.getString("forth_option");
                                Log.i("level", forth_option);

                                int answer_first_opt_flag = topictestsQuestion_items.getInt("answer_first_opt_flag");
                                Log.i("answer_forth_opt_flag", Integer.toString(answer_first_opt_flag));

                                int answer_second_opt_flag = topictestsQuestion_items.getInt("answer_second_opt_flag");
                                Log.i("answer_forth_opt_flag", Integer.toString(answer_second_opt_flag));

                                int answer_third_opt_flag = topictestsQuestion_items.getInt("answer_third_opt_flag");
                                Log.i("answer_forth_opt_flag", Integer.toString(answer_third_opt_flag));

                                int answer_forth_opt_flag = topictestsQuestion_items.getInt("answer_forth_opt_flag");
                                Log.i("answer_forth_opt_flag", Integer.toString(answer_forth_opt_flag));

                                int image_flag = topictestsQuestion_items.getInt("image_flag");
                                Log.i("image_flag", Integer.toString(image_flag));

                                String image_address = topictestsQuestion_items.getString("image_address");
                                Log.i("leimage_addressvel", image_address);

                                int type_of_question_id = topictestsQuestion_items.getInt("type_of_question_id");
                                Log.i("type_of_question_id", Integer.toString(type_of_question_id));

                                // These flags, favorite, time_spend and opted_flag go only into
                                // the analysis row.
                                int correctly_opted_flag = topictestsQuestion_items.getInt("correctly_opted_flag");
                                int first_option_opted_flag = topictestsQuestion_items.getInt("first_option_opted_flag");
                                int second_option_opted_flag = topictestsQuestion_items.getInt("second_option_opted_flag");
                                int third_option_opted_flag = topictestsQuestion_items.getInt("third_option_opted_flag");
                                int forth_option_opted_flag = topictestsQuestion_items.getInt("forth_option_opted_flag");
                                int favorite = topictestsQuestion_items.getInt("favorite");
                                int time_spend = topictestsQuestion_items.getInt("time_spend");
                                // The question insert that follows is positional, with 17 values
                                // in this order: id, test id, topic, question id, level, question
                                // text, four options, four answer flags, image flag, image address
                                // and type id.
                                int opted_flag = topictestsQuestion_items.getInt("opted_flag");

                                // Storing question in local database
                                m_conRes.query(insertUri, dummy, "insert into topic_test_questions_maths values('" + ID + "', '" + topic_test_id + "'," +
                                                " '" + escapeSqlLiteral(topic) + "', '" + question_id + "', '" + level_of_question + "', '" + escapeSqlLiteral(question) + "', '" + escapeSqlLiteral(first_option) + "'," +
                                                " '" + escapeSqlLiteral(second_option) + "', '" + escapeSqlLiteral(third_option) + "', '" + escapeSqlLiteral(forth_option) + "', '" + answer_first_opt_flag + "', " +
                                                "'" + answer_second_opt_flag + "', '" + answer_third_opt_flag + "', '" + answer_forth_opt_flag + "', '" + image_flag + "'," +
                                                " '" + escapeSqlLiteral(image_address) + "', '" + type_of_question_id + "');",
                                        dummy, "");
                                Log.i("Insrt Statemmnt", "insert into topic_test_questions_maths values('" + ID + "', '" + topic_test_id + "'," +
                                        " '" + topic + "', '" + question_id + "', '" + level_of_question + "', '" + question + "', '" + first_option + "'," +
                                        " '" + second_option + "', '" + third_option + "', '" + forth_option + "', '" + answer_first_opt_flag + "', " +
                                        "'" + answer_second_opt_flag + "', '" + answer_third_opt_flag + "', '" + answer_forth_opt_flag + "', '" + image_flag + "'," +
                                        " '" + image_address + "', '" + type_of_question_id + "');");

                                // Positional analysis insert of 12 values: id, test id, topic,
                                // question id, correct flag, four opted flags, favorite, time
                                // spent and opted flag. It shares topic, test id and question id
                                // with the question row, so the join in onCreate finds both on the
                                // next open.
                                m_conRes.query(insertUri, dummy, "insert into user_tt_question_analysis_maths values('" + ID + "', '" + topic_test_id + "'," +
                                                " '" + escapeSqlLiteral(topic) + "', '" + question_id + "', '" + correctly_opted_flag + "', '" + first_option_opted_flag + "'," +
                                                " '" + second_option_opted_flag + "', '" + third_option_opted_flag + "', '" + forth_option_opted_flag + "', '" + favorite + "', " +
                                                "'" + time_spend + "', '" + opted_flag + "');",
                                        dummy, "");
                            }
                            Log.i("In Asynch", "Outside for loop");
                        }
                    } catch (JSONException e) {
                        // A JSON error inside the success handling ends the task with null, which
                        // onPostExecute turns into a toast.
                        e.printStackTrace();
                        return null;
                    }

                }
            } catch (Exception ignored) {
                // Network, provider or outer parsing failures all come here and give the same null
                // result.
                return null;
            }

            Log.i("In Asynch", "DoneAsyn Background");
            // The caller only tests this value against null; its content is not read again.
            return response;
        }


        @Override
        protected void onPostExecute(String result) {
            // Dismissing before branching keeps the dialog from outliving the activity on either
            // path.
            pDialog.dismiss();
            // null when the download or storing failed: back to the list, as CreateTopicTest does
            if (result == null) {
                Toast.makeText(LoadTopicTestPaper.this, "Could not load the paper. Please try again.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Same extras as the local path in onCreate, so TopicTestQuestion receives identical
            // input however the paper was obtained.
            Intent intent_start_test = new Intent(LoadTopicTestPaper.this, TopicTestQuestion.class);
            String paper_id = Integer.toString(m_paper_id);
            ArrayList<String> args_to_send = new ArrayList<>(2);
            args_to_send.add(m_topicName);
            args_to_send.add(paper_id);
            intent_start_test.putExtra(LOADTOPICTESTS_ADAPTER_MESSAGE, args_to_send);
            startActivity(intent_start_test);
            finish();
        }
    }
}
