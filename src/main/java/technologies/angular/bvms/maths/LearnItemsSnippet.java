/*
 * Holds one learn-list row's id, display name and icon resource id, read directly by
 * LearnItemsAdapter.
 */
package technologies.angular.bvms.maths;

public class LearnItemsSnippet {
	
	public int learn_item_id;
	public String learn_item_name;
	public int learn_icon_image;
	
	public LearnItemsSnippet( int learnItemId, String learnItemName, int learnIconImage ) {
		learn_item_id = learnItemId;
		learn_item_name = learnItemName;
		learn_icon_image = learnIconImage;
	}

}
