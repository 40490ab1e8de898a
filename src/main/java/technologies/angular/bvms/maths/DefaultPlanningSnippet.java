/*
 * One default-plan row: an id that DefaultPlanningAdapter uses as the row id, the topic name, and
 * its planned date.
 */
package technologies.angular.bvms.maths;

import java.util.Date;

public class DefaultPlanningSnippet {
   public int topicPlan_id;
   
   public String topic_name_plan;
   
   public Date topic_default_plan_date;
   
   public DefaultPlanningSnippet(int topicPlanId,
           String topicNamePlan,Date topDefPlanDate)
   {
	   topicPlan_id = topicPlanId;
	   topic_name_plan = topicNamePlan;
	   topic_default_plan_date = topDefPlanDate;
   }
}
