/*
 * Plain holder for one cached formula row (its id, text, image flag and image resource name),
 * filled by Formulas and read field by field in FormulasAdapter.
 */
package technologies.angular.bvms.maths;

public class FormulasSnippet 
{
	public int m_formula_id;
	public String m_formula_text;
	public int m_formula_image_flag;
	public String m_formula_image_rsrc;
	public FormulasSnippet()
	{
		
	}
	public FormulasSnippet(int forumlaId, String formulaText, int formulaImgFlg, String formulaImgRsrc)
	{
		this.m_formula_id = forumlaId;
		this.m_formula_text = formulaText;
		this.m_formula_image_flag = formulaImgFlg;
		this.m_formula_image_rsrc = formulaImgRsrc;
	}
}
