/*
 * Holds one analytics list entry: its display number and its topic name.
 */
package technologies.angular.bvms.maths;

public class AnalyticsFragmentSnippet {

   public int topic_id;
   public String topic_name;

   public AnalyticsFragmentSnippet(int topicId,String topicName)
   {
      topic_id = topicId;
      topic_name = topicName;
   }


}
