/*
 * Lists the analytics entries: a fixed "Full Papers" entry with id 0 first, then one entry per row
 * of topics_maths numbered from 1. onCreateView reports a screen view, builds m_topicDetails
 * through setUpTopicDetails, then hands that list to AnalyticsFragmentAdapter in setUpTopicList.
 * The adapter opens the matching screen when a row is tapped.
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class AnalyticsFragment extends Fragment {

    private ArrayList<AnalyticsFragmentSnippet> m_topicDetails;

    private ContentResolver m_conRes = null; 

    private ListView m_topicListView;

    private AnalyticsFragmentAdapter m_topicListAdapter;
        /**
         * Passed as both projection and selection arguments; the query text goes in the selection
         * slot.
         */
        private String[] dummy = {"a","b"};

        private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.analytics_display, container, false);

        m_topicListView = (ListView)rootView.findViewById(R.id.analytics_topic_list);
        // Get tracker.
    Tracker t = ((SessionManager) getActivity().getApplication()).getTracker(
        SessionManager.TrackerName.APP_TRACKER);

    // Set screen name.
    t.enableAdvertisingIdCollection(true);
    t.setScreenName("technologies.angular.bvms.maths.AnalyticsFragment");

    // Send a screen view.
    t.send(new HitBuilders.AppViewBuilder().build());

         // This must be set before setUpTopicDetails, which queries through it.
         m_conRes = getActivity().getContentResolver();

        setUpTopicDetails();
        setUpTopicList();

        return rootView;
    }

    private void setUpTopicDetails()
    {
            ArrayList<AnalyticsFragmentSnippet> topicDetails=new ArrayList<AnalyticsFragmentSnippet>(0);
            // The sort-order argument is an empty string.
            Cursor cursor= m_conRes.query(selectUri,dummy,"select topic_name from topics_maths;",dummy,"");
            // When no topics come back, the list holds only the Full Papers entry.
            if(cursor==null || cursor.getCount()==0){
                topicDetails = null;
                            int listSize;
            if(topicDetails==null)
                listSize = 0;
            else
                listSize = topicDetails.size();            
               m_topicDetails = new ArrayList<AnalyticsFragmentSnippet>(listSize+1); 


            //Add full paper topic
            AnalyticsFragmentSnippet m_fullPaperObj = new AnalyticsFragmentSnippet(0,"Full Papers");
            m_topicDetails.add(m_fullPaperObj);
         }
         else{

            // Topics are numbered from 1 in cursor order, leaving 0 for Full Papers.
            cursor.moveToFirst();
            int rows= cursor.getCount();
            for(int i=0;i<rows;i++){
               AnalyticsFragmentSnippet m_topDetSnipObj = new AnalyticsFragmentSnippet(i+1,cursor.getString(0));
               topicDetails.add(m_topDetSnipObj);
               cursor.moveToNext();
            }


            int listSize;
            if(topicDetails==null)
                listSize = 0;
            else
                listSize = topicDetails.size();            
               // The capacity allows for all topics plus the Full Papers entry.
               m_topicDetails = new ArrayList<AnalyticsFragmentSnippet>(listSize+1); 


            //Add full paper topic
            AnalyticsFragmentSnippet m_fullPaperObj = new AnalyticsFragmentSnippet(0,"Full Papers");
            m_topicDetails.add(m_fullPaperObj);

            //Add all other topics
            for(int i=0;i<listSize;i++){
               String topicName = topicDetails.get(i).topic_name;
               AnalyticsFragmentSnippet m_topicDetObj = new AnalyticsFragmentSnippet(i+1,topicName);
               m_topicDetails.add(m_topicDetObj);
            }
        }
        // The cursor is closed on both branches, but only if the query returned one.
        if(cursor!=null)
            cursor.close();
    }

    private void setUpTopicList()
    {
        // When there is nothing to show, the list view is left without an adapter.
        if(m_topicDetails==null || m_topicDetails.size()==0)
            return;
        m_topicListAdapter = new AnalyticsFragmentAdapter(getActivity(),m_topicDetails);
        m_topicListView.setAdapter(m_topicListAdapter);
    }         
}
