/*
 * Holds one forum question's display data in public fields set once by the full constructor: its
 * text, the poster's name and id, topic, subject, date, answer and vote counts, and an image flag
 * and address.
 */
package technologies.angular.bvms.maths;

public class DiscussionForumSnippet {
	public int question_posted_id;
	public String question_posted;
	public String question_posted_by_name;
	public String facebook_id;
	public String question_posted_topic;
	public String question_posted_date;
	/**
	 * Count of answers given, taken from the constructor's numOfAnsGiven.
	 */
	public int anwers_posted;
	public int num_of_upvotes;
	public int num_of_downvotes;
	public String question_posted_subject;
	public int question_image_flag;
	public String question_image_address;

	public DiscussionForumSnippet(int questionPostedId, String questPosted,
			String questionPostByName, String facebookId,
			String questionPostTopic, String questionPostDate,
			int numOfAnsGiven, int numOfUpVotes, int numOfDownVotes,
			String questionPostedSubject, int questionImageFlag,
			String questionImageAddress) {
		this.question_posted_id = questionPostedId;
		this.question_posted = questPosted;
		this.question_posted_by_name = questionPostByName;
		this.facebook_id = facebookId;
		this.question_posted_topic = questionPostTopic;
		this.question_posted_date = questionPostDate;
		this.anwers_posted = numOfAnsGiven;
		this.num_of_upvotes = numOfUpVotes;
		this.num_of_downvotes = numOfDownVotes;
		this.question_posted_subject = questionPostedSubject;
		this.question_image_flag = questionImageFlag;
		this.question_image_address = questionImageAddress;

	}

	/**
	 * Leaves every field at its default: 0 for the ints and null for the strings.
	 */
	public DiscussionForumSnippet() {

	}
}
