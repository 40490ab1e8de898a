/*
 * Fragment that builds the same topic test list as TopicTestsList: three action rows, then one
 * "Paper N" row per stored paper, handed to TopicTestsAdapter. onCreateView inflates the layout
 * and sends a screen-view hit through the application's analytics tracker. Unlike the activity, it
 * takes the topic name from TopicsFragment instead of an intent. It then runs getTopicTestList
 * before getSnippetObjReady, because the second reads the paper count and labels set by the first.
 * The lists and adapter are rebuilt on each onCreateView call.
 */
package technologies.angular.bvms.maths;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class TopicTestsListFragment extends Fragment{
	
	private String m_topicName;
	private ListView m_topicTestsListView;
	private ArrayList<String> m_topicTestsItemsList;
	private ArrayList<String> m_topicTestsList;
	private ArrayList<Integer> m_topicTestsIconList;
	private ArrayList<TopicTestsSnippet> m_topicTestsListSnip;
	private TopicTestsAdapter m_topicTestsAdapter;
	private int m_numOfTopicTestsItems;
	private int m_numOfTopicTests;
	
	private static Uri selectUri = Uri.parse
    ("content://technologies.angular.bvms.maths.provider/SELECT");
	private String[] dummy = new String[] {"a", "b"};
	private ContentResolver m_conRes = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		View rootView = inflater.inflate(R.layout.topic_tests_list, container, false);
		
		m_topicTestsListView = (ListView)rootView.findViewById(R.id.topic_tests_list_views);
		
		// The Application object is cast to SessionManager to obtain the app tracker; the screen
		// name sent is a fixed string.
		Tracker t = ((SessionManager)getActivity().getApplication()).getTracker(SessionManager.TrackerName.APP_TRACKER);
		  // Enable Advertising Features.
		  t.enableAdvertisingIdCollection(true);
		  t.setScreenName("technologies.angular.bvms.maths.TopicTestsListFragment");
		  t.send(new HitBuilders.AppViewBuilder().build());

		
		// Read through a static accessor on TopicsFragment, not from this fragment's arguments.
		m_topicName = TopicsFragment.getM_topicName();
		
		Log.i("Topic Name", m_topicName);
		
		m_conRes = getActivity().getContentResolver();
        
		// The three actions are added in the same order to both lists, so index i of names and
		// icons belongs to the same row.
		m_numOfTopicTestsItems = 3;		
		m_topicTestsItemsList = new ArrayList<String>(m_numOfTopicTestsItems);
		m_topicTestsIconList = new ArrayList<Integer>(m_numOfTopicTestsItems);
		
		m_topicTestsItemsList.add("Create Test");
		m_topicTestsItemsList.add("Challenge friends");
		m_topicTestsItemsList.add("Weekly Test");
		
		m_topicTestsIconList.add(R.drawable.create_test);
		m_topicTestsIconList.add(R.drawable.challenge);
		m_topicTestsIconList.add(R.drawable.weekly_test);
		
		getTopicTestList();
		getSnippetObjReady();
		
		m_topicTestsAdapter = new TopicTestsAdapter(getActivity(), m_topicTestsListSnip, m_topicName, m_numOfTopicTests);
		
		m_topicTestsListView.setAdapter(m_topicTestsAdapter);
		
		return rootView;
    }
	
	private void getSnippetObjReady()
	{
		TopicTestsSnippet topicTestsSnipObj;
		int i;
		// Ids run on from the action rows into the paper rows; for example, 3 actions and 4 papers
		// give ids 0 to 6.
		m_topicTestsListSnip = new ArrayList<TopicTestsSnippet>(m_numOfTopicTestsItems + m_numOfTopicTests);
		for(i = 0; i < m_numOfTopicTestsItems; i++)
		{
			topicTestsSnipObj = new TopicTestsSnippet(i, 1, m_topicTestsIconList.get(i), 0, m_topicTestsItemsList.get(i));			
			m_topicTestsListSnip.add(topicTestsSnipObj);
		}
		
		for(i = 0; i < m_numOfTopicTests; i++)
		{
			// Test number i+1 keeps every paper row nonzero, so the adapter opens a paper rather
			// than an action for it.
			topicTestsSnipObj = new TopicTestsSnippet(m_numOfTopicTestsItems + i, 0, 0, i+1, m_topicTestsList.get(i));			
			m_topicTestsListSnip.add(topicTestsSnipObj);
		}
	}
	
	private void getTopicTestList()
	{
		int i;
		String str;		
		// Escape single quotes so the topic name cannot break out of the SQL literal
		Cursor cursor = m_conRes.query(selectUri, dummy, 
		        "select topic_test_id from topic_test_list_maths where topic='"+ m_topicName.replace("'", "''")+"';", dummy, "");
		Log.i("Error","Cursor1");
    	// Only the row count is used; a null or empty cursor gives zero papers.
    	if(cursor != null && cursor.moveToFirst())
		{    
    		Log.i("Error","Cursor2");
    		m_numOfTopicTests = cursor.getCount();	    	    		
		}
    	else
    	{
    		m_numOfTopicTests = 0;
    	}
    	// The cursor is closed on both branches before the labels are built.
    	if(cursor != null)
    		cursor.close();
    	
    	
    	m_topicTestsList = new ArrayList<String>(m_numOfTopicTests);
    	// Example: 3 matching rows give "Paper 1", "Paper 2" and "Paper 3".
    	for(i = 1; i <= m_numOfTopicTests; i++)
    	{
    		str = "Paper ";
    		str = str.concat(Integer.toString(i));
    		m_topicTestsList.add(str);
    	}
    	
	}

}
