/*
 * Backs a list view with PlanningSnippet entries. getCount, getItem and getItemId read the list
 * given to the constructor and treat a null list as empty; getItemId returns the entry's
 * topicPlan_id. getView fills one row layout with the entry's topic name and planned date.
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

/**
 * List adapter for the user's custom plan. Each row shows a topic and the date planned for it,
 * as the server sent it.
 */
public class CustomPlanningAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes the caller makes to the list appear once the list view
	 * re-reads the adapter.
	 */
	private ArrayList<PlanningSnippet> m_topics_dates_planned;
	private Activity m_activity;

	public CustomPlanningAdapter(Activity activity,
			ArrayList<PlanningSnippet> topicListDatesPlanned) {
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

	@Override
	public long getItemId(int position) {
		return m_topics_dates_planned != null ? (long) m_topics_dates_planned
				.get(position).topicPlan_id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a null list getCount is 0 and no rows are asked for; if one is, convertView comes
		// back unchanged.
		if (m_topics_dates_planned != null) {
			String topicName = ((PlanningSnippet) getItem(position)).topic_name_plan;
			String datePlanned = ((PlanningSnippet) getItem(position)).topic_custom_plan_date;
			// A recycled row is reused as it is and only a missing one is inflated; both text
			// views are then overwritten, so no text from an earlier row remains.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) m_activity.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.custom_plan_list_items, null);
			}
			TextView topicNameDisplay = (TextView) convertView
					.findViewById(R.id.topic_name_plan_custom);
			TextView datePlannedDisplay = (TextView) convertView
					.findViewById(R.id.date_plan_custom);
			topicNameDisplay.setText(topicName);
			datePlannedDisplay.setText(datePlanned);
		}
		return convertView;
	}
}
