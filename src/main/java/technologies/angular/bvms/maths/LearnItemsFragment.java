package technologies.angular.bvms.maths;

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

/**
 * Fragment variant with only the Formulas entry. The topic comes from TopicsFragment, not from an
 * intent.
 */
public class LearnItemsFragment extends Fragment {
	
	private ListView m_learnItemListView;
	private ArrayList<LearnItemsSnippet> m_learnSnip;
	private ArrayList<String> m_learnItemNameList;
	private ArrayList<Integer> m_learnItemIconList;
	private LearnItemsAdapter m_learnAdap;
	private int m_numOfItems;
	private String m_topicName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Get the view from /res/layout/learn_list.xml
		View rootView = inflater.inflate(R.layout.learn_list, container, false);
		
		m_learnItemListView = (ListView) rootView
				.findViewById(R.id.learn_list_view);
		
		// The cast requires the application class to be SessionManager, or it throws
		// ClassCastException.
		Tracker t = ((SessionManager) getActivity().getApplication()).getTracker(
				SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName("technologies.angular.bvms.maths.LearnItemsFragment");
		t.send(new HitBuilders.AppViewBuilder().build());

		Log.i("Step 1", "Completed List View Id Got");

		/* Get topic name from TopicsFragment  */
		m_topicName = TopicsFragment.getM_topicName();
		Log.i("Topic Name", m_topicName);

		// Number of items in the list
		m_numOfItems = 1;

		/* Initialize names and image id for the items in the list */
		// Initialize the list of item names
		m_learnItemNameList = new ArrayList<String>(m_numOfItems);
		m_learnItemNameList.add("Formulas");

		// Initialize the list of id's for item icon images
		m_learnItemIconList = new ArrayList<Integer>(m_numOfItems);
		m_learnItemIconList.add(R.drawable.formulas);

		Log.i("Step 2", "Item List Prepared");

		getSnippObjReady();
		Log.i("Step 5", "Snippet Ready");

		m_learnAdap = new LearnItemsAdapter(getActivity(), m_learnSnip,
				m_topicName);
		// With a single row, only position 0 exists, so taps always open Formulas.
		m_learnItemListView.setAdapter(m_learnAdap);
		
		return rootView;
	}
	
	// Prepare the custom snippet object
	private void getSnippObjReady() {

		// m_numOfItems (1) must not exceed the size of either list, since both are read by index.
		m_learnSnip = new ArrayList<LearnItemsSnippet>(m_numOfItems);
		for (int i = 0; i < m_numOfItems; i++) {
			LearnItemsSnippet m_LearnSnipObj = new LearnItemsSnippet(i,
					m_learnItemNameList.get(i), m_learnItemIconList.get(i));
			m_learnSnip.add(m_LearnSnipObj);
		}

	}
}
