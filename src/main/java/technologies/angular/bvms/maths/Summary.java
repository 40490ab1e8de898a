/*
 * Shows one topic's summary points. onCreate reads the topic name from the starting intent.
 * setUpSummaryDetails then queries summary_maths through the provider's SELECT uri, ordered by
 * summary_id, and copies each row into a FormulasSnippet. setUpSummaryList hands that list to a
 * FormulasAdapter only when it is not empty.
 */
package technologies.angular.bvms.maths;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the stored summary points of one topic; the rows have the shape of formulas, so the
 * formulas adapter shows them.
 */
public class Summary extends ActionBarActivity
{
	private ActionBar actionBar;
	private ListView m_summaryListView;
	private FormulasAdapter m_summaryAdapter;
	private ArrayList<FormulasSnippet> m_summaryDetails;
	private String m_topicName;
	private static ContentResolver m_conRes = null;
	private static String [] dummy = {"a", "b"};
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary_list);
		m_topicName = getIntent().getStringExtra(LearnItemsAdapter.LEARN_ADAPTER_MESSAGE);
		actionBar = getSupportActionBar();
		// A missing topic becomes the text "null" through String.valueOf, both in this title and
		// as the topic the query looks for.
		actionBar.setTitle("Summary ".concat(String.valueOf(m_topicName)));
		m_summaryListView = (ListView)findViewById(R.id.summary_list_view);
		m_conRes = getContentResolver();
		setUpSummaryDetails();
		setUpSummaryList();
	}
	private void setUpSummaryDetails()
	{
		Cursor mCur = m_conRes.query(selectUri, dummy, "select sm.summary_id, sm.summary_text, sm.summary_image_flag, sm.summary_image_address from summary_maths as sm where sm.topic=" + DatabaseUtils.sqlEscapeString(String.valueOf(m_topicName)) + " order by sm.summary_id;", dummy, "");
		int num_of_summaries = 0;
		if(mCur != null && mCur.moveToFirst())
		{
			// The count is taken only after moveToFirst succeeds, so a null or empty cursor gives
			// 0 and the loop reads nothing.
			num_of_summaries = mCur.getCount();
		}
		m_summaryDetails = new ArrayList<FormulasSnippet>(num_of_summaries);
		for(int i = 0; i < num_of_summaries; i++)
		{
			// Columns follow the select's order: id, text, image flag, image address.
			FormulasSnippet m_summarySnipObj = new FormulasSnippet(mCur.getInt(0), mCur.getString(1), mCur.getInt(2), mCur.getString(3));
			m_summaryDetails.add(m_summarySnipObj);
			mCur.moveToNext();
		}
		if(mCur != null)
			mCur.close();
	}
	private void setUpSummaryList()
	{
		// With no rows the list view is left without an adapter and shows nothing.
		if(m_summaryDetails == null || m_summaryDetails.size() == 0)
			return;
		m_summaryAdapter = new FormulasAdapter(this, m_summaryDetails);
		m_summaryListView.setAdapter(m_summaryAdapter);
	}
}
