/*
 * Feeds a two-level expandable list. Each group is a header string, and its children are the
 * string list stored under that header in the map. Group rows show the header in bold with a
 * 1-based number and a card background chosen by the int at the same index in m_IconList; child
 * rows show one string each. Views are reused through convertView, and ids are plain positions.
 */
package technologies.angular.bvms.maths;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context m_context;
	private List<String> m_listDataHeader; // header titles
										// child data in format of header
										// title, child title
	private HashMap<String, List<String>> m_listDataChild;
	/**
	 * Parallel to m_listDataHeader: entry i colours group i, so it needs at least as many entries
	 * as there are headers.
	 */
	private int[] m_IconList;

	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<String>> listChildData, int[] iconList) {
		this.m_context = context;
		this.m_listDataHeader = listDataHeader;
		this.m_listDataChild = listChildData;
		m_IconList = iconList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		Log.i("GHe","nsfkjfhkjsnkljwvnkjfsnv,sjfn,jzns.");
		// Unlike getChildrenCount, this does not check for a missing header entry; it is only safe
		// for children within the count that getChildrenCount reported.
		return this.m_listDataChild.get(this.m_listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final String childText = (String) getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.navigation_drawer_child_items, null);
		}

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.title_list_child_items);

		txtListChild.setText(childText);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Log.i("GHesfvsdfvsdfvsef","nsfkjfhkjsnkljwvnkjfsnv,sjfn,jzns.");
		int size=0;
		// A header with no entry in the map reports 0 children instead of failing, so it shows as
		// a group that expands to nothing.
		if(this.m_listDataChild.get(this.m_listDataHeader.get(groupPosition)) != null){
			Log.i("GHe","nsfkjfhkjsnkljwvnkjfsnv,sjfn,jsvsfvfzvsdsdfvsdfvsddszns.");
			size = this.m_listDataChild.get(this.m_listDataHeader.get(groupPosition))
					.size();
		}	
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.m_listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.m_listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		int colorFlag = m_IconList[groupPosition];
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.drawer_paper_items,
					null);
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.question_text_display);
		TextView questionNumber = (TextView) convertView
				.findViewById(R.id.question_number);
		LinearLayout questionItemLayout = (LinearLayout) convertView
				.findViewById(R.id.question_text_layout);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);
		// Position 0 shows "1", position 4 shows "5".
		questionNumber.setText(Integer.toString(groupPosition + 1));
		// Values 0, 1 and 2 pick cream, red and green; any other value sets no background, so a
		// reused row keeps the one it had before.
		if (colorFlag == 0) {
			questionItemLayout.setBackgroundDrawable(m_context.getResources()
					.getDrawable(R.drawable.bg_card_cream));
		} else if (colorFlag == 1) {
			questionItemLayout.setBackgroundDrawable(m_context.getResources()
					.getDrawable(R.drawable.bg_card_red));

		} else if (colorFlag == 2) {
			questionItemLayout.setBackgroundDrawable(m_context.getResources()
					.getDrawable(R.drawable.bg_card_green));
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are display-only and cannot be selected.
		return false;
	}
}
