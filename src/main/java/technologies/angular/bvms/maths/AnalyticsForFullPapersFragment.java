/*
 * Shows a score summary and three charts for one full paper, built from rows read through the
 * content provider. onCreateView takes the paper number from the static getter on
 * AnalyticsFullPaperFragment and caches the content resolver in a static field. It then calls
 * getUIElements, getDataFromDatabase and setDataToUiElements in that order. The first finds the
 * views, the second runs the queries and fills the charts the first found, and the third writes
 * the counts the second left in fields. Every query passes a whole SQL statement in the selection
 * slot of a single SELECT URI, with the dummy array in the projection and argument slots.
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

import java.util.ArrayList;

public class AnalyticsForFullPapersFragment extends Fragment {

    /**
     * Passed as both projection and selection arguments in every query here; the query text itself
     * goes in the selection slot.
     */
    private final static String[] dummy = {"a","b"};

    /**
     * Static, so it is shared by all instances; it is reset from the hosting activity on each
     * onCreateView.
     */
    private static ContentResolver m_conRes = null; 

    private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");

    /**
     * Copied once per onCreateView from the static value in AnalyticsFullPaperFragment, so it
     * reflects whichever paper that activity last opened.
     */
    private int m_paperNumber;

	   private TextView m_totalNumberOfQuestionsDisplay;
	   private int m_totalNumberOfQuestions;

	   private TextView m_totalNumberOfCorrectlyOptedQuestionsDisplay;
	   private int m_totalNumberOfCorrectlyOptedQuestions;

	   private TextView m_totalNumberOfOptedQuestionsDisplay;
	   private int m_totalNumberOfOptedQuestions;
	   /**
	    * Derived as opted minus correctly opted, not queried.
	    */
	   private int m_totalNumberOfWronglyOptedQuestions;

	   /**
	    * Derived as all questions minus opted ones.
	    */
	   private int m_totalNumberOfUnOptedQuestions;
	   /**
	    * Per-category time sums, filled row by row in the loop over the paper's questions.
	    */
	   private int m_totalTimeTakenCorrectlyOptedQuestions;
	   private int m_totalTimeTakenWronglyOptedQuestions;
	   private int m_totalTimeTakenUnOptedQuestions;

	   /**
	    * Each is a share of all questions, times 100. With 20 questions, 12 correct and 15 opted,
	    * they come to 60, 15 and 25.
	    */
	   private float m_percentageCorrectlyAttempted;
	   private float m_percentageWronglyAttempted;
	   private float m_percentageUnAttempted;


	   // Bar chart
	   private BarChart m_barchart;
	   private BarData m_barData;
	   private BarEntry m_correctlyOptedBarEntry;
	   private BarDataSet m_correctlyOptedBarDataSet;
	   private ArrayList<BarEntry> m_correctlyOptedBarEntryList;
	   private ArrayList<BarDataSet> m_barDataSets;

	   // Cursor to execute queries
	   private Cursor m_cursor;

	   //Pie Chart - Percentage Opted
	   private PieChart m_percentageOptedPieChart;
	   //Pie Chart - Time Spend on Correct or wrong
	   private PieChart m_timeTakenOnCorrectWrongPieChart;
	   //Arraylist storing Colors for charts
	   private ArrayList<Integer> m_colors; 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.analytics_for_full_paper, container, false);
        
        // This only holds the right paper if AnalyticsFullPaperFragment.onCreate has already
        // stored it from its intent.
        m_paperNumber = AnalyticsFullPaperFragment.getM_paperNumber();

        m_conRes = getActivity().getContentResolver();



        // getUIElements must run first, because getDataFromDatabase calls setData on the charts it
        // looks up. setDataToUiElements must run last, because it reads the counts that
        // getDataFromDatabase computes.
        getUIElements(rootView);
        getDataFromDatabase();
        setDataToUiElements();

        return rootView;
    }

   private void getUIElements(View rootView)
   {
    m_totalNumberOfQuestionsDisplay = (TextView)rootView.findViewById(R.id.total_number_of_questions_full_paper_display);
    m_totalNumberOfCorrectlyOptedQuestionsDisplay = (TextView)rootView.findViewById(R.id.number_of_correctly_opted_questions_full_paper_display);
    m_totalNumberOfOptedQuestionsDisplay = (TextView)rootView.findViewById(R.id.number_of_opted_questions_full_paper_display);

    m_barchart = (BarChart)rootView.findViewById(R.id.barchart);
    // An empty string clears the chart's description text.
    m_barchart.setDescription("");

    m_percentageOptedPieChart = (PieChart)rootView.findViewById(R.id.percentageOpted);
    m_percentageOptedPieChart.setDescription("");

    m_timeTakenOnCorrectWrongPieChart = (PieChart)rootView.findViewById(R.id.timeSpendOnCorrectWrong);
    m_timeTakenOnCorrectWrongPieChart.setDescription("");


   }

   private void setDataToUiElements()
   {
     m_totalNumberOfQuestionsDisplay.setText(Integer.toString(m_totalNumberOfQuestions));
     m_totalNumberOfCorrectlyOptedQuestionsDisplay.setText(Integer.toString(m_totalNumberOfCorrectlyOptedQuestions));
     m_totalNumberOfOptedQuestionsDisplay.setText(Integer.toString(m_totalNumberOfOptedQuestions));
   }

   private void getDataFromDatabase()
   {

    // The bar list and x labels are rebuilt on every call, so a recreated view does not keep old
    // bars.
    m_correctlyOptedBarEntryList = new ArrayList<BarEntry>();
    ArrayList<String> xVals = new ArrayList<String>();

     m_colors = new ArrayList<Integer>();

    // One palette is shared by all three charts.
    for(int c: ColorTemplate.JOYFUL_COLORS)
     m_colors.add(c);



    // The paper number is written into the SQL as a quoted literal. The row count of this result
    // is taken as the number of questions in the paper.
    m_cursor = m_conRes.query(selectUri,dummy,"select * from user_fp_questions_specific_analysis_maths where paper_number_id=" + "'" + m_paperNumber + "'",dummy,null);

    if(m_cursor!=null)
    m_cursor.moveToFirst();

    m_totalNumberOfQuestions = m_cursor.getCount();
    m_cursor.close();

    // The rows with correctly_opted_flag 1 give the correct count.
    m_cursor = m_conRes.query(selectUri,dummy,"select * from user_fp_questions_specific_analysis_maths where correctly_opted_flag=1 and paper_number_id=" + "'" + m_paperNumber + "'",dummy,null);
    if(m_cursor!=null)
    m_cursor.moveToFirst();

    m_totalNumberOfCorrectlyOptedQuestions = m_cursor.getCount();
    m_cursor.close();

    // The rows with opted_flag 1 give the attempted count.
    m_cursor = m_conRes.query(selectUri,dummy,"select * from user_fp_questions_specific_analysis_maths where opted_flag=1 and paper_number_id=" + "'" + m_paperNumber + "'",dummy,null);
    if(m_cursor!=null)
    m_cursor.moveToFirst();

    m_totalNumberOfOptedQuestions = m_cursor.getCount();
    m_cursor.close();

    // With 15 opted and 12 correct, this gives 3 wrong.
    m_totalNumberOfWronglyOptedQuestions = m_totalNumberOfOptedQuestions - m_totalNumberOfCorrectlyOptedQuestions;


    //Not attempted questions
    m_totalNumberOfUnOptedQuestions = m_totalNumberOfQuestions - m_totalNumberOfOptedQuestions;

    //Percentage Calculations

    m_percentageCorrectlyAttempted = ((float)m_totalNumberOfCorrectlyOptedQuestions/(float)m_totalNumberOfQuestions)*100;

    // All three percentages divide by the same total, so they sum to 100 when the counts are
    // consistent.
    m_percentageWronglyAttempted = ((float)m_totalNumberOfWronglyOptedQuestions/(float)m_totalNumberOfQuestions)*100;

    m_percentageUnAttempted = ((float)m_totalNumberOfUnOptedQuestions/(float)m_totalNumberOfQuestions)*100;

    //Percentage Opted Graph 
    //Vals for Percentage of Correct, Wrong and Unopted
    ArrayList<Entry> yVals1 = new ArrayList<Entry>();

    // The second argument is the x index; 0, 1 and 2 pair each value with the label at the same
    // position in Vals.
    yVals1.add(new Entry(m_percentageCorrectlyAttempted,0));
    yVals1.add(new Entry(m_percentageWronglyAttempted,1));
    yVals1.add(new Entry(m_percentageUnAttempted,2));

    ArrayList<String> Vals = new ArrayList<String>();

    Vals.add("Correct Attempted");
    Vals.add("Wrong Attempted");
    Vals.add("Not Attempted");

    PieDataSet set1 = new PieDataSet(yVals1, "Percentage Attempted");
    set1.setColors(m_colors);

    // Labels and data set are joined by index, so the order of Vals must match yVals1.
    PieData data = new PieData(Vals, set1);
    m_percentageOptedPieChart.setData(data);



    //Cursors to get the time taken per question and whether it was answered

     Cursor m_userAnalysisCursor;

     Cursor m_questionsDetailsCursor;

    // Re-reads the same rows as the first count query, so its row count equals
    // m_totalNumberOfQuestions, which bounds the loop below.
    m_userAnalysisCursor = m_conRes.query(selectUri,dummy,"select * from user_fp_questions_specific_analysis_maths where paper_number_id=" + "'" + m_paperNumber + "'",dummy,null);

    // This cursor is advanced in step with the analysis cursor.
    m_questionsDetailsCursor = m_conRes.query(selectUri,dummy,"select * from full_paper_questions_maths where paper_number_id=" + "'" + m_paperNumber + "'",dummy,null);

    if(m_userAnalysisCursor!=null && m_questionsDetailsCursor!=null)
    {
      m_userAnalysisCursor.moveToFirst();
      m_questionsDetailsCursor.moveToFirst();
    }

    //Get data for bar chart 
    m_totalTimeTakenCorrectlyOptedQuestions = m_totalTimeTakenWronglyOptedQuestions = m_totalTimeTakenUnOptedQuestions = 0;

    // i runs from 1 so the x labels read "1", "2" and so on, while i-1 gives the zero-based bar
    // index.
    for(int i=1;i<=m_totalNumberOfQuestions;i++)
    {
        // Columns are read by position in the select * order, so inserting or reordering table
        // columns shifts what 3, 10 and 9 return.
        int correctlyOptedFlag = m_userAnalysisCursor.getInt(3);
        int optedFlag = m_userAnalysisCursor.getInt(10);

        // Every question gets a bar whose height is the column-9 value, whatever its outcome.
        m_correctlyOptedBarEntry = new BarEntry(m_userAnalysisCursor.getInt(9),i-1);
        m_correctlyOptedBarEntryList.add(m_correctlyOptedBarEntry);

        int timeTaken;

        // A row with correct flag 1 counts as correct, and flag 0 with opted 1 counts as wrong.
        // Anything else, including other flag values, is summed as unopted.
        if(correctlyOptedFlag==1)
        {
          timeTaken = m_userAnalysisCursor.getInt(9);
          // These totals are instance fields, set to 0 before the loop so that a view recreated
          // on the same instance sums afresh.
          m_totalTimeTakenCorrectlyOptedQuestions += timeTaken;
        }
        else if(correctlyOptedFlag==0 && optedFlag==1)
        {
          timeTaken = m_userAnalysisCursor.getInt(9);
          m_totalTimeTakenWronglyOptedQuestions += timeTaken;
        }
        else
        {
          timeTaken = m_userAnalysisCursor.getInt(9);
          m_totalTimeTakenUnOptedQuestions += timeTaken;
        }

        // Adds one label per bar, in the same order as the bar entries.
        xVals.add(Integer.toString(i));
        m_questionsDetailsCursor.moveToNext();
        m_userAnalysisCursor.moveToNext();      
    }
    // Both cursors are closed here, since they were opened locally for this loop only.
    m_userAnalysisCursor.close();
    m_questionsDetailsCursor.close();

    //Time spent on correct and wrong attempts

     ArrayList<Entry> yVals11 = new ArrayList<Entry>();

     // Only two slices are shown, correct and wrong time; indices 0 and 1 match the labels in
     // Vals11.
     yVals11.add(new Entry(m_totalTimeTakenCorrectlyOptedQuestions,0));
     yVals11.add(new Entry(m_totalTimeTakenWronglyOptedQuestions,1));

     ArrayList<String> Vals11 = new ArrayList<String>();

     Vals11.add("Correct Attempted");
     Vals11.add("Wrong Attempted");

     PieDataSet set11 = new PieDataSet(yVals11, "Total Time Taken");
     set11.setColors(m_colors);

     PieData data1 = new PieData(Vals11, set11);
     m_timeTakenOnCorrectWrongPieChart.setData(data1);

     //Bar Chart for correctly attempted questions
      m_correctlyOptedBarDataSet = new BarDataSet(m_correctlyOptedBarEntryList,"Correctly Attempted");
      // The bars take colours from the shared palette in turn.
      m_correctlyOptedBarDataSet.setColors(m_colors);
      m_barDataSets = new ArrayList<BarDataSet>(); 
      m_barDataSets.add(m_correctlyOptedBarDataSet);

      // Bar i takes its label from xVals at index i.
      m_barData = new BarData(xVals,m_barDataSets);
      m_barchart.setData(m_barData);


     

   } 


}
