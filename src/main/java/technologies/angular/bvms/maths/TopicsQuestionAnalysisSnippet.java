/*
 * Holds one question's record as public fields: question and user ids, level, topic, the chosen
 * answers, and several int flags. It has no behaviour of its own.
 */
package technologies.angular.bvms.maths;

import java.util.ArrayList;

public class TopicsQuestionAnalysisSnippet {
	
	public int question_id;
	public int user_id;
	public int level_of_question;
	public String topic_name;
	public ArrayList<String> answer_opted;
	public int correctly_opted_flag;
	public int favorite;
	public int report_problem;
	public int opted_flag;

}
