/*
 * Builds the per-question answer review list for one full paper. When the view is created, it
 * reads the paper number from the static holder in AnalyticsForFullPaperFragment and passes raw
 * SQL as the selection of queries on the provider's SELECT uri. It then walks the user-analysis
 * rows and the question rows side by side, turning each pair into an
 * AnalysisFullPaperReviewSnippet. The host activity assigns the paper number before it attaches
 * its pager adapter, so the value is in place when this view is built.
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

public class AnalyticsAnswersToFullPapersFragment extends Fragment
{

    public static final String ANALYTIC_FULL_PAPER_MESSAGE =
            "technologies.angular.bvms.maths.analytic_full_paper_message";
    private static ContentResolver m_conRes = null;
    /**
     * Passed as both the projection and the selection arguments of every query here, while the SQL
     * text itself travels in the selection slot.
     */
    private static String[] dummy = {"a", "b"};

    private static Uri selectUri =
            Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");

    private ListView m_fullPapersReviewListView;

    private Cursor m_cursor;

    private int m_paperNumber;
    private int m_totalNumberOfQuestions;

    private AnalysisFullPaperReviewAdapter m_fullPaperReviewAdapter;
    private ArrayList<AnalysisFullPaperReviewSnippet> m_fullPapRevSnipObj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.answers_for_full_paper, container, false);

        // Read before getDataFromDatabase because every query embeds this number; it defaults to 0
        // when the host's intent lacked the extra.
        m_paperNumber = AnalyticsForFullPaperFragment.getM_paperNumber();
        m_conRes = getActivity().getContentResolver();

        getUIElements(rootView);
        // Fills m_fullPapRevSnipObj, so it has to run before the adapter below wraps that list.
        getDataFromDatabase();

        m_fullPaperReviewAdapter = new AnalysisFullPaperReviewAdapter(getActivity(), m_fullPapRevSnipObj);
        m_fullPapersReviewListView.setAdapter(m_fullPaperReviewAdapter);

        return rootView;
    }

    private void getUIElements(View rootView)
    {
        m_fullPapersReviewListView = (ListView) rootView.findViewById(R.id.answers_for_full_papers_items);
    }

    /**
     * Counts the user's rows for the paper, then walks the user-analysis cursor and the question
     * cursor by position, so row k of one is paired with row k of the other.
     */
    private void getDataFromDatabase()
    {
        m_cursor = m_conRes.query(selectUri, dummy,
                "select * from user_fp_questions_specific_analysis_maths where paper_number_id='"
                        +m_paperNumber+"'",
                dummy, null);
        if (m_cursor != null)
        {
            m_cursor.moveToFirst();
        }

        // The row count of the user table for this paper becomes the number of questions and
        // bounds the loop below, so the question table needs at least as many rows.
        m_totalNumberOfQuestions = m_cursor.getCount();
        m_cursor.close();

        m_cursor = m_conRes.query(selectUri, dummy,
                "select * from user_fp_questions_specific_analysis_maths where correctly_opted_flag=1 and " +
                        "paper_number_id='"+m_paperNumber+"'",
                dummy, null);
        if (m_cursor != null)
        {
            m_cursor.moveToFirst();
            m_cursor.close();
        }

        m_cursor = m_conRes.query(selectUri, dummy,
                "select * from user_fp_questions_specific_analysis_maths where opted_flag=1 and " +
                        "paper_number_id='"+m_paperNumber+"'",
                dummy, null);
        if (m_cursor != null)
        {
            m_cursor.moveToFirst();
            m_cursor.close();
        }

        Cursor m_userAnalysisCursor = m_conRes.query(selectUri, dummy,
                "select * from user_fp_questions_specific_analysis_maths where paper_number_id='"
                        +m_paperNumber+"'",
                dummy, null);


        Cursor m_questionsDetailsCursor = m_conRes.query(selectUri, dummy,
                "select * from full_paper_questions_maths where paper_number_id='"+m_paperNumber+"'", dummy, null);


        // Both cursors start at their first row so the loop's pairing by position begins aligned.
        if (m_userAnalysisCursor != null && m_questionsDetailsCursor != null)
        {
            m_userAnalysisCursor.moveToFirst();
            m_questionsDetailsCursor.moveToFirst();
        }

        m_fullPapRevSnipObj = new ArrayList<>(m_totalNumberOfQuestions);

        // i is 1-based and becomes the question number shown in each snippet.
        for(int i = 1; i <= m_totalNumberOfQuestions; i++)
        {
            // Column 5 holds the question text and columns 10 to 13 hold one flag per option.
            String questionText = m_questionsDetailsCursor.getString(5);
            String correctOption = "";
            int firstOption = m_questionsDetailsCursor.getInt(10);
            int secondOption = m_questionsDetailsCursor.getInt(11);
            int thirdOption = m_questionsDetailsCursor.getInt(12);
            int forthOption = m_questionsDetailsCursor.getInt(13);

            // Later checks override earlier ones, so if the first and third flags are both 1 the
            // result is "C"; with no flag set the answer stays "".
            if(firstOption == 1) correctOption = "A";
            if(secondOption == 1) correctOption = "B";
            if(thirdOption == 1) correctOption = "C";
            if(forthOption == 1) correctOption = "D";

            int correctlyOptedFlag = m_userAnalysisCursor.getInt(3);
            int optedFlag = m_userAnalysisCursor.getInt(10);

            int color_opted;

            // Colour code: 0 for not attempted (0,0), 2 for attempted but wrong (0,1), otherwise
            // 1, so a correct flag of 1 always yields 1 whatever the opted flag is.
            if(correctlyOptedFlag == 0 && optedFlag == 0) color_opted = 0;
            else if(correctlyOptedFlag == 0 && optedFlag == 1) color_opted = 2;
            else color_opted = 1;

            AnalysisFullPaperReviewSnippet fullPapersSnipObj = new AnalysisFullPaperReviewSnippet(i, questionText,
                        correctOption, color_opted);

            m_fullPapRevSnipObj.add(fullPapersSnipObj);

            m_questionsDetailsCursor.moveToNext();
            m_userAnalysisCursor.moveToNext();

        }
        m_userAnalysisCursor.close();
        m_questionsDetailsCursor.close();

    }
}
