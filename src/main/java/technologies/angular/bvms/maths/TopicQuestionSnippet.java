/*
 * Plain holder for one topic question. The constructor copies each argument into the matching
 * public field without checks, and callers read and change the fields directly. The two answer
 * lists are kept by reference, so later changes to the lists passed in show through this object.
 */
package technologies.angular.bvms.maths;

import java.util.ArrayList;

/**
 * Holder for one question of a topic with the user's answer state; answers and answer_opted hold
 * option texts, not option numbers.
 */
public class TopicQuestionSnippet {
	public int question_id;
	public String question_text;
	public String first_option;
	public String second_option;
	public String third_option;
	public String forth_option;
	public ArrayList<String> answers;
	/**
	 * Stored separately from answers; nothing here ties it to that list's size.
	 */
	public int number_of_answers;
	public ArrayList<String> answer_opted;
	public int favorite;
	public int correctly_opted_flag;
	public int image_flag;
	public String topic_name;
	public int level_of_question;
	public String solutions;
	public String hint;
	public String image_address;
	/**
	 * Kept as text here, unlike the numeric type id stored with test questions.
	 */
	public String type_of_question;

	public TopicQuestionSnippet(int questionId, String questionText,
			String firstOption, String secondOption, String thirdOption,
			String forthOption, ArrayList<String> answersList,
			int numberOfAnswers, ArrayList<String> answerOpted, int favoriteFlag,
			int correctlyOptedFlag, int imageFlag, String topicName,
			int levelOfQuestion, String solutionsText, String hintText,
			String imageAddress, String typeOfQuestion) {
		question_id = questionId;
		question_text = questionText;
		first_option = firstOption;
		second_option = secondOption;
		third_option = thirdOption;
		forth_option = forthOption;
		answers = answersList;
		number_of_answers = numberOfAnswers;
		answer_opted = answerOpted;
		favorite = favoriteFlag;
		correctly_opted_flag = correctlyOptedFlag;
		image_flag = imageFlag;
		topic_name = topicName;
		level_of_question = levelOfQuestion;
		solutions = solutionsText;
		hint = hintText;
		image_address = imageAddress;
		type_of_question = typeOfQuestion;
	}
}
