/*
 * Backs a list view with a list of VideosSnippet items. Each row shows "Lecture " followed by the
 * item's id, the item's summary text, and a start button. Tapping the button opens VideoDisplay,
 * passing the item's address in the intent. The adapter stores the list reference it was given and
 * reads it on every call, and a null list gives zero rows.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class VideosAdapter extends BaseAdapter {
	
	/**
	 * Intent extra key for the video address; the receiving activity must read the same key.
	 */
	public static final String VIDEO_ADAPTER_MESSAGE = "technologies.angular.bvms.maths.video_adapter_message";
	
	//array list to be populated with the data to pass to the adapter
	private ArrayList<VideosSnippet> m_videos_details;
	
	private Activity m_activity;
	
	public VideosAdapter(Activity activity, ArrayList<VideosSnippet> videos_details) {
		
		m_activity = activity;
		
		m_videos_details = videos_details;
		
	}
	
	@Override
	public int getCount() {
		
		int count =0;
		
		if( m_videos_details!=null )
			count = m_videos_details.size();

		return count;
	}

	@Override
	public Object getItem(int position) {
		
		return ( m_videos_details!=null)? m_videos_details.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		
		// The row id is the video id, so two items with the same video id report the same row id.
		return ( m_videos_details!=null)? m_videos_details.get(position).m_videos_id : 0 ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if( m_videos_details!=null ) {
			
			int videoId = ((VideosSnippet)getItem(position)).m_videos_id;
			
			String videoName="Lecture ";
			
			// For example, a video id of 7 gives "Lecture 7".
			videoName = videoName.concat(Integer.toString(videoId));
			
			// Declared final so the click listener below can capture it.
			final String videoAddress = ((VideosSnippet)getItem(position)).m_video_address;
			
			String videoSummary = ((VideosSnippet)getItem(position)).m_video_text;
			
			
			// Rows may be recycled, so the texts and the listener are set again on every call; a
			// reused row therefore opens its new video, not the old one.
			if(convertView == null) {
				
				// inflate the layout of a single video list item
	            LayoutInflater inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.videos_list_items, null);	           
				
			}
			
			Button videoStartButton = (Button) convertView.findViewById(R.id.video_start_button);
			
			TextView videoNameDisplay = (TextView) convertView.findViewById(R.id.video_name);
			
            TextView videoSummaryText = (TextView) convertView.findViewById(R.id.video_summary_text);
			
			if(videoName != null) {
				
				videoNameDisplay.setText(videoName);
				
				videoSummaryText.setText(videoSummary);
				
				videoStartButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						openClassSelected(videoAddress);					
					}
				});
				
			}
			
		}
		
		return convertView;
			
	}
	private void openClassSelected(String videoAddress) {

		Intent intent = new Intent(m_activity, VideoDisplay.class);
		intent.putExtra(VIDEO_ADAPTER_MESSAGE, videoAddress);
		m_activity.startActivity(intent);

	}
	
}
