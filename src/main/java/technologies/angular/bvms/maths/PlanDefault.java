/*
 * Builds a default study schedule that spreads the topics over a 40-day window in proportion to
 * stored ratios, and lists each topic with its end date. onCreate runs startingPoint
 * synchronously, and its steps fill shared fields in order. They load topic names and ratios from
 * the content provider, set the current and ending dates, work out the days per topic and then
 * cumulative end dates. Finally they build numbered DefaultPlanningSnippet rows that are handed to
 * DefaultPlanningAdapter. Each step reads fields that only the earlier steps set, so the order in
 * startingPoint cannot change.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

public class PlanDefault extends Activity {

	private ListView m_def_plan_list_view;
	private ArrayList<DefaultPlanningSnippet> m_defPlanSnip;
	private DefaultPlanningAdapter defPlanAdapter;
	private String m_subjectName = null;
	/**
	 * Maps topic name to ratio_days; a repeated name keeps only its last ratio, which makes this
	 * map smaller than m_topics and disables the later steps.
	 */
	private HashMap<String, Integer> m_planMap = new HashMap<String, Integer>();
	private HashMap<String, Integer> m_topicDays = new HashMap<String, Integer>();
	private HashMap<String, Date> m_topicDate = new HashMap<String, Date>();
	private ArrayList<String> m_topics = new ArrayList<String>();
	private ArrayList<Integer> m_ratios = new ArrayList<Integer>();
	/**
	 * Static; set by getDaysLeft and read by getTopicDates as the schedule start.
	 */
	private static DateTime m_currentDate, m_endingDate;
	private int m_numberOfDaysLeft;
	private ContentResolver m_conRes = null;
	private String[] dummy = { "a", "b" };
	private static Uri selectUri = Uri
			.parse("content://technologies.angular.bvms.maths.provider/SELECT");

	
	public String getM_subjectName() {
		return m_subjectName;
	}

	public void setM_subjectName(String m_subjectName) {
		this.m_subjectName = m_subjectName;
	}

	public ArrayList<String> getM_topics() {
		return m_topics;
	}

	public void setM_topics(ArrayList<String> m_topics) {
		this.m_topics = m_topics;
	}

	public HashMap<String, Integer> getM_planMap() {
		return m_planMap;
	}


	public int getM_numberOfDaysLeft() {
		return m_numberOfDaysLeft;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.def_plan_list);
		m_def_plan_list_view = (ListView) findViewById(R.id.def_plan_list_view);

		m_conRes = getContentResolver();

		// Must run before the adapter is built, because it creates m_defPlanSnip.
		startingPoint();

		defPlanAdapter = new DefaultPlanningAdapter(this, m_defPlanSnip);

		m_def_plan_list_view.setAdapter(defPlanAdapter);

	}

	public void startingPoint() 
	{

		getDataFromDatabase();
		// The return value is ignored here; the call sets m_currentDate and m_endingDate, and
		// getTopicDays sets them again.
		getDaysLeft();
		getTopicDays();
		getTopicDates();
		getSnippObjReady();
	}

	public void getDataFromDatabase() 
	{
		// The whole query is passed as the selection string; column 0 is the topic name and column
		// 1 its ratio in days.
		Cursor cursor = m_conRes
				.query(selectUri,
						dummy,
						"select tc.topic_name, pdc.ratio_days  from topics_maths as tc, plan_default_maths as pdc where tc.topic_id=pdc.topic_id ;",
						dummy, "");
		if (cursor != null && cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				m_topics.add(cursor.getString(0));
				m_planMap.put(cursor.getString(0), cursor.getInt(1));
				cursor.moveToNext();
			}
		}
		if (cursor != null) cursor.close();
		
	}

	public static int getDaysLeft() // gives days between current date and ending date
	{

		m_currentDate = DateUtils.getCurrentDate();
		// Fixes the plan window at 40 days after today; the count returned comes from
		// DateUtils.getDaysBetweenDates.
		m_endingDate = m_currentDate.plusDays(40);
		
		return DateUtils.getDaysBetweenDates(m_currentDate, m_endingDate);
	}

	public int sumOfRatios(ArrayList<Integer> ratios) {
		int sum = 0;
		for (int i = 0; i < ratios.size(); i++) {
			sum = sum + ratios.get(i);
		}
		return sum;
	}

	/**
	 * Gives each topic a share of the days left that is proportional to its ratio, using integer
	 * division. Example: if getDaysLeft returns 40 and the ratios are 3 and 1 (sum 4), the topics
	 * get 40*3/4 = 30 and 40*1/4 = 10 days. Nothing is assigned when the ratio sum exceeds the
	 * days left, and a topic whose share rounds down to 0 gets no entry.
	 */
	public void getTopicDays() {
		int i, daysleft, sum = 0;
		if ((m_topics != null)
				&& (m_planMap != null)
				&& (m_planMap.size() == m_topics.size())) {
			for (i = 0; i < m_topics.size(); i++) {
				String topic_name = m_topics.get(i);
				int ratio = m_planMap.get(topic_name);
				m_ratios.add(ratio);
			}
		}
		if (m_ratios != null) {
			sum = sumOfRatios(m_ratios);
		}
		daysleft = getDaysLeft();
		if ((daysleft >= sum) && m_topics != null && m_planMap != null
				&& (m_planMap.size() == m_topics.size())) {
			for (i = 0; i < m_topics.size(); i++) {
				int days = 0;
				String topic_name = m_topics.get(i);
				int ratio = m_planMap.get(topic_name);
				// The sum != 0 check keeps the division from failing when every ratio is 0.
				if ((ratio != 0) && (sum != 0))
					days = daysleft * ratio / sum;
				if (days != 0) 
				{
					m_topicDays.put(topic_name, days);
				}
			}
		}
	}

	/**
	 * End dates are chained, so each topic starts where the previous one ended; in the example
	 * above the first ends 30 days after today and the second 40 days after. The size check passes
	 * only when every topic received a nonzero day count, which also means the lookup below always
	 * finds an entry; otherwise m_topicDate stays empty.
	 */
	public void getTopicDates() {
		int topic_days;
		DateTime starting_date = m_currentDate;
		if ((m_topics != null) && (m_topicDays != null)
				&& (m_planMap.size() == m_topicDays.size())) {
			for (int i = 0; i < m_topics.size(); i++) {
				String topic_name = m_topics.get(i);
				topic_days = m_topicDays.get(topic_name);
				DateTime topic_date = starting_date.plusDays(topic_days);
				starting_date = topic_date;
				Date topicDate = topic_date.toDate();
				m_topicDate.put(topic_name, topicDate);
			}
		}
	}

	private void getSnippObjReady() {
		// Given how getTopicDates fills the map, n is either 0 or the number of topics, so
		// m_topics.get(i) stays in range.
		int n = m_topicDate.size();
		m_defPlanSnip = new ArrayList<DefaultPlanningSnippet>(n);
		for (int i = 0; i < n; i++) {
			String topicName = m_topics.get(i);
			Date plannedDate = m_topicDate.get(topicName);
			// Rows are numbered from 1 in topic order.
			DefaultPlanningSnippet defplanSnip = new DefaultPlanningSnippet(i + 1, topicName,
					plannedDate);
			m_defPlanSnip.add(defplanSnip);
		}
	}
}
