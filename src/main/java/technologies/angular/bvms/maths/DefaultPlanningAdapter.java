/*
 * Supplies an AdapterView with default study-plan rows, one per DefaultPlanningSnippet in the list
 * given at construction. getView reads the item and the one after it, then fills four text views
 * with the topic name, the day gap to the next topic or the plan date itself, the day of month and
 * the short month name.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DefaultPlanningAdapter extends BaseAdapter{
	private ArrayList<DefaultPlanningSnippet> m_topics_dates_planned;
	private Activity m_activity;
	
	public DefaultPlanningAdapter(Activity activity,
            ArrayList<DefaultPlanningSnippet> topicListDatesPlanned) 
	{
		m_activity = activity;
		m_topics_dates_planned = topicListDatesPlanned;	
	}
	
    @Override
    public int getCount() {
        int count = 0;
        if (m_topics_dates_planned != null) {
            count = m_topics_dates_planned.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return m_topics_dates_planned != null ? m_topics_dates_planned
                .get(position) : null;
    }

    /**
     * The row id is the snippet's topicPlan_id, or 0 when no list is set.
     */
    @Override
    public long getItemId(int position) {
        return m_topics_dates_planned != null ? (long) m_topics_dates_planned
                .get(position).topicPlan_id : 0;
    }
    
	/**
	 * The last row, and any row whose next topic falls on the same day, gets a gap of 0 and shows
	 * datePlanned.toString() in place of a day count.
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (m_topics_dates_planned != null) 
    	{
    		String topicName = 
                ((DefaultPlanningSnippet) getItem(position)).topic_name_plan;
    		
    		int daysBetweenTwoTopics=0;
    		
    		Date datePlanned = 
                ((DefaultPlanningSnippet) getItem(position)).topic_default_plan_date;
    		
    		DateTime datePlannedJoda = 
    		    new DateTime(datePlanned);
    		// gap in days until the next planned topic, if there is one
    		if(position+1 < this.getCount())
    		{
    		    Date datePlannedNextTopic = 
    			    ((DefaultPlanningSnippet) getItem(position+1)).topic_default_plan_date;
    		    DateTime datePlannedNextTopicJoda = new DateTime(datePlannedNextTopic);
    		    daysBetweenTwoTopics = 
        	        Days.daysBetween(datePlannedJoda, datePlannedNextTopicJoda).getDays();
    		}
    		
    		// Pattern d gives the day without a leading zero, for example 5, and MMM gives the
    		// short month name in the default locale, for example Mar in English.
    		String dayOfMonth=datePlannedJoda.toString("d");
    		String MonthOfYear=datePlannedJoda.toString("MMM");
    		// A new row is inflated only when no recycled view is passed in; reused rows keep
    		// their old text, which is why both branches below set all four text views.
    		if (convertView == null) {
    			LayoutInflater inflater = (LayoutInflater) m_activity.getSystemService(
    					Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.def_plan_list_items, null);
            }
            
            TextView topicNameDisplay = (TextView) convertView
                    .findViewById(R.id.topic_name_plan_def);
            TextView datePlanDisplay = (TextView) convertView
                    .findViewById(R.id.date_plan_def);
            TextView dayPlannedDisplay = (TextView) convertView
                    .findViewById(R.id.date_plan);
            TextView monthPlannedDisplay = (TextView) convertView
                    .findViewById(R.id.month_plan);
            if (topicName != null) {
                topicNameDisplay.setText(topicName);
                // Example: a topic on the 3rd followed by one on the 5th gives 2 and shows "2
                // days", and a gap of 1 shows "1 day". A negative gap, where the next topic is
                // earlier, matches neither branch and shows empty text.
                if(daysBetweenTwoTopics != 0)
                {
                	String daysBetweenTwoTopicsString = "";
                	
                	if(daysBetweenTwoTopics>1)
                	{
                		daysBetweenTwoTopicsString = Integer.toString(daysBetweenTwoTopics).concat(" days");
                	}
                	else if(daysBetweenTwoTopics == 1)
                	{
                		daysBetweenTwoTopicsString = Integer.toString(daysBetweenTwoTopics).concat(" day");
                	}
          	
                	datePlanDisplay.setText(daysBetweenTwoTopicsString);
                	
                }
                else
                	datePlanDisplay.setText(datePlanned.toString());
                
                dayPlannedDisplay.setText(dayOfMonth);
                
                monthPlannedDisplay.setText(MonthOfYear);
            } else {
                // Blanks every view so that a recycled row shows nothing from the topic it
                // displayed before.
                topicNameDisplay.setText("");
                datePlanDisplay.setText("");
                dayPlannedDisplay.setText("");
                monthPlannedDisplay.setText("");
            }
        }
        return convertView;
    }
}
