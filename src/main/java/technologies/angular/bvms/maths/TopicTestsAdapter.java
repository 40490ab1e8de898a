/*
 * Backs a list of test rows with TopicTestsSnippet entries, drawing each as either an icon row or
 * a numbered row and turning a tap into an activity launch. getView reads the snippet at the given
 * position and fills a reused or newly inflated row. It also attaches a click listener that holds
 * the row's position and test number. A test number of zero sends the tap to openTestListItem,
 * which opens CreateTopicTest for position 0; any other number goes to openClassSelected, which
 * opens LoadTopicTestPaper with the topic name and paper number. Both launches put their payload
 * under TOPICTESTS_ADAPTER_MESSAGE.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TopicTestsAdapter extends BaseAdapter{
	
	private ArrayList<TopicTestsSnippet> m_topicTestsItems;
	private Activity m_activity;
	private String m_topicName;	
	/**
	 * Intent extra key used by both launches: the value is a String for CreateTopicTest and an
	 * ArrayList of two Strings for LoadTopicTestPaper.
	 */
	public static final String TOPICTESTS_ADAPTER_MESSAGE = "technologies.angular.bvms.maths.topictests_adapter_message";
	private int m_numOfTopicTests;
		
	public TopicTestsAdapter(Activity activity, ArrayList<TopicTestsSnippet> topicTestsItems, String topicName, int numOfTopicTests)
	{
		m_activity = activity;
		m_topicTestsItems = topicTestsItems;
		m_topicName = topicName;
		m_numOfTopicTests = numOfTopicTests;
	}
	    
	@Override
	public int getCount() {
		// A null list gives zero rows, so the ListView shows nothing and getView is not called.
		int count = 0;
		if(m_topicTestsItems != null)
			count = m_topicTestsItems.size();
		return count;
	}

	@Override
	public Object getItem(int position) {		
		return m_topicTestsItems !=null ? m_topicTestsItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the snippet, not from the position; a null list gives 0.
		return m_topicTestsItems !=null ? m_topicTestsItems.get(position).topicTestsItemId : 0;
	}

	@Override
	public View getView(int position , View convertView, ViewGroup parent){
		
		// Copied into a final local so the anonymous click listener can read it after getView
		// returns.
		final int position_id = position;
		
		if(m_topicTestsItems !=null)
		{			 
			int imgFlag = m_topicTestsItems.get(position).imageflag;
			String topicTestsItemName = m_topicTestsItems.get(position).testName;
			final int test_number = m_topicTestsItems.get(position).testNumber;
			
				// The ListView passes back a row it is reusing when it has one; only a missing row
				// is inflated.
				if(convertView==null)
				{
					LayoutInflater inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.topic_tests_list_items, null);
				}		
				
				ImageView topicTestsIconImage = (ImageView)convertView.findViewById(R.id.topic_tests_list_icon);	
				
				TextView topicTestsNumber = (TextView)convertView.findViewById(R.id.test_number_id);
				
				TextView topicTestName = (TextView)convertView.findViewById(R.id.topic_tests_name);
				
				
				
				if(topicTestsItemName != null)
				{
					topicTestName.setText(topicTestsItemName);
					// Flag 1 hides the number and shows the icon; flag 0 hides the icon and shows
					// testNumber as text. Any other flag leaves the three views as they already
					// are.
					if(imgFlag == 1)
					{						
						topicTestsNumber.setVisibility(View.GONE);
						int imgIconRes = m_topicTestsItems.get(position).imageRscId;
						topicTestsIconImage.setVisibility(View.VISIBLE);
						if(imgIconRes != 1)
							topicTestsIconImage.setImageResource(imgIconRes);
					}
					else if(imgFlag == 0)
					{
						topicTestsIconImage.setVisibility(View.GONE);						
						int testNumber = m_topicTestsItems.get(position).testNumber;
						topicTestsNumber.setVisibility(View.VISIBLE);
						topicTestsNumber.setText(Integer.toString(testNumber));
					}
										
				}
				
				convertView.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	// The test number alone picks the path. For example, tapping a row with
			        	// test number 2 opens paper id "2", while a row with test number 0 goes by
			        	// its position.
			        	if(test_number == 0)
			        	{
			        		openTestListItem(position_id);
			        	}
			        	else
			        	{
			        		openClassSelected(test_number);
			        	}
			        }
			    });				
		}
		
		return convertView;
	}
	
	private void openClassSelected(int test_number)
	{
		Intent intent = new Intent(m_activity, LoadTopicTestPaper.class);
		String paper_id = Integer.toString(test_number);
		// Fixed order: topic name at index 0, paper id at index 1.
		ArrayList<String> args = new ArrayList<String>(2);
		args.add(m_topicName);
		args.add(paper_id);
		intent.putExtra(TOPICTESTS_ADAPTER_MESSAGE, args);		
		m_activity.startActivity(intent);		
	}
	
	private void openTestListItem(int positionID)
	{
		// Only position 0 starts an activity; other positions reaching here do nothing.
		switch(positionID)
		{
		case 0:
			Intent intent = new Intent(m_activity, CreateTopicTest.class);
			intent.putExtra(TOPICTESTS_ADAPTER_MESSAGE, m_topicName);		
			m_activity.startActivity(intent);
			break;
		}
	}

}
