/*
 * Shows each AnalyticsFragmentSnippet as its number and name, and routes taps. The entry named
 * exactly "Full Papers" opens AnalysisFullPaperList, and any other opens AnalyticsForTopics with
 * the name in an extra under ANALYTICS_FRAGEMENT_ADAPTER_MESSAGE. The caller's list is kept by
 * reference, and getCount and getView read it live.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AnalyticsFragmentAdapter extends BaseAdapter {

/************* Declare Used Variables *********/
    private Activity m_activity;
    private ArrayList<AnalyticsFragmentSnippet> m_topics; 

    /**
     * AnalyticsForTopics reads the topic name back under this key.
     */
    public static final String ANALYTICS_FRAGEMENT_ADAPTER_MESSAGE = "technologies.angular.bvms.maths.analytics_fragemnt_adapter_message";



/*************  AnalyticsFragmentAdapter Constructor  *************/
    public AnalyticsFragmentAdapter(Activity activity, ArrayList<AnalyticsFragmentSnippet> topicList)
    {
        /********** Set All The Data ***********/
        m_activity = activity;
        m_topics = topicList;
    }



/****************  AnalyticsFragmentAdapter getCount() method ********************/
    @Override
    public int getCount()
    {
       // A null list shows as zero rows.
       int count = 0;
        if(m_topics!=null){
                count = m_topics.size();
        }
        return count;
    }

/***************** AnalyticsFragmentAdapter getItem() method  ****************/
    @Override
    public Object getItem(int position)
    {
        return (m_topics!=null)?m_topics.get(position):null;
    }

/***************** AnalyticsFragmentAdapter getItemId() method  **************/
    @Override
    public long getItemId(int position)
    {
        // The row id is the entry's topic_id, which is 0 for Full Papers.
        return (m_topics!=null)?m_topics.get(position).topic_id:0;
    }

/***************** AnalyticsFragmentAdapter getView() method  *******************/
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row view is reused; a new one is inflated only when none is passed in.
        View listContainer = convertView;
        if(m_topics!=null){
            final String topicName = ((AnalyticsFragmentSnippet)getItem(position)).topic_name;
            final int topicNumber = ((AnalyticsFragmentSnippet)getItem(position)).topic_id;
            /********* LayoutInflater for list_items ***********/
            if(convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // No parent is given, so the root layout parameters of the item layout are not
                // applied.
                listContainer = inflater.inflate(R.layout.analytics_display_list_items,null);
            }

            TextView topicNameDisplay = (TextView)listContainer.findViewById(R.id.analytics_topic_name);
            TextView topicNumberDisplay = (TextView)listContainer.findViewById(R.id.analytics_topic_list_number);

            // A null name leaves both texts as they were, which on a recycled view means the
            // previous row's values.
            if(topicName!=null)
            {
                topicNameDisplay.setText(topicName);
                topicNumberDisplay.setText(Integer.toString(topicNumber));
            }
            // A new listener is attached on each bind, capturing this row's name, so a recycled
            // view opens its current entry.
            listContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    openClassSelected(topicName);
                }
            });
               
        }
        return listContainer;
    }

    private void openClassSelected(String topic_name)
    {
        // Routing depends on the display name, not on the id.
        if(topic_name.equals("Full Papers"))
        {
            Intent intent = new Intent(m_activity,AnalysisFullPaperList.class);
            m_activity.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(m_activity,AnalyticsForTopics.class);
            // Only the topic name is passed; AnalyticsForTopics runs its queries by that name.
            intent.putExtra(ANALYTICS_FRAGEMENT_ADAPTER_MESSAGE, topic_name);
            m_activity.startActivity(intent);      
        }


    }


    
}
