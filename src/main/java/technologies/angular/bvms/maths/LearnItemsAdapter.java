/*
 * Supplies the rows of a learn-item list: each row shows one snippet's name and icon, and tapping
 * it starts the screen tied to that row's position, passing the topic name along under
 * LEARN_ADAPTER_MESSAGE. A null list behaves as an empty one, giving zero rows and no items.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LearnItemsAdapter extends BaseAdapter {
	
	private ArrayList<LearnItemsSnippet> m_learnItems;
	private Activity m_activity;
	private String m_topicName;
	
	/**
	 * Extra key under which openClassSelected passes the topic name to every screen it starts.
	 */
	public final static String LEARN_ADAPTER_MESSAGE = "technologies.angular.bvms.maths.learn_adapter_message";
	
	public LearnItemsAdapter(Activity activity, ArrayList<LearnItemsSnippet> learnItems,
			String topicName) {
		m_activity = activity;
		m_learnItems = learnItems;
		m_topicName = topicName;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (m_learnItems != null)
			count = m_learnItems.size();
		return count;
	}

	@Override
	public Object getItem(int postion) {
		return m_learnItems != null ? m_learnItems.get(postion) : null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the snippet's own id rather than the position; the learn screens shown build
		// snippets with ids equal to their index.
		return m_learnItems != null ? m_learnItems.get(position).learn_item_id : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (m_learnItems != null) {

			final int position_id = position;
			String learnItemName = ((LearnItemsSnippet) getItem(position)).learn_item_name;
			int learnIconImage = ((LearnItemsSnippet) getItem(position)).learn_icon_image;
			
			// A recycled row is reused as is; a new one is inflated only when none is offered.
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) m_activity
						.getSystemService("layout_inflater");
				
				convertView = li.inflate( R.layout.learn_list_items, null);
			}

			TextView learnItemNameDisplay = (TextView) convertView
					.findViewById(R.id.learnItemName);
			ImageView learnIconImageDisplay = (ImageView) convertView.findViewById(R.id.learnItemIcon);

			if (learnItemName != null)
				learnItemNameDisplay.setText(learnItemName);
			
			// Resource id 0 means no icon, so the image is left unset.
			if (learnIconImage != 0)
				learnIconImageDisplay.setImageResource( learnIconImage );
			
			// The listener is set again on each bind, so a recycled row opens the screen for its
			// current position rather than its old one.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openClassSelected( position_id );
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Positions 0 to 3 start Formulas, Summary, TipsNTricks and Videos in turn; any other position
	 * starts nothing, e.g. a single-item list only ever opens Formulas.
	 */
	private void openClassSelected( int class_position ) {
		switch( class_position ){
		case 0 :
			Intent intent = new Intent(m_activity, Formulas.class);
			intent.putExtra(LEARN_ADAPTER_MESSAGE, m_topicName);
			m_activity.startActivity(intent);
			break;
		case 1 :
			Intent intent_object = new Intent(m_activity,Summary.class);
			intent_object.putExtra(LEARN_ADAPTER_MESSAGE, m_topicName);
			m_activity.startActivity(intent_object);
			break;
			
		case 2 :
			Intent intent_object2 = new Intent(m_activity,TipsNTricks.class);
			intent_object2.putExtra(LEARN_ADAPTER_MESSAGE, m_topicName);
			m_activity.startActivity(intent_object2);
			break;
			
		case 3 :
			Intent intent_object3 = new Intent(m_activity,Videos.class);
			intent_object3.putExtra(LEARN_ADAPTER_MESSAGE, m_topicName);
			m_activity.startActivity(intent_object3);
			break;
		}
	}
}
