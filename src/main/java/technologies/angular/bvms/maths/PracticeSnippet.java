/*
 * Holds one practice list entry: position id, icon drawable id and display name, set by the
 * constructor.
 */
package technologies.angular.bvms.maths;

public  class PracticeSnippet {
	int practice_item_id;
	int imag_id;
	String practice_item_name;
	
	
	
	public PracticeSnippet(int pracItemId, int imagId, String practItemName) {
		this.practice_item_id = pracItemId;
		this.imag_id = imagId;
		this.practice_item_name = practItemName;
	}

}
