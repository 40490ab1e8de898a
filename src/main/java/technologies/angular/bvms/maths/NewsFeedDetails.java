/*
 * Displays a single news item. onCreate titles the action bar and copies the heading, date and
 * message strings from the starting intent, read under NewsFeedAdapter's HEADING, DATE and MESSAGE
 * keys, into three text views.
 */
package technologies.angular.bvms.maths;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

/**
 * Shows one news item in full, from the extras NewsFeedAdapter sends.
 */
public class NewsFeedDetails extends ActionBarActivity {

	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_feed_details);

		actionBar = getSupportActionBar();
		actionBar.setTitle("News Feed");

		Intent intent = getIntent();
		TextView headingDisplay = (TextView) findViewById(R.id.news_details_heading);
		TextView dateDisplay = (TextView) findViewById(R.id.news_details_date);
		TextView messageDisplay = (TextView) findViewById(R.id.news_details_message);

		// A missing extra gives null, which setText shows as empty text.
		headingDisplay.setText(intent.getStringExtra(NewsFeedAdapter.HEADING));
		dateDisplay.setText(intent.getStringExtra(NewsFeedAdapter.DATE));
		messageDisplay.setText(intent.getStringExtra(NewsFeedAdapter.MESSAGE));
	}
}
