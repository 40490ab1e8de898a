/*
 * Adapts a list of NewsFeedSnippet items to rows that show each item's title and posting date.
 * Tapping a row opens NewsFeedDetails, passing the item's message, image flag, heading and date as
 * intent extras under the public key constants. getView captures these values when it binds the
 * row, so the click handler needs no lookup by position. Row views are recycled, and each bind
 * replaces the click listener.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NewsFeedAdapter extends BaseAdapter {
	private ArrayList<NewsFeedSnippet> m_newsFeedItems;
	private Activity m_activity;
	/**
	 * Public extra keys under which openNewsFeedDetails stores a tapped item's fields.
	 */
	public final static String MESSAGE = "com.example.maths.simplified.news_feed_message";
	public final static String IMAGE_FLAG = "com.example.maths.simplified.news_feed_image_flag";
	public final static String HEADING = "com.example.maths.simplified.news_feed_heading";
	public final static String DATE = "com.example.maths.simplified.news_feed_date";
	public final static String LINK_FLAG = "com.example.maths.simplified.news_feed_link_flag";
	public NewsFeedAdapter(Activity activity, ArrayList<NewsFeedSnippet> feedItems) {
		this.m_activity = activity;
		m_newsFeedItems = feedItems;
		Log.i("noo", m_newsFeedItems.get(0).message);
	}


	@Override
	public int getCount() {
		// A null list counts as zero rows.
		int count = 0;
		if (m_newsFeedItems != null) {
			count = m_newsFeedItems.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return (m_newsFeedItems != null) ? m_newsFeedItems
				.get(position) : null;
	}

	/**
	 * The row id is the snippet's own id field, not its position; a null list gives 0.
	 */
	@Override
	public long getItemId(int position) {
		return (m_newsFeedItems != null) ? m_newsFeedItems
				.get(position).id : 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("noo", m_newsFeedItems.get(0).message);
		if (m_newsFeedItems != null) {	
			Log.i("In Adapter", "what is ");
			final String title = m_newsFeedItems
					.get(position).title;
			
			final String datePosted = m_newsFeedItems
					.get(position).date_posted;
			
			final int imageFlag = m_newsFeedItems
					.get(position).image_flag;
			
			int link_flag = m_newsFeedItems
					.get(position).link_flag;
			
			String link = m_newsFeedItems
					.get(position).link;
			
			 final String message = m_newsFeedItems
					.get(position).message;
			 // A new row is inflated only when no recycled view is offered; the listener is set
			 // again on every bind, so a recycled row opens the item it now shows.
			 if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) m_activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.news_feed_items, null);
				}

				
				TextView titleDisplay = (TextView) convertView
						.findViewById(R.id.news_heading);
				
				TextView datePostedDisplay = (TextView) convertView
						.findViewById(R.id.news_timestamp);
				
				
				titleDisplay.setText(title);
				datePostedDisplay.setText(datePosted);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openNewsFeedDetails(message,imageFlag, title, datePosted);
					}
				}); 
		} 
		
		

			return convertView;
	}
	
	/**
	 * Takes the values captured in getView rather than a position, so the click opens exactly what
	 * the row showed when it was bound.
	 */
	private void openNewsFeedDetails(String message, int image_flag, String heading, String date) {
		Intent intent = new Intent(m_activity,NewsFeedDetails.class);
		intent.putExtra(MESSAGE, message);
		intent.putExtra(IMAGE_FLAG, image_flag);
		intent.putExtra(HEADING, heading);
		intent.putExtra(DATE, date);
		m_activity.startActivity(intent);
	}
	
}
