/*
 * Holds one tip or trick as read from the database: its id, text, an image flag where 1 means show
 * the image, and the image file name, all read directly.
 */
package technologies.angular.bvms.maths;

public class TipsNTricksSnippet {
	public int m_tipsntricks_id = 0;
	public String m_tipsntricks_text = null;
	public int m_tipsntricks_image_flag = 0;
	public String m_tipsntricks_image_rsrc = null;
	
	public TipsNTricksSnippet(int tipsntricksId, String tipsntricksText, 
			int tipsntricksImgFlg, String tipsntricksImgRsrc) {
		m_tipsntricks_id = tipsntricksId;
		m_tipsntricks_text = tipsntricksText;
		m_tipsntricks_image_flag = tipsntricksImgFlg;
		m_tipsntricks_image_rsrc = tipsntricksImgRsrc;
	}
	
	public TipsNTricksSnippet() {
		
	}
}
