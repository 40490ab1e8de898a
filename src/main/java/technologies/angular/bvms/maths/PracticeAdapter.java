/*
 * Supplies practice options to a list, one row per PracticeSnippet showing its name and icon. A
 * click on a row opens an activity chosen by the row's position. The adapter's topic name goes
 * with it as an extra under PRACTICE_ADAPTER_MESSAGE.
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

public class PracticeAdapter extends BaseAdapter {

	/**
	 * Extra key under which the opened activity receives the topic name.
	 */
	public static final String PRACTICE_ADAPTER_MESSAGE = "technologies.angular.bvms.maths.practice_adapter_message";
	private ArrayList<PracticeSnippet> m_practiceItems;
	private Activity m_activity;
	private String m_topicName;

	public PracticeAdapter(Activity activity,
			ArrayList<PracticeSnippet> practiceItems, String topicName) {
		this.m_activity = activity;
		this.m_practiceItems = practiceItems;
		this.m_topicName = topicName;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested in that case.
		int count = 0;
		if (m_practiceItems != null)
			count = m_practiceItems.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return m_practiceItems != null ? m_practiceItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Uses each snippet's practice_item_id as the row id.
		return m_practiceItems != null ? m_practiceItems.get(position).practice_item_id
				: 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Copied to a final local so the click listener can capture it.
		final int position_id = position;

		if (m_practiceItems != null) {
			String practiceItemName = ((PracticeSnippet) getItem(position)).practice_item_name;
			int imageId = ((PracticeSnippet) getItem(position)).imag_id;
			// Recycled rows are reused as they are; only the text, icon and listener are set again
			// below.
			if ((convertView == null)) {
				LayoutInflater inflater = (LayoutInflater) m_activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.practice_display_items,
						null);
			}
			TextView practiceItemNameDisplay = (TextView) convertView
					.findViewById(R.id.practiceItemName); 
			ImageView practiceItemIconImage = (ImageView) convertView
					.findViewById(R.id.practiceItemIcon);
			if (practiceItemName != null) {
				practiceItemNameDisplay.setText(practiceItemName);
				// An image id of 1 leaves the icon from the layout or the recycled row in place
				// instead of setting it as a resource.
				if (imageId != 1)
					practiceItemIconImage.setImageResource(imageId);
			}
			// A new listener replaces the old one on a recycled row, so a click always acts on the
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openClassSelected(position_id);
				}

			});
		}
		return convertView;
	}

	private void openClassSelected(int position) {
		// Only positions 0 and 2 open an activity; clicks on other rows do nothing.
		switch (position) {
		case 0:
			Intent practiceThroughDefaultPlan = new Intent(m_activity,
					TopicQuestion.class);
			practiceThroughDefaultPlan.putExtra(PRACTICE_ADAPTER_MESSAGE,
					m_topicName);
			m_activity.startActivity(practiceThroughDefaultPlan);
			break;
		case 2:
			Intent practiceThroughFavourite = new Intent(m_activity,
					FavouriteTopicQuestion.class);
			practiceThroughFavourite.putExtra(PRACTICE_ADAPTER_MESSAGE,
					m_topicName);
			m_activity.startActivity(practiceThroughFavourite);
			break;
		}
	}
}
