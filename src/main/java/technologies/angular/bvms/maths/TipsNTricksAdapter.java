/*
 * Feeds a list of TipsNTricksSnippet items to a ListView, one row each. getView reuses the
 * recycled row or inflates a new one, shows the tip id, fills the tipNtrick.html asset with the
 * tip's text and loads it into a WebView where a MathJax typeset pass is queued, and shows a
 * drawable chosen by the image name when the image flag is 1.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TipsNTricksAdapter extends BaseAdapter {
	private Activity m_activity;
	private ArrayList<TipsNTricksSnippet> m_tipsntricks_details;

	public TipsNTricksAdapter(Activity activity,
			ArrayList<TipsNTricksSnippet> tipsntricksDetails) {
		/* Adapter Class Constructor */
		m_activity = activity;
		// The list is stored as passed, so later changes to it reach the adapter.
		m_tipsntricks_details = tipsntricksDetails;
	}

	public int getCount() {
		// How many Elements?
		int count = 0;

		// A null list reports zero rows, so getItem and getView are never asked for any.
		if (m_tipsntricks_details != null) {
			// Number of List Elements
			count = m_tipsntricks_details.size();
		}
		return count;
	}

	public Object getItem(int position) {
		Object o = null;

		if (m_tipsntricks_details != null) {
			// The Object at Position in the List
			o = m_tipsntricks_details.get(position);
		}
		
		return o;
	}

	public long getItemId(int position) {
		long id = 0;

		if (m_tipsntricks_details != null) {
			// The Id for the Element at Position in the List
			id = m_tipsntricks_details.get(position).m_tipsntricks_id;
		}

		// Return the Element ID
		return id;
	}
	
	public View getView(final int position, View convert_view, ViewGroup parent) {
		// Render an "List Representation" of the Element at position
		View view_at_pos = convert_view;
		
		if (m_tipsntricks_details != null) {
			// Get the Elements Information
			int tipsntricksId = ((TipsNTricksSnippet) getItem(position)).m_tipsntricks_id;
			String tipsntricksText = ((TipsNTricksSnippet) getItem(position)).m_tipsntricks_text;
			int tipsntricksImgFlg = ((TipsNTricksSnippet) getItem(position)).m_tipsntricks_image_flag;
			String tipsntricksImgRsrc = ((TipsNTricksSnippet) getItem(position)).m_tipsntricks_image_rsrc;
			
			// A recycled row is reused as is; only a new row is inflated.
			if (view_at_pos == null) {
				LayoutInflater inflater = (LayoutInflater) m_activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// "Inflate" a LinearLayout, which wraps several Views in one
				view_at_pos = inflater.inflate(R.layout.tipsntricks_list_items, null);
			}
			
			// Tips N Tricks List Views
			TextView tipsntricksIdDisplay = (TextView) view_at_pos
					.findViewById(R.id.tipsntricks_id);
			WebView tipsntricksTextDisplay = (WebView) view_at_pos.findViewById(
					R.id.tipsntricks_text);
			ImageView tipsntricksImageDisplay = (ImageView) view_at_pos.findViewById(
					R.id.tipsntricks_image);
			
			// Rows whose tip id is 0 get none of their views filled.
			if (tipsntricksId != 0) {
				tipsntricksIdDisplay.setText(Integer.toString(tipsntricksId));
				if (tipsntricksText != null && tipsntricksText != null) {
					tipsntricksTextDisplay.setVisibility(View.VISIBLE);
					try {
						String tipsntricks_text_display = tipsntricksText.toString();
						
						// Fill the HTML template and let MathJax typeset it
						InputStream is = m_activity.getAssets().open("tipNtrick.html");
				        int length = is.available();
				        byte[] data = new byte[length];
				        is.read(data);
				        is.close();
				        String template = new String(data);
				        // The tip text goes into the template unchanged, so any HTML or MathJax
				        // markup in it is rendered.
				        String html = template.replace("{{ TIPNTRICK }}", 
								tipsntricks_text_display);
				        // Relative references in the template resolve against this base URL.
				        tipsntricksTextDisplay.loadDataWithBaseURL(
				        		"http://preview.mathdown/", html, "text/html", 
				        		"UTF-8", null);
				        // Queues a typeset pass so MathJax renders the formulas in the loaded
				        // page.
				        tipsntricksTextDisplay.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				} else {
					// INVISIBLE keeps the view's space in the row instead of removing it.
					tipsntricksTextDisplay.setVisibility(View.INVISIBLE);
				}
				if (tipsntricksImgFlg == 1) {
					tipsntricksImageDisplay.setVisibility(View.VISIBLE);
					// The file extension is stripped before the lookup, so "circle.png" is looked
					// up as the drawable named circle in this app's package.
					tipsntricksImageDisplay.setImageResource(m_activity.getResources().getIdentifier(
							tipsntricksImgRsrc.replaceFirst("\\.\\w+$", ""), "drawable", m_activity.getPackageName()));
				} else {
					tipsntricksImageDisplay.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		return view_at_pos;
	}
}
