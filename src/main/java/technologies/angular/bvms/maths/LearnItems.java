package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the four learn options for the topic named in the launching intent.
 */
public class LearnItems extends Activity {
	
	
	private ListView m_learnItemListView;
	private ArrayList<LearnItemsSnippet> m_learnSnip;
	private ArrayList<String> m_learnItemNameList;
	private ArrayList<Integer> m_learnItemIconList;
	private LearnItemsAdapter m_learnAdap;
	private int m_numOfItems;
	private String m_topicName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_list);
		
		/* Topic name passed in with the intent */
		Intent intent = getIntent();
	    // The extra is null if the sender omitted it, and it is passed on to the adapter
	    // unchanged.
	    m_topicName = intent.getStringExtra("technologies.angular.bvms.maths.topic_list_adapter_message");
		
		m_learnItemListView = (ListView) findViewById(R.id.learn_list_view);
		Log.i("Step 1","Completed List View Id Got");
		
		// Number of items in the list
		m_numOfItems = 4;
		
		/* Initialize names and image id for the items in the list*/
		// Initialize the list of item names
		m_learnItemNameList = new ArrayList<String>(m_numOfItems);
		m_learnItemNameList.add("Formulas");
		m_learnItemNameList.add("Summary");
		m_learnItemNameList.add("Tips and Tricks");
		m_learnItemNameList.add("Videos");
		Log.i("Step 2","Item List Prepared");
		
		// Initialize the list of id's for item icon images
		m_learnItemIconList = new ArrayList<Integer>(m_numOfItems);
		// Icons must be in the same order as the names, because index i pairs them. The adapter
		// opens Formulas, Summary, TipsNTricks or Videos for positions 0 to 3.
		m_learnItemIconList.add( R.drawable.formulas );
		m_learnItemIconList.add( R.drawable.summary);
		m_learnItemIconList.add( R.drawable.tips_and_tricks );
		m_learnItemIconList.add( R.drawable.videos );
		
		getSnippObjReady();
		Log.i("Step 5","Snippet Ready");
		
		m_learnAdap = new LearnItemsAdapter( this, m_learnSnip, m_topicName );
		m_learnItemListView.setAdapter( m_learnAdap );
		
	}
	
	// Prepare the custom snippet object 
	private void getSnippObjReady() {
		
		m_learnSnip = new ArrayList<LearnItemsSnippet>( m_numOfItems );
		// m_numOfItems (4) must not exceed the size of either list, or get(i) throws.
		for ( int i = 0; i < m_numOfItems; i++ ) {
			LearnItemsSnippet m_LearnSnipObj = new LearnItemsSnippet( i, m_learnItemNameList.get(i), m_learnItemIconList.get(i));
			m_learnSnip.add( m_LearnSnipObj );  
		}
		
	}
}
