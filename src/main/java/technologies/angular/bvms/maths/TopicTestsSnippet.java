/*
 * One row of the topic test list: an id, a flag choosing icon (1) or number (0) display, an icon
 * resource id, a test number and the row label.
 */
package technologies.angular.bvms.maths;

public class TopicTestsSnippet {
	
	public int topicTestsItemId;
	public int imageflag;
	public int imageRscId;
	public int testNumber;
	public String testName;	
	
	public TopicTestsSnippet(int testsItem_id, int imgFlg, int imgRscID, int tstNum, String tstNam)
	{
		topicTestsItemId = testsItem_id;
		imageflag = imgFlg;
		imageRscId = imgRscID;
		testNumber = tstNum;
		testName = tstNam;
	}
	
	public TopicTestsSnippet()
	{}

}
