/*
 * Shows analytics for one full paper: count totals as text, a pie chart of percent correct, wrong
 * and unattempted, a pie chart of time on correct versus wrong answers, a bar chart of time per
 * question, and the same review list as the answers tab. onCreate reads the paper number, sends a
 * screen-view hit, then calls getUIElements, getDataFromDatabase, sets the list adapter and calls
 * setDataToUiElements. That order is needed because the data step writes into charts found by the
 * UI step, and the last step displays counts the data step computes.
 */
package technologies.angular.bvms.maths;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class AnalyticsForFullPapers extends ActionBarActivity
{
    private static ContentResolver m_conRes = null;
    private static String[] dummy = {"a", "b"};
    private static Uri selectUri =
            Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
    private static Uri updateUri =
            Uri.parse("content://technologies.angular.bvms.maths.provider/UPDATE");
    private ListView m_fullPapersReviewListView;
    private PieData m_percentageAttemptedData;
    private PieData m_percentageTimeTakenData;
    private BarData m_barData;
    private Cursor m_cursor;
    private int m_paperNumber;
    private int m_totalNumberOfQuestions;
    private int m_totalNumberOfCorrectlyOptedQuestions;
    private int m_totalNumberOfWronglyOptedQuestions;
    private int m_totalNumberOfUnOptedQuestions;
    private int m_totalNumberOfOptedQuestions;
    /**
     * These time totals start at 0 and are accumulated once per onCreate through the loop in
     * getDataFromDatabase.
     */
    private int m_totalTimeTakenCorrectlyOptedQuestions;
    private int m_totalTimeTakenWronglyOptedQuestions;
    private int m_totalTimeTakenUnOptedQuestions;
    private float m_percentageCorrectlyAttempted;
    private float m_percentageWronglyAttempted;
    private float m_percentageUnAttempted;
    private TextView m_totalNumberOfQuestionsDisplay;
    private TextView m_totalNumberOfCorrectlyOptedQuestionsDisplay;
    private TextView m_totalNumberOfOptedQuestionsDisplay;
    private AnalysisFullPaperReviewAdapter m_fullPaperReviewAdapter;
    private ArrayList<AnalysisFullPaperReviewSnippet> m_fullPapRevSnipObj;

    private BarDataSet m_correctlyOptedBarDataSet;
    private ArrayList<BarDataSet> m_barDataSets;
    private BarChart m_barchart;

    private ArrayList<Integer> m_colors;

    private PieChart m_percentageOptedPieChart;
    private PieChart m_timeTakenOnCorrectWrongPieChart;

    private BarEntry m_correctlyOptedBarEntry;

    private ArrayList<BarEntry> m_correctlyOptedBarEntryList;

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analytics_for_full_paper);
        // Defaults to 0 when the extra is absent; every query below embeds this value.
        m_paperNumber = getIntent().getIntExtra("technologies.angular.bvms.maths" +
                ".full_paper_question_message", 0);

        actionBar = getSupportActionBar();
        actionBar.setTitle("Analytics Paper " + Integer.toString(m_paperNumber));

        // The tracker comes from the Application cast to SessionManager; the screen name given
        // here labels the view hit sent next.
        Tracker t = ((SessionManager)this.getApplication()).getTracker(
                SessionManager.TrackerName.APP_TRACKER);

        t.enableAdvertisingIdCollection(true);
        t.setScreenName("technologies.angular.bvms.maths.AnalyticsForFullPapers");
        t.send(new HitBuilders.AppViewBuilder().build());

        m_conRes = getContentResolver();

        getUIElements();
        getDataFromDatabase();

        m_fullPaperReviewAdapter = new AnalysisFullPaperReviewAdapter(this, m_fullPapRevSnipObj);
        m_fullPapersReviewListView.setAdapter(m_fullPaperReviewAdapter);

        setDataToUiElements();
    }

    private void getUIElements()
    {
        m_totalNumberOfQuestionsDisplay = (TextView) findViewById(R.id.total_number_of_questions_full_paper_display);

        m_totalNumberOfCorrectlyOptedQuestionsDisplay = (TextView) findViewById
                (R.id.number_of_correctly_opted_questions_full_paper_display);

        m_totalNumberOfOptedQuestionsDisplay = (TextView) findViewById
                (R.id.number_of_opted_questions_full_paper_display);

        m_fullPapersReviewListView = (ListView) findViewById(R.id.answers_for_full_papers_items);

        m_barchart = (BarChart) findViewById(R.id.barchart);
        // An empty description suppresses the chart's default description text; the same is done
        // for both pie charts.
        m_barchart.setDescription("");
        m_percentageOptedPieChart = (PieChart) findViewById(R.id.percentageOpted);
        m_percentageOptedPieChart.setDescription("");
        m_timeTakenOnCorrectWrongPieChart = (PieChart) findViewById(R.id.timeSpendOnCorrectWrong);
        m_timeTakenOnCorrectWrongPieChart.setDescription("");
    }

    /**
     * Counts rows to derive totals and percentages, then walks the user rows and question rows by
     * position to build the review list, the per-question bar entries and the time sums. Finally
     * it attaches the data to the three charts.
     */
    private void getDataFromDatabase()
    {
        m_correctlyOptedBarEntryList = new ArrayList<>();

        ArrayList<String> xVals = new ArrayList<String>();
        m_colors = new ArrayList<Integer>();

        // One shared colour list serves all three data sets, so the slice or bar at index k takes
        // colour k.
        for (int c : ColorTemplate.JOYFUL_COLORS)
        {
            m_colors.add(c);
        }

        m_cursor = m_conRes.query(selectUri, dummy,
                "select * from user_fp_questions_specific_analysis_maths where paper_number_id='"
                        +m_paperNumber+"'",
                dummy, null);
        if (m_cursor != null)
        {
            m_cursor.moveToFirst();
        }

        // The number of user rows for this paper is taken as the question count and bounds the
        // loop below.
        m_totalNumberOfQuestions = m_cursor.getCount();
        m_cursor.close();

        m_cursor = m_conRes.query(selectUri, dummy,
                "select * from user_fp_questions_specific_analysis_maths where correctly_opted_flag=1 and " +
                        "paper_number_id='"+m_paperNumber+"'",
                dummy, null);
        if (m_cursor != null)
        {
            m_cursor.moveToFirst();
        }

        m_totalNumberOfCorrectlyOptedQuestions = m_cursor.getCount();
        m_cursor.close();

        m_cursor = m_conRes.query(selectUri, dummy,
                "select * from user_fp_questions_specific_analysis_maths where opted_flag=1 and " +
                        "paper_number_id='"+m_paperNumber+"'",
                dummy, null);
        if (m_cursor != null)
        {
            m_cursor.moveToFirst();
        }

        m_totalNumberOfOptedQuestions = m_cursor.getCount();
        m_cursor.close();

        // Assumes correctly opted rows are a subset of opted rows; for example, 20 questions with
        // 15 opted and 12 correct gives 3 wrong and 5 unopted.
        m_totalNumberOfWronglyOptedQuestions = m_totalNumberOfOptedQuestions - m_totalNumberOfCorrectlyOptedQuestions;

        m_totalNumberOfUnOptedQuestions = m_totalNumberOfQuestions - m_totalNumberOfOptedQuestions;

        // With the example 20/15/12, the slices are 12/20*100 = 60, 3/20*100 = 15 and 5/20*100 =
        // 25, summing to 100. If the paper has no rows, the float division 0f/0 yields NaN.
        m_percentageCorrectlyAttempted = (((float)m_totalNumberOfCorrectlyOptedQuestions / m_totalNumberOfQuestions) * 100);
        m_percentageWronglyAttempted = (((float)m_totalNumberOfWronglyOptedQuestions / m_totalNumberOfQuestions) * 100);
        m_percentageUnAttempted = (((float)m_totalNumberOfUnOptedQuestions / m_totalNumberOfQuestions) * 100);

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // The x index of each entry matches the position of its label in Vals.
        yVals1.add(new Entry(m_percentageCorrectlyAttempted, 0));
        yVals1.add(new Entry(m_percentageWronglyAttempted, 1));
        yVals1.add(new Entry(m_percentageUnAttempted, 2));

        ArrayList<String> Vals = new ArrayList<String>();
        Vals.add("Correct Attempted");
        Vals.add("Wrong Attempted");
        Vals.add("Not Attempted");

        PieDataSet set1 = new PieDataSet(yVals1, "Percentage Attempted");
        set1.setColors(m_colors);
        PieData data = new PieData(Vals, set1);
        m_percentageOptedPieChart.setData(data);

        Cursor m_userAnalysisCursor = m_conRes.query(selectUri, dummy,
                "select * from user_fp_questions_specific_analysis_maths where paper_number_id='"
                        +m_paperNumber+"'",
                dummy, null);


        Cursor m_questionsDetailsCursor = m_conRes.query(selectUri, dummy,
                "select * from full_paper_questions_maths where paper_number_id='"+m_paperNumber+"'", dummy, null);


        // Both cursors start at their first row so the loop pairs row k of the user table with row
        // k of the question table.
        if (m_userAnalysisCursor != null && m_questionsDetailsCursor != null)
        {
            m_userAnalysisCursor.moveToFirst();
            m_questionsDetailsCursor.moveToFirst();
        }

        m_fullPapRevSnipObj = new ArrayList<>(m_totalNumberOfQuestions);

        for(int i = 1; i <= m_totalNumberOfQuestions; i++)
        {
            String questionText = m_questionsDetailsCursor.getString(5);
            String correctOption = "";
            int firstOption = m_questionsDetailsCursor.getInt(10);
            int secondOption = m_questionsDetailsCursor.getInt(11);
            int thirdOption = m_questionsDetailsCursor.getInt(12);
            int forthOption = m_questionsDetailsCursor.getInt(13);

            // Later flags override earlier ones, so the last option flagged 1 wins and no flag
            // leaves "".
            if(firstOption == 1) correctOption = "A";
            if(secondOption == 1) correctOption = "B";
            if(thirdOption == 1) correctOption = "C";
            if(forthOption == 1) correctOption = "D";

            int correctlyOptedFlag = m_userAnalysisCursor.getInt(3);
            int optedFlag = m_userAnalysisCursor.getInt(10);

            int color_opted;

            // Same colour code as the review list: 0 unattempted, 2 wrong, 1 when the correct flag
            // is set.
            if(correctlyOptedFlag == 0 && optedFlag == 0) color_opted = 0;
            else if(correctlyOptedFlag == 0 && optedFlag == 1) color_opted = 2;
            else color_opted = 1;

            AnalysisFullPaperReviewSnippet fullPapersSnipObj = new AnalysisFullPaperReviewSnippet(i, questionText,
                        correctOption, color_opted);

            m_fullPapRevSnipObj.add(fullPapersSnipObj);

            // Bar height is column 9 of the user row, the same value summed into the time totals
            // below, placed at x index i-1 to line up with label i in xVals.
            m_correctlyOptedBarEntry = new BarEntry(m_userAnalysisCursor.getInt(9), i - 1);

            m_correctlyOptedBarEntryList.add(m_correctlyOptedBarEntry);

            // A correct flag of 1 counts as correct whatever the opted flag is; otherwise an opted
            // row counts as wrong, and anything else counts as unopted.
            if(correctlyOptedFlag == 1)
            {
                int timeTaken = m_userAnalysisCursor.getInt(9);
                m_totalTimeTakenCorrectlyOptedQuestions += timeTaken;
            }
            else if(correctlyOptedFlag == 0 && optedFlag == 1)
            {
                int timeTaken = m_userAnalysisCursor.getInt(9);
                m_totalTimeTakenWronglyOptedQuestions += timeTaken;
            }
            else
            {
                int timeTaken = m_userAnalysisCursor.getInt(9);
                m_totalTimeTakenUnOptedQuestions += timeTaken;
            }

            xVals.add(Integer.toString(i));

            m_questionsDetailsCursor.moveToNext();
            m_userAnalysisCursor.moveToNext();

        }
        m_userAnalysisCursor.close();
        m_questionsDetailsCursor.close();

        // The time pie has two slices, correct and wrong, whose x indices 0 and 1 match the label
        // order in Vals11.
        ArrayList<Entry> yVals11 = new ArrayList<Entry>();
        yVals11.add(new Entry(m_totalTimeTakenCorrectlyOptedQuestions, 0));
        yVals11.add(new Entry(m_totalTimeTakenWronglyOptedQuestions, 1));

        ArrayList<String> Vals11 = new ArrayList<String>();
        Vals11.add("Correct Attempted");
        Vals11.add("Wrong Attempted");

        PieDataSet set11 = new PieDataSet(yVals11, "Total Time Taken");
        set11.setColors(m_colors);
        PieData data1 = new PieData(Vals11, set11);
        m_timeTakenOnCorrectWrongPieChart.setData(data1);


        m_correctlyOptedBarDataSet = new BarDataSet(m_correctlyOptedBarEntryList, "Correctly Attempted");
        m_correctlyOptedBarDataSet.setColors(m_colors);


        m_barDataSets = new ArrayList<BarDataSet>();
        m_barDataSets.add(m_correctlyOptedBarDataSet);

        // xVals holds "1" to "n", one label per bar in question order.
        m_barData = new BarData(xVals, m_barDataSets);
        m_barchart.setData(m_barData);

    }

    /**
     * Shows only the total, correct and opted counts as text; the wrong and unattempted figures
     * appear only in the percentage pie.
     */
    private void setDataToUiElements()
    {
        m_totalNumberOfQuestionsDisplay.setText(Integer.toString(m_totalNumberOfQuestions));

        m_totalNumberOfCorrectlyOptedQuestionsDisplay.setText
                (Integer.toString(m_totalNumberOfCorrectlyOptedQuestions));

        m_totalNumberOfOptedQuestionsDisplay.setText
                (Integer.toString(m_totalNumberOfOptedQuestions));
    }
}
