/*
 * Builds the practice screen for the topic held by TopicsFragment: it sends an analytics screen
 * hit, counts that topic's rows in the per-user question analysis table through the content
 * provider, shows the counts with an accuracy percentage, and lists a single Question Bank entry
 * through PracticeAdapter. onCreateView fixes the order: the text views must be found before
 * setDataToUI writes them, getDataFromDatabase must fill the three counters before setDataToUI
 * reads them, and both item lists must be filled before getSnippObjReady indexes them by position.
 */
package technologies.angular.bvms.maths;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public  class PracticeFragment extends Fragment {
	private ListView m_pracItemListView;
	private PracticeAdapter m_pracAdap;
	private ArrayList<PracticeSnippet> m_pracSnip;
	private ArrayList<String> m_itemsList;
	private ArrayList<Integer> m_itemsIconList;
	private String m_topicName;
	
	/**
	 * Bounds the loop in getSnippObjReady; it is set to 1 before the lists are built, so it must
	 * match their size or get(i) throws.
	 */
	private int m_numOfItems;
	
	//UI Related
	private TextView m_totalQuestionsDisplay;
	private TextView m_CorrectlyOptedQuestionsDisplay;
	private TextView m_accuracyDisplay;
	
	/**
	 * Row counts for the current topic from getDataFromDatabase: every row, rows with
	 * correctly_opted_flag 1, and rows with flag 1 or 2.
	 */
	private int m_totalNumberOfQuestions;
	private int m_totalNumberOfCorrectlyOptedQuestions;
	private int m_totalNumberOfOptedQuestions;
	
	/**
	 * Static, but reassigned from the hosting activity in every onCreateView before any query
	 * runs.
	 */
	private static ContentResolver m_conRes = null;
	private Cursor m_cursor;
	
	/**
	 * Passed as both projection and selection arguments; the full SQL statement travels in the
	 * selection string instead.
	 */
	private static String[] dummy = {"a", "b"};
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
		


	public PracticeFragment(){}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.practice_display, container, false);
		m_pracItemListView = (ListView) rootView.findViewById(R.id.practice_item_list_view);
		
		m_conRes = getActivity().getContentResolver();
		//***Setting the Google Analytics Settings***
		Tracker t = ((SessionManager) getActivity().getApplication()).getTracker(
                SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
        t.setScreenName(PracticeFragment.class.getName());
        t.send(new HitBuilders.AppViewBuilder().build());
        //***End of Setting the Google Analytics Settings***
        
		m_topicName = TopicsFragment.getM_topicName();
		
		//**********Getting UI Elements Ready**************
		getUIElements(rootView);
		getDataFromDatabase();
		setDataToUI();
		//**********End of UI Elements are Ready***********
		

		m_numOfItems = 1;
		// Item List
		m_itemsList = new ArrayList<String>(m_numOfItems);
		m_itemsList.add("Question Bank");
		
		Log.i("Step 2", "Item List Prepared");
		// Icon List
		m_itemsIconList = new ArrayList<Integer>(m_numOfItems);
		m_itemsIconList.add(R.drawable.question_bank);
		
		Log.i("Step 3", "Item Icon Prepared");
		getSnippObjReady();
		
		Log.i("Step 5", "Snippet Ready");

		m_pracAdap = new PracticeAdapter(this.getActivity(), m_pracSnip, m_topicName);
		Log.i("Step 10", "Adapter Ready");
		m_pracItemListView.setAdapter(m_pracAdap);
		Log.i("Step 11", "Adapter Attached");
		
		return rootView;
	}
	
	//************Getting UI Elements Ready************
	private void getUIElements(View rootView){
		m_CorrectlyOptedQuestionsDisplay = (TextView) rootView.findViewById(R.id.questions_completed);
		m_totalQuestionsDisplay = (TextView) rootView.findViewById(R.id.total_questions);
		m_accuracyDisplay = (TextView) rootView.findViewById(R.id.accuracy_prec);
	}
	
	private void getDataFromDatabase(){
		Log.i("InFunction", "GetDataFromDatabase");
		// quoted and escaped topic name for the queries below
		String topic = DatabaseUtils.sqlEscapeString(String.valueOf(m_topicName));
		//getting totalNumber Of Questions
		m_cursor = m_conRes.query(selectUri, dummy, "select * from user_specific_tw_questions_analysis_maths where topic=" + topic, dummy, null);
		if(m_cursor != null){
			m_cursor.moveToFirst();
		}	 
		 // The count is the number of matching rows, so each analysis row stands for one question;
		 // moveToFirst does not change it.
		 m_totalNumberOfQuestions = m_cursor.getCount();
		 m_cursor.close();
		 Log.i("Total Number of Questions", Integer.toString(m_totalNumberOfQuestions));
		 
		 //getting totalNumber Of Correctly Opted Questions
		 m_cursor = m_conRes.query(selectUri, dummy, "select * from user_specific_tw_questions_analysis_maths where topic=" + topic + " and correctly_opted_flag=1", dummy, null);
			if(m_cursor != null){
				m_cursor.moveToFirst();
			}	 
		m_totalNumberOfCorrectlyOptedQuestions = m_cursor.getCount();
		m_cursor.close();
		Log.i("m_totalNumberOfCorrectlyOptedQuestions", Integer.toString(m_totalNumberOfCorrectlyOptedQuestions));
		
		//getting totalNumber Of Opted Questions
		m_cursor = m_conRes.query(selectUri, dummy, "select * from user_specific_tw_questions_analysis_maths where topic=" + topic + " and (correctly_opted_flag=1 or correctly_opted_flag=2)", dummy, null);
		 
		if(m_cursor != null){
			m_cursor.moveToFirst();
		}	 
		// Attempted means flag 1 or 2, so this count includes the correct ones and serves as the
		// accuracy denominator.
		m_totalNumberOfOptedQuestions = m_cursor.getCount();
		m_cursor.close();
		Log.i("totalNumberOfOptedQuestions", Integer.toString(m_totalNumberOfOptedQuestions));
	}
	
	private void setDataToUI(){
		// Sets 0% when nothing is correct; if anything was attempted the block below overwrites
		// it, e.g. 0 of 4 shows 0.00 %.
		if(m_totalNumberOfCorrectlyOptedQuestions == 0){
			m_accuracyDisplay.setText("0%");
		}
		
		if(m_totalNumberOfQuestions != 0){
			m_totalQuestionsDisplay.setText(Integer.toString(m_totalNumberOfQuestions));
			m_CorrectlyOptedQuestionsDisplay.setText(Integer.toString(m_totalNumberOfCorrectlyOptedQuestions));
		}
		
		if(m_totalNumberOfQuestions == 0){
			m_totalQuestionsDisplay.setText(Integer.toString(0));
			m_CorrectlyOptedQuestionsDisplay.setText(Integer.toString(0));
		}
		
		// Skipped when nothing was attempted, so no division by zero happens; the correct count is
		// then 0 too and the view keeps 0%.
		if(m_totalNumberOfOptedQuestions != 0){
			Log.i("In Accuracy", Integer.toString(m_totalNumberOfOptedQuestions));
			Log.i("In Accuracy", Integer.toString(m_totalNumberOfCorrectlyOptedQuestions));
			// Scaled by 100 in int arithmetic before the float division: 3 correct of 4 attempted
			// gives 300 / 4.0 = 75.0, shown as 75.00 %.
			float perc = m_totalNumberOfCorrectlyOptedQuestions * 100;
			perc = perc / (float)m_totalNumberOfOptedQuestions;
			// Two decimals formatted in the default locale, so some devices show a comma as the
			// separator.
			String accuracy = String.format("%.02f", perc);
			m_accuracyDisplay.setText(accuracy.concat(" %"));
		}
	}
	//************End of Getting UI Elements Ready************

	private void getSnippObjReady(){
		// One snippet per item, using the list position as its id and the icon and label at the
		// same index.
		m_pracSnip = new ArrayList<PracticeSnippet>(m_numOfItems);
		PracticeSnippet m_PracSnipObj;
		//loop runs to get the icons and items ready such that they can be displayed on the screen
		for(int i=0;i<m_numOfItems;i++){
			Log.i("Step 7", Integer.toString(m_itemsIconList.get(i)));
			m_PracSnipObj = new PracticeSnippet(i, m_itemsIconList.get(i), m_itemsList.get(i));
			m_pracSnip.add(m_PracSnipObj);
		}
	}
}
