/*
 * Pairs a topic's id with its name in two public, changeable fields.
 */
package technologies.angular.bvms.maths;

public class TopicSnippet {

	public int topic_id;

	public String topic_name;

	public TopicSnippet(int topicId, String topicName) {
		topic_id = topicId;
		topic_name = topicName;
	}
}
