/*
 * Holder for one full paper row (list id, image flag and resource id, paper number and display
 * name), built by FullPapersList and read field by field in FullPapersListAdapter.
 */
package technologies.angular.bvms.maths;

public class FullPapersListSnippet 
{
	public int fullPaperItemId;
	public int imageflag;
	public int imageRscId;
	public int paperNumber;
	public String paperName;
	public FullPapersListSnippet()
	{
	}
	public FullPapersListSnippet(int fullPapersItem_id, int imgFlg, int imgRscID, int papNum, String papNam)
	{
		this.fullPaperItemId = fullPapersItem_id;
		this.imageflag = imgFlg;
		this.imageRscId = imgRscID;
		this.paperNumber = papNum;
		this.paperName = papNam;
	}
}
