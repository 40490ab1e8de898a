/*
 * Builds the answer review for one full paper from the app's content provider. onCreateView takes
 * the paper number from AnalyticsFullPaperFragment's static getter, then getDataFromDatabase reads
 * the user's per-question analysis rows and the paper's question rows for that paper. It walks
 * both cursors in step to build one snippet per question, and hands the finished list to
 * AnalysisFullPaperReviewAdapter. Rows from the two tables are paired by their position in each
 * cursor, not by matching ids.
 */
package technologies.angular.bvms.maths;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

public class AnalyticsAnswersToForFullPapersFragment extends Fragment {
    /**
     * Static, so it is shared by every instance of this fragment and reassigned each time
     * onCreateView runs.
     */
    private static ContentResolver m_conRes = null;//for android data provider interface
    public static final String ANALYTIC_FULL_PAPER_MESSAGE = "technologies.angular.bvms.maths.analytic_full_paper_message";

    private ListView m_fullPapersReviewListView;
    private int m_paperNumber;
    private AnalysisFullPaperReviewAdapter m_fullPaperReviewAdapter;
    private ArrayList<AnalysisFullPaperReviewSnippet> m_fullPapRevSnipObj;

    /**
     * Passed as both projection and selection arguments, while the SQL statement itself travels in
     * the selection string.
     */
    private static String[] dummy= {"a","b"};

    //variables for creating the table
    private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
    private Cursor m_cursor;

    private int m_totalNumberOfQuestions;

    public AnalyticsAnswersToForFullPapersFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.answers_for_full_paper, container, false);

        // This value is static state on the other fragment, so that state must be set before this
        // view is created.
        m_paperNumber = AnalyticsFullPaperFragment.getM_paperNumber();

        m_conRes = getActivity().getContentResolver();

        getUIElements(rootView);
        // Must run before the adapter is built, because it is what fills m_fullPapRevSnipObj.
        getDataFromDatabase();

        m_fullPaperReviewAdapter = new AnalysisFullPaperReviewAdapter(getActivity(), m_fullPapRevSnipObj);
        m_fullPapersReviewListView.setAdapter(m_fullPaperReviewAdapter);



        return rootView;
    }

    private void getUIElements(View rootView) {
        m_fullPapersReviewListView = (ListView)rootView.findViewById(R.id.answers_for_full_papers_items);

    }
    /**
     * Reads both tables for the current paper and fills m_fullPapRevSnipObj, one snippet per
     * analysis row.
     */
    private void getDataFromDatabase() {

        /*Data tables used*/
        //user_fp_questions_specific_analysis_maths
        //full_paper_questions_maths
        m_cursor = m_conRes.query(selectUri,dummy,"select * from user_fp_questions_specific_analysis_maths where paper_number_id='" + m_paperNumber + "'",dummy,null);
        if(m_cursor != null){
            m_cursor.moveToFirst();
        }
        //int total number of questions
        m_totalNumberOfQuestions = m_cursor.getCount();
        m_cursor.close();


        //getting number of correct answers
        m_cursor = m_conRes.query(selectUri,dummy,"select * from user_fp_questions_specific_analysis_maths where correctly_opted_flag=1 and paper_number_id='" + m_paperNumber + "'",dummy,null);
        if(m_cursor != null){
            m_cursor.moveToFirst();
            m_cursor.close();
        }

        //getting number of attempted answers
        m_cursor = m_conRes.query(selectUri,dummy,"select * from user_fp_questions_specific_analysis_maths where opted_flag=1 and paper_number_id='" + m_paperNumber + "'",dummy,null);
        if(m_cursor != null){
            m_cursor.moveToFirst();
            m_cursor.close();
        }

        //getting the list of questions, correct answer
        Cursor m_userAnalysisCursor = m_conRes.query(selectUri,dummy,"select * from user_fp_questions_specific_analysis_maths where paper_number_id='" + m_paperNumber + "'",dummy,null);
        // Both cursors filter on the same paper, and each loop pass reads the current row of both.
        Cursor m_questionsDetailsCursor = m_conRes.query(selectUri,dummy,"select * from full_paper_questions_maths where paper_number_id='" + m_paperNumber + "'",dummy,null);
        if(m_userAnalysisCursor != null && m_questionsDetailsCursor != null){
            m_userAnalysisCursor.moveToFirst();
            m_questionsDetailsCursor.moveToFirst();
        }


        m_fullPapRevSnipObj = new ArrayList<AnalysisFullPaperReviewSnippet>(m_totalNumberOfQuestions);
        // The loop counter starts at 1, so each snippet's question_id is its 1-based position in
        // the list rather than a stored id.
        for(int i=1;i<= m_totalNumberOfQuestions;i++){

            // Columns are read by index from select *, so these reads depend on each table's
            // column order.
            String questionText = m_questionsDetailsCursor.getString(5);

            // Questions' Correct option
            String correctOption = "";
            //options
            int firstOption = m_questionsDetailsCursor.getInt(10);
            // If no option flag equals 1, correctOption stays as the empty string.
            int secondOption = m_questionsDetailsCursor.getInt(11);
            int thirdOption = m_questionsDetailsCursor.getInt(12);
            int forthOption = m_questionsDetailsCursor.getInt(13);

            // get the correct option; the last option flagged as correct wins
            if(firstOption == 1)
                correctOption = "A";
            if(secondOption == 1)
                correctOption = "B";
            if(thirdOption == 1)
                correctOption = "C";
            if(forthOption == 1)
                correctOption = "D";


            // Mapping traced through the branches below: (0, 0) gives 0, (0, 1) gives 2, and any
            // non-zero correctlyOptedFlag gives 1 whatever optedFlag holds.
            int correctlyOptedFlag = m_userAnalysisCursor.getInt(3);
            int optedFlag = m_userAnalysisCursor.getInt(10);

            int color_opted;
            if(correctlyOptedFlag == 0 && optedFlag == 0)//not attempted
                color_opted = 0;
            else if(correctlyOptedFlag == 0 && optedFlag == 1)//wrongly opted
                color_opted = 2;
            else // correctly opted
                color_opted = 1;

            //adding the question details to the arraylist
            AnalysisFullPaperReviewSnippet fullPapersSnipObj = new AnalysisFullPaperReviewSnippet(i, questionText, correctOption, color_opted);
            //adding the snippets of above
            m_fullPapRevSnipObj.add(fullPapersSnipObj);

            // Both cursors advance together, which keeps the question row and the analysis row
            // paired.
            m_questionsDetailsCursor.moveToNext();
            m_userAnalysisCursor.moveToNext();
        }
        m_userAnalysisCursor.close();
        m_questionsDetailsCursor.close();
    }
}
