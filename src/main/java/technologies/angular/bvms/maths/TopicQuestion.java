/*
 * Shows one practice question of a topic at a time in a WebView and records the user's answer.
 * onCreate reads the topic from the intent and starts LoadTopicQuestionMaths, which posts the user
 * id, topic and question number to a server, copies the returned question into this activity's
 * fields, inserts a row into the local content provider, and then fills an HTML template through
 * setQuestionToUI. The page's script reaches getData, setData and showToast through a JavaScript
 * bridge; setData grades the selection against m_answers_flag, times it from m_startTime, and
 * writes the result both to the server through UpdateUserSpecificTwQuestionsAnalaysis and to the
 * local table. Next, previous and swipe actions request question numbers relative to
 * m_question_id, which each completed load overwrites. When the server reports no question, the
 * analytics screen opens and this activity finishes.
 */
package technologies.angular.bvms.maths;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicQuestion extends ActionBarActivity implements SimpleGestureFilter.SimpleGestureListener{

    private TextView question_id_display;
    /**
     * Texts of the options the user picked on an earlier attempt, rebuilt from the server's opted
     * flags on every load.
     */
    private ArrayList<String> m_answer_opted;
    /**
     * Texts of the correct options only, in option order; its size varies from zero to four.
     */
    private ArrayList<String> m_answers;
    /**
     * Answer key: always four "0"/"1" strings in option order, rebuilt per load, used for grading
     * and returned to the page by getData.
     */
    private ArrayList<String> m_answers_flag;
    /**
     * Read by OnSubmitClickable to build the user's selection; the four must be checked together.
     */
    private CheckBox m_first_option_display;
    private CheckBox m_second_option_display;
    private CheckBox m_third_option_display;
    private CheckBox m_forth_option_display;
    private String m_question_text;
    private String m_first_option;
    private String m_second_option;
    private String m_third_option;
    private String m_forth_option;
    /**
     * 1 for a correct answer and 2 for a wrong one when graded here; a load copies the server
     * value, where 0 means not yet answered.
     */
    private int m_correctly_opted_flag;
    private int m_image_flag;
    private int m_favorite;
    /**
     * Attempt count as loaded; outgoing updates send this value plus one.
     */
    private int m_num_of_times_opted;
    /**
     * Current question number; navigation derives the next request from it, and it is 0 before the
     * first load, so the first request asks for question 1.
     */
    private int m_question_id;
    private int m_level_of_question;
    private int m_id;
    private int m_type_of_question_id;
    private Button m_previousQuestions;
    private Button m_nextQuestions;
    private ActionBar actionBar;
    private SimpleGestureFilter m_detector;
    private WebView questions_display;
    private TextView questions_display_textview;
    private String m_topicName;
    private String m_image_address;
    /**
     * Static, so it is shared by every instance; onCreate sets it before any load task reads it.
     */
    private static ContentResolver m_conRes=null;
    /**
     * The user's latest selection as 0/1 integers, one per option, rebuilt on each submit.
     */
    private ArrayList<Integer> m_answer_user_opted;
    private static Uri selectUri= Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
    /**
     * Raw SQL is sent through query() on these URIs as the selection text, not as a real query.
     */
    private static Uri insertUri= Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");
    private static Uri updateUri= Uri.parse("content://technologies.angular.bvms.maths.provider/UPDATE");
    /**
     * Placeholder passed as the projection and selection arguments of those provider calls.
     */
    private static String dummy[]={"a","b"};
    /**
     * Set when a question is put on screen; setData measures the answer time from it in
     * milliseconds.
     */
    private long m_startTime;
    private long m_endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_question_list_with_webview);

        // Obtain the shared Tracker instance.
        Tracker t = ((SessionManager)getApplication()).getTracker(
                SessionManager.TrackerName.APP_TRACKER);
        // Reports this screen to the app's analytics tracker once per creation.
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("technologies.angular.bvms.maths.TopicQuestion");
        t.send(new HitBuilders.AppViewBuilder().build());

        // The topic must be present in the intent: the title concat below throws
        // NullPointerException on a null topic.
        m_topicName=getIntent().getStringExtra("technologies.angular.bvms.maths.practice_adapter_message");
        m_detector = new SimpleGestureFilter(this,this);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Question ".concat(m_topicName));
        // Must be set before getSnippetObjReady, because the load task writes to the local table
        // through it.
        m_conRes = getContentResolver();
        setUserInterface();
        getSnippetObjReady();
    }

    /**
     * Grades a checkbox selection: each option becomes 1 if checked and 0 otherwise, and the list
     * must match the key exactly. Example: key "0","1","0","0" and only the second box checked
     * gives [0,1,0,0], so the flag is 1; checking the third as well gives [0,1,1,0] and flag 2.
     */
    public void OnSubmitClickable(View view)
    {
        //Code if user does not select any option
        if(m_first_option_display.isChecked()==false && m_second_option_display.isChecked()==false && m_third_option_display.isChecked()==false && m_forth_option_display.isChecked()==false) {
            // Nothing is graded or sent when no option is selected.
            Toast.makeText(TopicQuestion.this, "Please Select An Option", Toast.LENGTH_SHORT).show();
        }
        else {
            int number_of_options=4;
            int first_opted_option=0, second_opted_option=0, third_opted_option=0, forth_opted_option=0;
            m_answer_user_opted= new ArrayList<Integer>(number_of_options);
            //To get the option selected by the user
            if(m_first_option_display.isChecked()==true)
            {
                m_answer_user_opted.add(1);
                first_opted_option=1;
            }
            else
                m_answer_user_opted.add(0);
            if(m_second_option_display.isChecked()==true)
            {
                m_answer_user_opted.add(1);
                second_opted_option=1;
            }
            else
                m_answer_user_opted.add(0);
            if(m_third_option_display.isChecked()==true)
            {
                m_answer_user_opted.add(1);
                third_opted_option=1;
            }
            else
                m_answer_user_opted.add(0);
            if(m_forth_option_display.isChecked()==true)
            {
                m_answer_user_opted.add(1);
                forth_opted_option=1;
            }
            else
                m_answer_user_opted.add(0);

            //Check if the input is correct
            if(m_answer_user_opted.get(0)==Integer.parseInt(m_answers_flag.get(0)) && m_answer_user_opted.get(1)==Integer.parseInt(m_answers_flag.get(1)) && m_answer_user_opted.get(2)==Integer.parseInt(m_answers_flag.get(2)) && m_answer_user_opted.get(3)==Integer.parseInt(m_answers_flag.get(3)))
                m_correctly_opted_flag=1;
            else
                m_correctly_opted_flag=2;
            // The user id stays 0 when nobody is logged in or no id is stored; the same lookup is
            // repeated in the other senders below.
            int m_userId=0;
            SessionManager m_sessionManager=new SessionManager(TopicQuestion.this);
            if(m_sessionManager.isLoggedIn())
            {
                SharedPreferences m_sharedPref=m_sessionManager.getUserDetails();
                if(m_sharedPref.getInt("USER_ID",0)!=0)
                    m_userId=m_sharedPref.getInt("USER_ID",0);
            }

            // Sends eleven arguments, and both the second and third carry the question number.
            new UpdateUserSpecificTwQuestionsAnalaysis().execute(Integer.toString(m_userId), Integer.toString(m_question_id), Integer.toString(m_question_id), m_topicName, Integer.toString(m_level_of_question), Integer.toString(m_correctly_opted_flag), Integer.toString(first_opted_option), Integer.toString(second_opted_option), Integer.toString(third_opted_option), Integer.toString(forth_opted_option), Integer.toString(m_num_of_times_opted + 1));
            // Apostrophes in the topic are doubled to keep the SQL literal intact; the attempt
            // count is incremented inside the SQL itself rather than from the field.
            String sql_update_query = "update user_specific_tw_questions_analysis_maths set " + "correctly_opted_flag='" + m_correctly_opted_flag + "', first_option_opted_flag='" + first_opted_option + "', second_option_opted_flag='" + second_opted_option + "', third_option_opted_flag='" + third_opted_option + "', forth_option_opted_flag='" + forth_opted_option + "', num_of_times_opted=num_of_times_opted+1 where question_id='" + m_question_id + "' and topic='" + m_topicName.replace("'", "''") + "'";
            m_conRes.query(updateUri, dummy, sql_update_query, dummy, null);
        }
    }

    private void setUserInterface()
    {
        questions_display=(WebView)findViewById(R.id.question_pattern);
        // JavaScript must be on for the template's script and typesetting; the bridge name is how
        // the page calls the annotated methods of this activity.
        questions_display.getSettings().setJavaScriptEnabled(true);
        questions_display.addJavascriptInterface(this, "SmartStudyMaths");
        m_nextQuestions=(Button)findViewById(R.id.next_questions);
        m_previousQuestions=(Button)findViewById(R.id.previous_questions);
        // Disabled at start because the first question has nothing before it.
        m_previousQuestions.setEnabled(false);
    }

    private void getSnippetObjReady()
    {
        int m_userId=0;
        SessionManager m_sessionManager=new SessionManager(TopicQuestion.this);
        if(m_sessionManager.isLoggedIn())
        {
            SharedPreferences m_sharedPref=m_sessionManager.getUserDetails();
            if(m_sharedPref.getInt("USER_ID",0)!=0)
                m_userId=m_sharedPref.getInt("USER_ID",0);
        }
        // On a fresh activity m_question_id is 0, so this requests question 1.
        new LoadTopicQuestionMaths().execute(Integer.toString(m_userId), m_topicName, Integer.toString(m_question_id + 1));
    }
    @android.webkit.JavascriptInterface
    public String getData(){
        return addToJson(m_answers_flag).toString();
    }

    /**
     * Joins the strings between brackets without quoting them, so numeric strings yield a number
     * array: ["1","0"] becomes "[1,0]", and an empty list gives "[]".
     */
    private String addToJson(ArrayList<String> answersToQuestions) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for(int i=0; i<answersToQuestions.size(); i++) {
            String d = answersToQuestions.get(i);
            if(i>0) {
                sb.append(",");
            }
            sb.append(d);
        }
        sb.append("]");
        return sb.toString();
    }

    @android.webkit.JavascriptInterface
    public String setData(String answers_opted_by_user) throws JSONException {

        List<String> opted_options_flag = Arrays.asList(answers_opted_by_user.split(","));
        int first_opted_option=0, second_opted_option=0, third_opted_option=0, forth_opted_option=0;
        m_answer_user_opted= new ArrayList<Integer>(opted_options_flag.size());

        for(int i=0; i<opted_options_flag.size(); i++)
        {
            Integer opted_flag_user=Integer.parseInt(opted_options_flag.get(i));
            m_answer_user_opted.add(opted_flag_user);
        }

        // Only an exact 1 marks an option as opted; any other number counts as not opted.
        if(m_answer_user_opted.get(0)==1)
            first_opted_option=1;
        if(m_answer_user_opted.get(1)==1)
            second_opted_option=1;
        if(m_answer_user_opted.get(2)==1)
            third_opted_option=1;
        if(m_answer_user_opted.get(3)==1)
            forth_opted_option=1;

        //Check if the input is correct
        if(m_answer_user_opted.get(0)==Integer.parseInt(m_answers_flag.get(0)) && m_answer_user_opted.get(1)==Integer.parseInt(m_answers_flag.get(1)) && m_answer_user_opted.get(2)==Integer.parseInt(m_answers_flag.get(2)) && m_answer_user_opted.get(3)==Integer.parseInt(m_answers_flag.get(3)))
            m_correctly_opted_flag=1;
        else
            m_correctly_opted_flag=2;

        int m_userId=0;
        SessionManager m_sessionManager=new SessionManager(TopicQuestion.this);
        if(m_sessionManager.isLoggedIn())
        {
            SharedPreferences m_sharedPref=m_sessionManager.getUserDetails();
            if(m_sharedPref.getInt("USER_ID",0)!=0)
                m_userId=m_sharedPref.getInt("USER_ID",0);
        }

        // Seconds spent on the question, truncated. The cast applies before the division, so the
        // long is narrowed to int and then divided: start 1000 and end 13500 give 12500 ms and
        // diff 12.
        m_endTime = System.currentTimeMillis();
        long difference = m_endTime - m_startTime;
        int diff = (int)difference/1000;

        // Twelve arguments in the order the update task reads them, the last being the seconds
        // spent; final so the Runnable below can capture it.
        final String[] update_args = {Integer.toString(m_userId), Integer.toString(m_question_id), Integer.toString(m_question_id), m_topicName, Integer.toString(m_level_of_question), Integer.toString(m_correctly_opted_flag), Integer.toString(first_opted_option), Integer.toString(second_opted_option), Integer.toString(third_opted_option), Integer.toString(forth_opted_option), Integer.toString(m_num_of_times_opted + 1), Long.toString(diff)};
        // The page calls this on the bridge thread; the task and its dialog start on the UI thread
        runOnUiThread(new Runnable() {
            public void run() {
                new UpdateUserSpecificTwQuestionsAnalaysis().execute(update_args);
            }
        });
        // Unlike OnSubmitClickable, this local update also stores time_taken.
        String sql_update_query = "update user_specific_tw_questions_analysis_maths set " + "correctly_opted_flag='" + m_correctly_opted_flag + "', first_option_opted_flag='" + first_opted_option + "', second_option_opted_flag='" + second_opted_option + "', third_option_opted_flag='" + third_opted_option + "', forth_option_opted_flag='" + forth_opted_option + "', time_taken='" + diff + "', num_of_times_opted=num_of_times_opted+1 where question_id='" + m_question_id + "' and topic='" + m_topicName.replace("'", "''") + "'";
        m_conRes.query(updateUri, dummy, sql_update_query, dummy, null);
        // The grade is wrapped in a one-element list so the page receives it in the same array
        // form as getData.
        ArrayList<String> m_sendingCorrectOrNot= new ArrayList<String>(1);
        m_sendingCorrectOrNot.add(Integer.toString(m_correctly_opted_flag));
        return addToJson(m_sendingCorrectOrNot).toString();
    }

    @android.webkit.JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

//Set questions and answers here

    private void setQuestionToUI()
    {
        // Runs from the load task's onPostExecute and reads the fields that doInBackground just
        // filled.
        try {
            String question_text_display = m_question_text;
            String first_option_display = m_first_option;
            String second_option_display = m_second_option;
            String third_option_display = m_third_option;
            String forth_option_display = m_forth_option;
            int question_number = m_question_id;

// Read all content into a string
            InputStream is = getAssets().open("question.html");
            // Sizes the buffer by available() and fills it with a single read; the bytes are then
            // decoded with the platform default charset.
            int length = is.available();
            byte[] data = new byte[length];
            is.read(data);
            String template = new String(data);
// Replace what ever you want in the html
            String html = template.replace("{{ QUESTION }}", TextUtils.htmlEncode(question_text_display));
            html = html.replace("{{ QUESTIONNUM }}",Integer.toString(question_number)).replace("{{ OPTIONONE }}", TextUtils.htmlEncode(first_option_display));
            html = html.replace("{{ OPTIONTWO }}",TextUtils.htmlEncode(second_option_display));
            html = html.replace("{{ OPTIONTHREE }}",TextUtils.htmlEncode(third_option_display)).replace("{{ OPTIONFOUR }}", TextUtils.htmlEncode(forth_option_display));
            String widthImage;
            // Flag 1 turns the stored relative image path into a full server address and shows it
            // 400 wide; otherwise a blank address and width 0 are used. The field is overwritten
            // here, and each load resets it from the server before this runs.
            if(m_image_flag==1)
            {
                String relative_address = "http://www.quizhost.example/app/webroot/img/";
                m_image_address = relative_address + m_image_address;
                widthImage = "400";
            }
            else
            {
                widthImage = "0";
                m_image_address = " ";
            }
            html =html.replace("{{ QUESTIONIMGTAG }}",TextUtils.htmlEncode(m_image_address));
            html =html.replace("{{ WIDTHIMAGE }}",widthImage);

            // The base URL gives the page's relative script and style links a known prefix, which
            // the client below intercepts and serves from the assets.
            questions_display.loadDataWithBaseURL("http://preview.mathdown/", html, "text/html", "UTF-8", null);
            questions_display.setWebViewClient(new WebViewClient() {

                // Serves the scripts and styles of the page from the assets
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url)
                {
                    // A request under the prefix maps to the asset at the rest of the path: prefix
                    // plus "a/b.js" opens asset "a/b.js" as text/javascript, and any other ending
                    // is served as text/css.
                    boolean found=url.startsWith("http://preview.mathdown");
                    try
                    {
                        if (found) {
                            return new WebResourceResponse(url.endsWith("js")?"text/javascript":"text/css", "utf-8" , TopicQuestion.this.getAssets().open(url.substring("http://preview.mathdown/".length())));
                        }

                    } catch (IOException e) {
                        // A missing asset is logged and the request falls through to null, which
                        // lets the WebView load it normally.
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                    }
                    return null;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Queues MathJax typesetting once the page has loaded, so the math in the
                    // question and options renders.
                    questions_display.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
                }

            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Timing starts as soon as loading has begun, not when typesetting ends.
        m_startTime = System.currentTimeMillis();
    }

    public void onPreviousClicked(View view)
    {
        // Moving from question 2 to 1 disables the previous button, since question 1 has no
        // predecessor.
        if(m_question_id-1==1)
            setPreviousInvisible();
        //Loading Questions Asynch
        int m_userId=0;
        SessionManager m_sessionManager=new SessionManager(TopicQuestion.this);
        if(m_sessionManager.isLoggedIn())
        {
            SharedPreferences m_sharedPref=m_sessionManager.getUserDetails();
            if(m_sharedPref.getInt("USER_ID",0)!=0)
                m_userId=m_sharedPref.getInt("USER_ID",0);
        }
        // m_question_id changes only when the load finishes; the non-cancelable dialog blocks
        // further taps until then.
        new LoadTopicQuestionMaths().execute(Integer.toString(m_userId), m_topicName, Integer.toString(m_question_id - 1));
        // Going back always leaves a question ahead, so next is re-enabled.
        setNextVisible();
    }

    public void onNextClicked(View view)
    {
        // Moving forward always leaves a question behind; past the last one the server reports
        // failure and the analytics screen opens.
        setPreviousVisible();
        //Loading Questions Asynch
        int m_userId=0;
        SessionManager m_sessionManager=new SessionManager(TopicQuestion.this);
        if(m_sessionManager.isLoggedIn())
        {
            SharedPreferences m_sharedPref=m_sessionManager.getUserDetails();
            if(m_sharedPref.getInt("USER_ID",0)!=0)
                m_userId=m_sharedPref.getInt("USER_ID",0);
        }
        new LoadTopicQuestionMaths().execute(Integer.toString(m_userId), m_topicName, Integer.toString(m_question_id + 1));
    }

    private void setNextVisible()
    {
        m_nextQuestions.setEnabled(true);
    }

    private void setPreviousInvisible()
    {
        m_previousQuestions.setEnabled(false);
    }

    private void setPreviousVisible()
    {
        m_previousQuestions.setEnabled(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me){
        // Call onTouchEvent of SimpleGestureFilter class
        this.m_detector.onTouchEvent(me);
        return super.dispatchTouchEvent(me);
    }
    @Override
    public void onSwipe(int direction) {
        switch (direction) {
            // Swipe handlers pass a null view, which both click handlers ignore.
            case SimpleGestureFilter.SWIPE_LEFT:
                //Invoke Next Questions
                onNextClicked(null);
                break;
            case SimpleGestureFilter.SWIPE_RIGHT:
                // Invoke Previous Questions
                if(m_question_id>1)
                    onPreviousClicked(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDoubleTap() {}

    /**
     * Background Async Task
     * */
    class LoadTopicQuestionMaths extends AsyncTask<String, String, String> {
        /**
         * Shown for the whole fetch and not cancelable, which blocks navigation while a question
         * is loading.
         */
        private ProgressDialog pDialog;
        // url to get the questions of a topic
        private static final String url_topicQuestions_maths = "http://www.quizhost.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_topic_wise_questions_maths.php";

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TopicQuestion.this);
            pDialog.setMessage("Loading Questions. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        /**
         * getting the questions from url
         * */
        @Override
        protected String doInBackground(String... params) {

            // Building Parameters
            HTTPConnectionHandler hTTPConnection_topic_question= new HTTPConnectionHandler();
            ArrayList<NameValuePair> arrayList_topic_question= new ArrayList<NameValuePair>();
            // Arguments are user id, topic name and question number, in that order.
            String userId=params[0];
            String topicName=params[1];
            String questionId=params[2];
            arrayList_topic_question.add(new BasicNameValuePair("user_id", userId));
            arrayList_topic_question.add(new BasicNameValuePair("topic_name", topicName));
            arrayList_topic_question.add(new BasicNameValuePair("question_id", questionId));
            String question_loaded = null;

            try {
                String response_topic_question = hTTPConnection_topic_question.postResponse(url_topicQuestions_maths, arrayList_topic_question);
                if (response_topic_question != null) {
                    JSONObject json_data_topic_question = new JSONObject(response_topic_question);
                    try {
                        // json success tag
                        int success = json_data_topic_question.getInt("success");
                        // Every array item overwrites the same activity fields, so the last item
                        // is the question shown, while each item gets its own local insert.
                        if (success == 1) {
                            JSONArray topicQuestions_maths = json_data_topic_question.getJSONArray("topic_wise_questions_maths");

                            // looping through all the questions
                            for (int i = 0; i < topicQuestions_maths.length(); i++) {
                                JSONObject topicQuestion_items = topicQuestions_maths.getJSONObject(i);

                                // Storing each json item in variable
                                m_id=topicQuestion_items.getInt("id");
                                m_question_id = topicQuestion_items.getInt("question_id");
                                m_question_text = topicQuestion_items.getString("question");
                                // Apostrophes in the question and option texts are doubled as they
                                // are stored in the fields.
                                m_question_text=m_question_text.replace("'","''");
                                m_first_option = topicQuestion_items.getString("first_option");
                                m_first_option=m_first_option.replace("'","''");
                                m_second_option = topicQuestion_items.getString("second_option");
                                m_second_option=m_second_option.replace("'","''");
                                m_third_option = topicQuestion_items.getString("third_option");
                                m_third_option=m_third_option.replace("'","''");
                                m_forth_option = topicQuestion_items.getString("forth_option");
                                m_forth_option=m_forth_option.replace("'","''");
                                m_answers=new ArrayList<>();
                                m_answers_flag=new ArrayList<>(4);
                                int answer_first_opt_flag, answer_second_opt_flag, answer_third_opt_flag, answer_forth_opt_flag;
                                answer_first_opt_flag = topicQuestion_items.getInt("answer_first_opt_flag");
                                answer_second_opt_flag = topicQuestion_items.getInt("answer_second_opt_flag");
                                answer_third_opt_flag = topicQuestion_items.getInt("answer_third_opt_flag");
                                answer_forth_opt_flag = topicQuestion_items.getInt("answer_forth_opt_flag");
                                if (answer_first_opt_flag == 1) {
                                    m_answers.add(m_first_option);
                                    // The key gets a "1" or "0" for each of the four options in
                                    // turn, so it always holds four entries.
                                    m_answers_flag.add(Integer.toString(1));
                                }
                                else
                                    m_answers_flag.add(Integer.toString(0));
                                if (answer_second_opt_flag == 1) {
                                    m_answers.add(m_second_option);
                                    m_answers_flag.add(Integer.toString(1));
                                }
                                else
                                    m_answers_flag.add(Integer.toString(0));
                                if (answer_third_opt_flag == 1) {
                                    m_answers.add(m_third_option);
                                    m_answers_flag.add(Integer.toString(1));
                                }
                                else
                                    m_answers_flag.add(Integer.toString(0));
                                if (answer_forth_opt_flag == 1) {
                                    m_answers.add(m_forth_option);
                                    m_answers_flag.add(Integer.toString(1));
                                }
                                else
                                    m_answers_flag.add(Integer.toString(0));
                                String topic = topicQuestion_items.getString("topic");
                                m_level_of_question = topicQuestion_items.getInt("level_of_question");
                                m_image_flag = topicQuestion_items.getInt("image_flag"); // 0=False 1=True
                                m_image_address = topicQuestion_items.getString("image_address");
                                m_type_of_question_id = topicQuestion_items.getInt("type_of_question_id");
                                m_correctly_opted_flag = topicQuestion_items.getInt("correctly_opted_flag"); // 0=Not Given 1=Correct 2=Incorrect
                                int first_option_opted_flag, second_option_opted_flag, third_option_opted_flag, forth_option_opted_flag;
                                first_option_opted_flag = topicQuestion_items.getInt("first_option_opted_flag");
                                second_option_opted_flag = topicQuestion_items.getInt("second_option_opted_flag");
                                third_option_opted_flag = topicQuestion_items.getInt("third_option_opted_flag");
                                forth_option_opted_flag = topicQuestion_items.getInt("forth_option_opted_flag");
                                m_answer_opted=new ArrayList<>();
                                if(first_option_opted_flag==1)
                                    m_answer_opted.add(m_first_option);
                                if(second_option_opted_flag==1)
                                    m_answer_opted.add(m_second_option);
                                if(third_option_opted_flag==1)
                                    m_answer_opted.add(m_third_option);
                                if(forth_option_opted_flag==1)
                                    m_answer_opted.add(m_forth_option);
                                m_num_of_times_opted = topicQuestion_items.getInt("num_of_times_opted");
                                m_favorite = topicQuestion_items.getInt("favorite");
                                int time_spend = topicQuestion_items.getInt("time_spend");
                                // A non-null result tells onPostExecute that a question was filled
                                // in.
                                question_loaded = m_question_text;
                                // Mirrors the server's record for this question into the local
                                // table; only the topic has its apostrophes doubled here.
                                m_conRes.query(insertUri, dummy, "insert into user_specific_tw_questions_analysis_maths values('" + m_id + "', '" + m_question_id + "', '" + topic.replace("'", "''") + "', '" + m_level_of_question + "', '" + m_correctly_opted_flag + "', '" + first_option_opted_flag + "', '" + second_option_opted_flag + "', '" + third_option_opted_flag + "', '" + forth_option_opted_flag + "','" + m_num_of_times_opted + "', '" + m_favorite + "', '" + time_spend + "');", dummy, "");
                            }
                        } else {
                            //Go to Show Analytics
                            Intent intent = new Intent(TopicQuestion.this, AnalyticsForTopics.class);
                            intent.putExtra("technologies.angular.bvms.maths.analytics_fragemnt_adapter_message", m_topicName);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
            // Null or the question text; onPostExecute branches on it.
            return question_loaded;
        }
        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String result) {
            // dismiss the dialog
            pDialog.dismiss();
            // null when the question could not be loaded, or when the topic ended and analytics opened
            if (result != null)
                setQuestionToUI();
            else if (!isFinishing())
                Toast.makeText(TopicQuestion.this, "Could not load the question. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Background Async Task
     * Updates Analytics Table
     * */
    class UpdateUserSpecificTwQuestionsAnalaysis extends AsyncTask<String, String, String> {
        /**
         * Shown while the answer is uploaded and not cancelable, so the user cannot navigate
         * mid-save.
         */
        private ProgressDialog pDialog;
        // url to update the analysis of a question
        private static final String url_updateTopicQuestionsAnalysis_maths = "http://www.quizhost.example/app/webroot/technologiesBvmsAndroidContentFinal/update_user_specific_tw_questions_analysis_maths.php";

        /**
         * Kept as a field but read only inside doInBackground.
         */
        private String userId;

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TopicQuestion.this);
            pDialog.setMessage("Saving Answer. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Sending the answer analysis to url
         * */
        @Override
        protected String doInBackground(String... params) {

            // Building Parameters
            HTTPConnectionHandler hTTPConnection_topic_question= new HTTPConnectionHandler();
            ArrayList<NameValuePair> arrayList_topic_question= new ArrayList<NameValuePair>();
            // The parameter order must match the arrays built by the callers; params[11] is the
            // time in seconds.
            userId=params[0];
            String id=params[1];
            String questionId=params[2];
            String topicName=params[3];
            String levelOfQuestion=params[4];
            String correctlyOptedFlag=params[5];
            String firstOptedOption=params[6];
            String secondOptedOption=params[7];
            String thirdOptedOption=params[8];
            String forthOptedOption=params[9];
            String numOfTimesOpted=params[10];
            String timeSpend=params[11];
            arrayList_topic_question.add(new BasicNameValuePair("user_id", userId));
            arrayList_topic_question.add(new BasicNameValuePair("id", id));
            arrayList_topic_question.add(new BasicNameValuePair("question_id", questionId));
            arrayList_topic_question.add(new BasicNameValuePair("topic_name", topicName));
            arrayList_topic_question.add(new BasicNameValuePair("level_of_question", levelOfQuestion));
            arrayList_topic_question.add(new BasicNameValuePair("correctly_opted_flag", correctlyOptedFlag));
            arrayList_topic_question.add(new BasicNameValuePair("first_opted_option", firstOptedOption));
            arrayList_topic_question.add(new BasicNameValuePair("second_opted_option", secondOptedOption));
            arrayList_topic_question.add(new BasicNameValuePair("third_opted_option", thirdOptedOption));
            arrayList_topic_question.add(new BasicNameValuePair("forth_opted_option", forthOptedOption));
            arrayList_topic_question.add(new BasicNameValuePair("num_of_times_opted", numOfTimesOpted));
            arrayList_topic_question.add(new BasicNameValuePair("time_spend", timeSpend));

            try {
                // The response is only logged; success or failure does not change any state or the
                // screen.
                String response_update_analysis= hTTPConnection_topic_question.postResponse(url_updateTopicQuestionsAnalysis_maths, arrayList_topic_question);
                if (response_update_analysis != null) {
                    JSONObject json_data_update_analysis = new JSONObject(response_update_analysis);
                    try {
                        Log.i("In Asynch", "Step4");
                        // json success tag
                        int success = json_data_update_analysis.getInt("success");
                        if (success == 1) {
                            Log.i("Successful", "Updation");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
            // Nothing is returned, since onPostExecute only dismisses the dialog.
            return null;
        }
        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String result) {
            // dismiss the dialog
            pDialog.dismiss();
        }
    }
}
