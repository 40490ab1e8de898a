package technologies.angular.bvms.maths;

/**
 * Holds one video's id, summary text and address, read through its public fields.
 */
public class VideosSnippet{
	
	public int m_videos_id;
	public String m_video_text;
	public String m_video_address;	
	
	public VideosSnippet(int  videos_id, 
			String video_text, 
			String video_address) {
		
		m_videos_id = videos_id;
		m_video_text = video_text;
		m_video_address = video_address;
		
	}
	
	public VideosSnippet( ) {
		
	}
}
