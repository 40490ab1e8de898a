package technologies.angular.bvms.maths;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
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

/**
 * Lists the full maths papers for the current user. The list comes from the server, and each
 * paper's stats are cached in fp_list_maths.
 */
public class AnalysisFullPaperList extends ActionBarActivity {

    private ActionBar actionBar;
    private ContentResolver m_conRes = null;//for android data provider interface
    private String[] dummy = {"a","b"};

    // Provider URI for Insert operation
    private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");
    private static Uri deleteUri = Uri.parse("content://technologies.angular.bvms.maths.provider/DELETE");

    private AnalysisFullPaperListAdapter m_fullPapersAdapter;
    private ArrayList<String> m_fullPapersList;
    private ArrayList<FullPapersListSnippet> m_fullPapersListSnip;
    private ListView m_fullPapersListView;


    //Number of full papers
    private int m_numOfFullPapers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_papers_list);

        // Obtain the shared Tracker instance.
        SessionManager application = (SessionManager) getApplication();
        Tracker mTracker = application.getTracker(SessionManager.TrackerName.APP_TRACKER);

        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("technologies.angular.bvms.maths.AnalysisFullPaperList");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        actionBar = getSupportActionBar();
        actionBar.setTitle("Full Papers");

        m_fullPapersListView = (ListView)findViewById(R.id.full_papers_list_views);

        m_conRes = getContentResolver();

        //deleting data from the database before inserting the new data
        m_conRes.query(deleteUri, dummy, "delete from fp_list_maths;", dummy,"");


        // The id stays 0 when nobody is logged in or no USER_ID is stored. The server request is
        // still sent with "0".
        int m_userId = 0;
        SessionManager m_sessionManager = new SessionManager(this);
        SharedPreferences m_sharedPref;
        if(m_sessionManager.isLoggedIn()){
            //sharedPref holds the user info for the logged in user
            m_sharedPref = m_sessionManager.getUserDetails();
            //get the user id of the logged in user
            if(m_sharedPref.getInt("USER_ID", 0) != 0)
                m_userId = m_sharedPref.getInt("USER_ID", 0);
        }

        Log.i("BAchodi", "ki heights");
        new LoadFullPapersPhysics().execute(Integer.toString(m_userId));
    }

    /**
     * This runs on the UI thread after the download. It counts the papers in m_fullPapersList,
     * which holds fewer than the server listed when an entry failed to parse. If the request
     * failed, the list is null while the count is still 0, so the loop does not run.
     */
    private void getSnippetObjReady() {
        if(m_fullPapersList != null)
            m_numOfFullPapers = m_fullPapersList.size();
        m_fullPapersListSnip = new ArrayList<FullPapersListSnippet>(m_numOfFullPapers);
        for(int i=0;i<m_numOfFullPapers;i++){

            // Image
            int imgFlg = 0,imgRsc = 0;
            // paperNumber is i+1 and so is never 0. Clicking a row therefore always opens the
            // analytics screen, never openTestListItem.
            FullPapersListSnippet fullPapersSnipObj = new  FullPapersListSnippet(i,imgFlg,imgRsc,(i+1),m_fullPapersList.get(i));
            m_fullPapersListSnip.add(fullPapersSnipObj);
        }
        m_fullPapersAdapter = new AnalysisFullPaperListAdapter(this, m_fullPapersListSnip, m_numOfFullPapers);
        m_fullPapersListView.setAdapter(m_fullPapersAdapter);
    }


    /**
     * This task is launched by the maths screen and posts to the maths URL.
     */
    class LoadFullPapersPhysics extends AsyncTask<String, String, String> {

        private ProgressDialog pDialog;

        // URL
        private static final String url_fullPapers_maths = "http://www.prep-portal.example/technologiesBvmsAndroidContentFinal/fetch_full_papers_maths.php";

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AnalysisFullPaperList.this);
            pDialog.setMessage("Loading Papers. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * m_numOfFullPapers and m_fullPapersList are written on the worker thread. They are read
         * only in onPostExecute, after this method returns.
         */
        @Override
        /**
         * Getting item details in background thread
         * */
        protected String doInBackground(String... params) {

            HTTPConnectionHandler hTTPConnection_full_papers = new HTTPConnectionHandler();
            ArrayList<NameValuePair> arrayList_full_paper = new ArrayList<>();
            //getting the user id
            String userId = params[0];
            //passing parameter along with key
            arrayList_full_paper.add(new BasicNameValuePair("user_id", userId));

            try {
                // getting list of full papers by making HTTP connection
                String response_full_paper_list = hTTPConnection_full_papers.postResponse(
                        url_fullPapers_maths, arrayList_full_paper);

                // A null response leaves the count at 0 and the list empty, so an empty list is
                // shown.
                if(response_full_paper_list != null) {

                    JSONObject json_data_full_paper_list = new JSONObject(response_full_paper_list);
                    try {
                        // Checking for SUCCESS TAG
                        int success = json_data_full_paper_list.getInt("success");

                        // Any success value other than 1 is treated as no papers.
                        if(success == 1){

                            JSONArray full_papers_maths = json_data_full_paper_list.getJSONArray("full_papers_maths");
                            m_numOfFullPapers = full_papers_maths.length();
                            // loop through all full papers information

                            m_fullPapersList = new ArrayList<String>(m_numOfFullPapers);
                            for(int i = 0; i < full_papers_maths.length(); i++){

                                JSONObject full_paper = full_papers_maths.getJSONObject(i);

                                // Storing each json item in variable
                                int i_fullPaperId = full_paper.getInt("paper_number_id");
                                int i_numberOfQuestions = full_paper.getInt("total_number_of_questions");
                                Log.i("In Asynch",Integer.toString(i_numberOfQuestions));
                                int i_totalTimeToSolve = full_paper.getInt("total_time_taken_solve");
                                int i_avgTimeToSolve = full_paper.getInt("average_time_taken_solve");
                                int i_numberOfTimesOpted = full_paper.getInt("number_of_times_opted");
                                int i_optimumTimeRequired = full_paper.getInt("optimum_time_required");

                                //inserting the values in the database
                                m_conRes.query(insertUri, dummy, "insert into fp_list_maths values('"
                                        + i + "1', '" + i_fullPaperId + "', '" + i_avgTimeToSolve+"', '"
                                        +i_totalTimeToSolve+"', '"+i_numberOfTimesOpted+"', '"+i_numberOfQuestions + "', '"
                                        +i_optimumTimeRequired +"');", dummy,"");
                                // The label is 1-based, so index 0 shows as "Paper 1".
                                String str = "Paper ";
                                str = str.concat(Integer.toString(i+1));
                                m_fullPapersList.add(str);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "failed";
                    }
                }

            }catch(Exception e){
                return "failed";
            }
            return null;
        }



        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String result) {
            // The adapter must be built before the dialog is dismissed. Otherwise the user briefly
            // sees an empty list.
            getSnippetObjReady();
            pDialog.dismiss();
            if(result != null)
                Toast.makeText(AnalysisFullPaperList.this, "Could not load papers. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
