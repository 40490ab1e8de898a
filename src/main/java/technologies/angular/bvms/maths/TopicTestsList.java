/*
 * Activity that lists, for one topic, three fixed action rows followed by one "Paper N" row per
 * test paper stored for that topic. onCreate reads the topic name from the launching intent and
 * fills the action names and icons. It then calls getTopicTestList to count papers through the
 * content provider, and getSnippetObjReady to turn both lists into snippets for TopicTestsAdapter.
 * getTopicTestList must run first, because getSnippetObjReady reads the m_numOfTopicTests and
 * m_topicTestsList that it sets.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public class TopicTestsList extends Activity{
	
	private String m_topicName;
	private ListView m_topicTestsListView;
	private ArrayList<String> m_topicTestsItemsList;
	private ArrayList<String> m_topicTestsList;
	private ArrayList<Integer> m_topicTestsIconList;
	private ArrayList<TopicTestsSnippet> m_topicTestsListSnip;
	private TopicTestsAdapter m_topicTestsAdapter;
	private int m_numOfTopicTestsItems;
	private int m_numOfTopicTests;
	
	/**
	 * Provider URI; the SQL statement itself travels in the selection argument of each query.
	 */
	private static Uri selectUri = Uri.parse
    ("content://technologies.angular.bvms.maths.provider/SELECT");
	/**
	 * Passed in the projection and selection-args slots of the provider query.
	 */
	private String[] dummy = new String[] {"a", "b"};
	private ContentResolver m_conRes = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_tests_list);
		
		m_topicName = getIntent().getStringExtra("technologies.angular.bvms.maths.topic_list_adapter_message");		
		
		m_topicTestsListView = (ListView)findViewById(R.id.topic_tests_list_views);
		
		m_conRes = getContentResolver();
		
		// Names and icon ids are added in the same order, so index i of each list describes the
		// same row.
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
		
		m_topicTestsAdapter = new TopicTestsAdapter(TopicTestsList.this, m_topicTestsListSnip, m_topicName, m_numOfTopicTests);
		
		m_topicTestsListView.setAdapter(m_topicTestsAdapter);
	}
	
	private void getSnippetObjReady()
	{
		TopicTestsSnippet topicTestsSnipObj;
		int i;
		// Ids continue across both loops, so paper rows follow the action rows. With 3 action rows
		// and 2 papers, the ids are 0 to 4.
		m_topicTestsListSnip = new ArrayList<TopicTestsSnippet>(m_numOfTopicTestsItems + m_numOfTopicTests);
		for(i = 0; i < m_numOfTopicTestsItems; i++)
		{
			// Action rows: flag 1 so the icon shows, the icon id from the parallel list, and test
			// number 0, which the adapter treats as an action.
			topicTestsSnipObj = new TopicTestsSnippet(i, 1, m_topicTestsIconList.get(i), 0, m_topicTestsItemsList.get(i));			
			m_topicTestsListSnip.add(topicTestsSnipObj);
		}
		
		for(i = 0; i < m_numOfTopicTests; i++)
		{
			// Paper rows: flag 0 so the number shows, no icon, and test number i+1, so the first
			// paper is 1 and never 0.
			topicTestsSnipObj = new TopicTestsSnippet(m_numOfTopicTestsItems + i, 0, 0, i+1, m_topicTestsList.get(i));			
			m_topicTestsListSnip.add(topicTestsSnipObj);
		}
	}
	
	private void getTopicTestList()
	{
		int i;
		String str;
		
		// Escape single quotes so the topic name cannot break out of the SQL literal
		String topic = m_topicName != null ? m_topicName.replace("'", "''") : null;
		Cursor cursor = m_conRes.query(selectUri, dummy, 
		        "select topic_test_id from topic_test_list_maths where topic='"+ topic+"';", dummy, "");
    	// Only the row count is used; a null or empty cursor gives zero papers.
    	if(cursor != null && cursor.moveToFirst())
		{    
    		m_numOfTopicTests = cursor.getCount();	    	    		
		}
    	else
    	{
    		m_numOfTopicTests = 0;
    	}
    	if(cursor != null)
    		cursor.close();
    	    	
    	m_topicTestsList = new ArrayList<String>(m_numOfTopicTests);
    	// Example: 2 matching rows give the labels "Paper 1" and "Paper 2".
    	for(i = 1; i <= m_numOfTopicTests; i++)
    	{
    		str = "Paper ";
    		str = str.concat(Integer.toString(i));
    		m_topicTestsList.add(str);
    	}
	}

}
