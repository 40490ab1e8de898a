/*
 * Adapter for the full papers list that shows each paper with its name and either an icon or its
 * number, and opens the chosen paper on tap. A tap on a row with a nonzero paper number starts
 * LoadFullPaperFromServer, with that number in the FULLPAPERS_ADAPTER_MESSAGE extra.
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

public class FullPapersListAdapter extends BaseAdapter
{
	private Activity m_activity;
	private ArrayList<FullPapersListSnippet> m_fullPaperItems;
	private int m_numOfFullPapers;
	public static final String FULLPAPERS_ADAPTER_MESSAGE = "technologies.angular.bvms.maths.fullpapers_adapter_message";
	public FullPapersListAdapter(Activity activity, ArrayList<FullPapersListSnippet> fullPaperItems, int numOfFullPapers)
	{
		this.m_activity = activity;
		this.m_fullPaperItems = fullPaperItems;
		this.m_numOfFullPapers = numOfFullPapers;
	}
	@Override
	public int getCount() 
	{
		int count = 0;
		if(m_fullPaperItems != null)
			count = m_fullPaperItems.size();
		return count;
	}

	@Override
	public Object getItem(int position) 
	{
		return m_fullPaperItems != null ? m_fullPaperItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		return m_fullPaperItems != null ? m_fullPaperItems.get(position).fullPaperItemId : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// Copied into finals so the click listener below can use them after getView returns.
		final int position_id = position;
		if(m_fullPaperItems != null)
		{
			int imgFlag = ((FullPapersListSnippet)getItem(position)).imageflag;
			String paperName = ((FullPapersListSnippet)getItem(position)).paperName;
			final int paper_number = ((FullPapersListSnippet)getItem(position)).paperNumber;
			if(convertView == null)
			{
				LayoutInflater infalInflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.full_papers_list_items, null);
			}
			ImageView fullPapersIconImage = (ImageView)convertView.findViewById(R.id.full_papers_list_icon);
			TextView fullPapersNumber = (TextView)convertView.findViewById(R.id.full_paper_id);
			TextView fullPapersName = (TextView)convertView.findViewById(R.id.full_paper_name);
			if(paperName != null)
			{
				fullPapersName.setText(paperName);
				// Flag 1 shows the icon in place of the number and flag 0 the number in place of
				// the icon; other values leave both as the recycled view had them.
				if(imgFlag == 1)
				{
					fullPapersNumber.setVisibility(View.GONE);
					int imgIconRes = ((FullPapersListSnippet)getItem(position)).imageRscId;
					fullPapersIconImage.setVisibility(View.VISIBLE);
					if(imgIconRes != 1)
					{
						fullPapersIconImage.setImageResource(imgIconRes);
					}
				}
				else if(imgFlag == 0)
				{
					fullPapersIconImage.setVisibility(View.GONE);
					int paperNumber = ((FullPapersListSnippet)getItem(position)).paperNumber;
					fullPapersNumber.setVisibility(View.VISIBLE);
					fullPapersNumber.setText(Integer.toString(paperNumber));
				}
			}
			// Set on every call, replacing the listener a recycled view carried from its old
			// position.
			convertView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					if(paper_number == 0)
						openTestListItem(position_id);
					else
					{
						openClassSelected(paper_number);
					}
				}
			});
		}
		return convertView;
	}
	private void openTestListItem(int positionID)
	{
	}
	private void openClassSelected(int paper_number)
	{
		// The receiving activity reads the paper number back from this intent under
		// FULLPAPERS_ADAPTER_MESSAGE.
		Intent intent = new Intent(m_activity, LoadFullPaperFromServer.class);
		intent.putExtra(FULLPAPERS_ADAPTER_MESSAGE, paper_number);
		m_activity.startActivity(intent);
	}
}
