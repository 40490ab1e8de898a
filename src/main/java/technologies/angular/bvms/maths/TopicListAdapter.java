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

/**
 * Shows the topic list. Tapping a row opens that topic, or the full papers list for "Full Papers".
 */
public class TopicListAdapter extends BaseAdapter {

	/**
	 * The receiving screen reads the topic name under this key.
	 */
	public static final String TOPIC_LIST_ADAPTER_MESSAGE = "technologies.angular.bvms.maths.topic_list_adapter_message";
	
	private Activity m_activity;
	private ArrayList<TopicSnippet> m_topics;

	public TopicListAdapter(Activity activity,
			ArrayList<TopicSnippet> topicList) {
		/* Adapter Class Constructor */
		m_activity = activity;
		m_topics = topicList;
	}

	public int getCount() {
		// How many Elements?
		int count = 0;

		if (m_topics != null) {
			// Number of List Elements
			count = m_topics.size();
		}

		return count;
	}

	public Object getItem(int position) {
		Object o = null;

		if (m_topics != null) {
			// The Object at Position in the List
			o = m_topics.get(position);
		}

		return o;
	}

	public long getItemId(int position) {
		long id = 0;

		if (m_topics != null) {
			// The Id for the Element at Position in the List
			id = m_topics.get(position).topic_id;
		}

		// Return the Element ID
		return id;
	}

	public View getView(int position, View convert_view, ViewGroup parent) {
		// Render an "List Representation" of the Element at position
		View view_at_pos = convert_view;
		
		if (m_topics != null) {
			// Get the Elements Information
			final String topicName = ((TopicSnippet)getItem(position)).topic_name;
			int topicNum = ((TopicSnippet)getItem(position)).topic_id;

			if (view_at_pos == null) {
				LayoutInflater inflater = (LayoutInflater) m_activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// "Inflate" a LinearLayout, which wraps several Views in one
				view_at_pos = inflater.inflate(R.layout.topic_list_items, null);
			}

			// Topic List Text Views
			TextView topic_name_view = (TextView) view_at_pos
					.findViewById(R.id.topic_name);
			TextView topic_number = (TextView) view_at_pos.
					findViewById(R.id.topic_list_number);

			// A null name leaves both text views with whatever they showed before.
			if (topicName != null) {
				topic_name_view.setText(topicName);
				topic_number.setText(Integer.toString(topicNum));
			}
			
			view_at_pos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openClassSelected(topicName);
				}
			});
		}

		return view_at_pos;
	}
	
	private void openClassSelected(String topic_name) {
		// Full Papers opens its own list
		if (topic_name.equals("Full Papers")) {
			Intent intent = new Intent(m_activity, FullPapersList.class);
			m_activity.startActivity(intent);
		} else {
			Intent intent = new Intent(m_activity, TopicsFragment.class);
			intent.putExtra(TOPIC_LIST_ADAPTER_MESSAGE, topic_name);
			m_activity.startActivity(intent);
		}
	}
}
