/*
 * Lists the user's favourite questions for one topic, ten question ids at a time, from a local
 * content provider. onCreate reads the topic from the intent and loads ids 1 to 10.
 * getSnippetObjReady runs a join for the id range, turns each row into a TopicQuestionSnippet and
 * sets a new TopicQuestionAdapter on the list. onNextClicked and onPreviousClicked shift the
 * shared start and end ids by ten and reload, and they toggle the previous button so it is hidden
 * on the first page.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FavouriteTopicQuestion extends Activity{
	private ContentResolver m_conRes = null;
	/**
	 * Static and shared by all instances; every query in this screen goes to this provider path.
	 */
	private static Uri selectUri = Uri
			.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	/**
	 * Fills the projection and selection-argument slots of query, while the whole SQL statement
	 * goes in the selection slot.
	 */
	private String[] dummy = { "a", "b" };
	private ListView m_questionsListView;
	private TopicQuestionAdapter m_topicQuestionAdapter;
	private ArrayList<TopicQuestionSnippet> m_topicQuestionsSnippet;
	private int m_user_id;
	private String m_topicName;
	private int m_question_id;
	private String m_question_text;
	private String m_first_option;
	private String m_second_option;
	private String m_third_option;
	private String m_forth_option;
	private ArrayList<String> m_answers;
	private int m_number_of_answers;
	private int m_image_flag;
	private String m_image_address;
	private String m_type_of_question;
	private ArrayList<String> m_answer_opted;
	private int m_favorite;
	private int m_correctly_opted_flag;
	private int m_number_of_questions_at_time;
	private String m_topic_name;
	private int m_level_of_question;
	private String m_solutions;
	private String m_hint;
	private Button m_nextQuestions;
	private Button m_previousQuestions;
	/**
	 * Pages are id ranges, not row counts: since only favourites are kept, the page for ids 11 to
	 * 20 can hold anywhere from 0 to 10 questions.
	 */
	private int starting_question_id;
	private int ending_question_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_topic_question_list);
		
		// Get tracker.
		Tracker t = ((SessionManager) getApplication())
				.getTracker(SessionManager.TrackerName.APP_TRACKER);

		// Screen Name
		t.setScreenName("technologies.angular.bvms.maths.FavouriteTopicQuestion");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		m_questionsListView = (ListView) findViewById(R.id.question_lists);

		m_nextQuestions = (Button) findViewById(R.id.favorite_next_questions);
		m_previousQuestions = (Button) findViewById(R.id.favorite_previous_questions);
		starting_question_id = 1;
		ending_question_id = 10;
		m_previousQuestions.setVisibility(View.INVISIBLE);
		m_topicName = getIntent()
				.getStringExtra(
						"technologies.angular.bvms.maths.practice_adapter_message");
		m_conRes = getContentResolver();
		getSnippetObjReady(starting_question_id, ending_question_id);
	}

	private void getSnippetObjReady(int id_start, int id_end) {
		Cursor cursor;
		// Joins the questions, the user's per-question analysis and the question types, and keeps
		// rows of this topic with favorite=1 whose id lies in the range; the column order here
		// fixes the indexes 0 to 19 read below.
		cursor = m_conRes
				.query(selectUri,
						dummy,
						"select twq.question_id, twq.question, twq.first_option, twq.second_option, twq.third_option, twq.forth_option, twq.answer_first_opt_flag, twq.answer_second_opt_flag, twq.answer_third_opt_flag, twq.answer_forth_opt_flag, twq.image_flag, twq.image_address,tyqn.type_of_question_name,twqa.first_option_opted_flag, twqa.second_option_opted_flag, twqa.third_option_opted_flag, twqa.forth_option_opted_flag, twqa.favorite,twqa.correctly_opted_flag, twq.level_of_question from topic_wise_maths_questions as twq, user_specific_tw_questions_analysis_maths as twqa, type_of_questions as tyqn "
								+ "where twq.topic = '"
								// quotes are doubled so the topic stays a string literal
								+ (m_topicName == null ? null : m_topicName.replace("'", "''"))
								+ "' and twq.question_id >= '"
								+ id_start
								+ "' and twq.question_id <= '"
								+ id_end
								+ "' and twqa.topic=twq.topic and twqa.favorite=1 and tyqn.type_of_question_id=twq.type_of_question_id and twqa.question_id=twq.question_id;",
						dummy, "");
		// moveToFirst both checks for rows and puts the cursor on the first one, which the loop
		// reads before each moveToNext.
		if ((cursor != null) && (cursor.moveToFirst())) {
			m_number_of_questions_at_time = cursor.getCount();
		} else {
			m_number_of_questions_at_time = 0;
		}
		m_topicQuestionsSnippet = new ArrayList<TopicQuestionSnippet>(
				m_number_of_questions_at_time);
		// When a page is empty the list is emptied, so the previous page's rows do not stay on
		// screen.
		if (m_number_of_questions_at_time != 0) {
			for (int i = 0; i < m_number_of_questions_at_time; i++) {
				int num_of_answers = 0;
				m_question_id = cursor.getInt(0);
				m_question_text = cursor.getString(1);
				m_first_option = cursor.getString(2);
				m_second_option = cursor.getString(3);
				m_third_option = cursor.getString(4);
				m_forth_option = cursor.getString(5);
				m_answers = new ArrayList<String>();
				// Columns 6 to 9 flag the correct options; for example, flags 1,0,1,0 give
				// m_answers of the first and third option and m_number_of_answers 2.
				if (cursor.getInt(6) == 1) {
					num_of_answers += 1;
					m_answers.add(m_first_option);
				}
				if (cursor.getInt(7) == 1) {
					num_of_answers += 1;
					m_answers.add(m_second_option);
				}
				if (cursor.getInt(8) == 1) {
					num_of_answers += 1;
					m_answers.add(m_third_option);
				}
				if (cursor.getInt(9) == 1) {
					num_of_answers += 1;
					m_answers.add(m_forth_option);
				}
				m_image_flag = cursor.getInt(10);
				m_image_address = cursor.getString(11);
				m_type_of_question = cursor.getString(12);
				m_number_of_answers = num_of_answers;
				m_answer_opted = new ArrayList<String>();
				// Columns 13 to 16 flag the options the user picked, gathered the same way into
				// m_answer_opted.
				if (cursor.getInt(13) == 1) {
					m_answer_opted.add(m_first_option);
				}
				if (cursor.getInt(14) == 1) {
					m_answer_opted.add(m_second_option);
				}
				if (cursor.getInt(15) == 1) {
					m_answer_opted.add(m_third_option);
				}
				if (cursor.getInt(16) == 1) {
					m_answer_opted.add(m_forth_option);
				}
				m_favorite = cursor.getInt(17);
				m_correctly_opted_flag = cursor.getInt(18);
				m_topic_name = m_topicName;
				m_level_of_question = cursor.getInt(19);
				// The query loads no solutions or hints, so both are passed as empty strings.
				m_solutions = "";
				m_hint = "";

				TopicQuestionSnippet m_topQuesSnip = new TopicQuestionSnippet(
						m_question_id, m_question_text, m_first_option,
						m_second_option, m_third_option, m_forth_option,
						m_answers, m_number_of_answers, m_answer_opted,
						m_favorite, m_correctly_opted_flag, m_image_flag,
						m_topic_name, m_level_of_question, m_solutions,
						m_hint, m_image_address, m_type_of_question);
				m_topicQuestionsSnippet.add(m_topQuesSnip);
				// The cursor is closed after the loop.
				cursor.moveToNext();

			}
			m_topicQuestionAdapter = new TopicQuestionAdapter(
					FavouriteTopicQuestion.this,
					m_topicQuestionsSnippet);
			m_questionsListView
					.setAdapter(m_topicQuestionAdapter);

		} else {
			m_questionsListView.setAdapter(null);
		}
		if (cursor != null)
			cursor.close();
		return;
	}
	
	public void onPreviousClicked(View view){
		// From ids 11–20 this goes to 1–10 and, since start is then 1, hides the previous button;
		// the button is shown only after a next click, so start does not drop below 1 through
		// these buttons.
		starting_question_id = starting_question_id - 10;
		ending_question_id = ending_question_id - 10;
		if(starting_question_id == 1){
			m_previousQuestions.setVisibility(View.INVISIBLE);
			getSnippetObjReady(starting_question_id, ending_question_id);
			
		} else{
			getSnippetObjReady(starting_question_id, ending_question_id);
		}
		
	}
	
	public void onNextClicked(View view){
		// From 1–10 this moves to 11–20 and shows the previous button; the next button stays
		// visible whatever the new page holds, so a page past the last favourite loads as an empty
		// list.
		starting_question_id = starting_question_id + 10;
		ending_question_id = ending_question_id + 10;
		m_previousQuestions.setVisibility(View.VISIBLE);
		getSnippetObjReady(starting_question_id, ending_question_id);
	}
	private void setNextInvisible(){
		m_nextQuestions.setVisibility(View.INVISIBLE);
	}
	private void setNextVisible(){
		m_nextQuestions.setVisibility(View.VISIBLE);
	}
	

}
