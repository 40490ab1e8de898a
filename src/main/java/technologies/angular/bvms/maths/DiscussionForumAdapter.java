/*
 * Renders DiscussionForumSnippet entries as list rows showing question text, subject, date and
 * answer count. Each row gets a click listener that starts DiscussionForumPostAnswer with the
 * question's posted id under DISCUSSION_FORUM_ANSWER_MESSAGE. A null list counts as empty, and
 * getItemId returns question_posted_id.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists forum questions; tapping a row opens the answer screen for that question.
 */
public class DiscussionForumAdapter extends BaseAdapter {
	/**
	 * Extra key the answer screen reads for the question id, which is sent as an int.
	 */
	public final static String DISCUSSION_FORUM_ANSWER_MESSAGE = "technologies.angular.bvms.maths.discussion_forum_asnwer_message";
	private ArrayList<DiscussionForumSnippet> m_questionsPosted;
	private Activity m_activity;

	public DiscussionForumAdapter(Activity activity, ArrayList<DiscussionForumSnippet> questionsPosted) {
		m_activity = activity;
		m_questionsPosted = questionsPosted;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (m_questionsPosted != null) {
			count = m_questionsPosted.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return (m_questionsPosted != null) ? m_questionsPosted.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (m_questionsPosted != null) ? m_questionsPosted.get(position).question_posted_id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (m_questionsPosted != null) {
			// Final so the click listener below captures this row's question rather than looking
			// up a position later.
			final DiscussionForumSnippet question = m_questionsPosted.get(position);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) m_activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.discussion_forum_list_items, null);
			}

			TextView questionDisplay = (TextView) convertView
					.findViewById(R.id.discussion_question_text);
			TextView subjectDisplay = (TextView) convertView
					.findViewById(R.id.discussion_question_subject);
			TextView dateDisplay = (TextView) convertView
					.findViewById(R.id.discussion_question_date);
			TextView answersDisplay = (TextView) convertView
					.findViewById(R.id.discussion_question_answers);

			questionDisplay.setText(question.question_posted);
			subjectDisplay.setText(question.question_posted_subject);
			dateDisplay.setText(question.question_posted_date);
			// Singular only for exactly one: 1 gives "1 answer" and 0 gives "0 answers".
			answersDisplay.setText(Integer.toString(question.anwers_posted).concat(
					question.anwers_posted == 1 ? " answer" : " answers"));
			// The listener is replaced on every bind, so a recycled row opens the question it now
			// shows, not the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAnswerScreen(question.question_posted_id);
				}
			});
		}
		return convertView;
	}

	/**
	 * Started from the adapter's activity, so it joins that activity's task.
	 */
	private void openAnswerScreen(int question_id) {
		Intent intent = new Intent(m_activity, DiscussionForumPostAnswer.class);
		intent.putExtra(DISCUSSION_FORUM_ANSWER_MESSAGE, question_id);
		m_activity.startActivity(intent);
	}
}
