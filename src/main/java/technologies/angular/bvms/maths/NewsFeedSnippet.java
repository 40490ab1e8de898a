/*
 * Holds one news feed item as parsed from the server reply: its id, title, message, posting date
 * as text, image and link flags, and the matching image address and link strings.
 */
package technologies.angular.bvms.maths;

public class NewsFeedSnippet {

	public int id;
	public String title;
	public String message;
	public String date_posted;
	public String image_address;
	public String link;
	public int link_flag;
	public int image_flag;
	
	
	public NewsFeedSnippet(int idFeed, String titleFeed, String messageNews, String datePosted, int imgFlag, int linkFlag, String imgAddress, String linkFeed) {
		id = idFeed;
		title = titleFeed;
		message = messageNews;
		date_posted = datePosted;
		image_flag = imgFlag;
		image_address = imgAddress;
		link_flag = linkFlag;
		link = linkFeed;
	}
	
}
