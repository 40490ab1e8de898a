/*
 * Adapts TopicQuestionSnippet entries to list rows showing the question id and text, and inflates
 * a row only when no recycled view is given. A null list counts as empty, and getItemId returns
 * question_id.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists topic questions, one row per question with its id and text.
 */
public class TopicQuestionAdapter extends BaseAdapter {
	private Activity m_activity;
	private ArrayList<TopicQuestionSnippet> m_topicQuestions;

	public TopicQuestionAdapter(Activity activity,
			ArrayList<TopicQuestionSnippet> topicQuestions) {
		m_activity = activity;
		m_topicQuestions = topicQuestions;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (m_topicQuestions != null) {
			count = m_topicQuestions.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return m_topicQuestions != null ? m_topicQuestions.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return m_topicQuestions != null ? m_topicQuestions.get(position).question_id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (m_topicQuestions != null) {
			TopicQuestionSnippet question = (TopicQuestionSnippet) getItem(position);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) m_activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent, so layout parameters on the row layout's root are not
				// applied.
				convertView = inflater.inflate(R.layout.topic_question_list_items, null);
			}
			TextView questionNumberDisplay = (TextView) convertView
					.findViewById(R.id.topic_question_number);
			TextView questionTextDisplay = (TextView) convertView
					.findViewById(R.id.topic_question_text);
			// The number shown is the stored question_id, not the row position, so the rows need
			// not read 1, 2, 3.
			questionNumberDisplay.setText(Integer.toString(question.question_id));
			questionTextDisplay.setText(question.question_text);
		}
		return convertView;
	}
}
