/*
 * Holds one reviewed question's number, text, correct option letter and colour code, which
 * AnalysisFullPaperReviewAdapter turns into a row and its background.
 */
package technologies.angular.bvms.maths;

public class AnalysisFullPaperReviewSnippet {


    public AnalysisFullPaperReviewSnippet(int question_id,
                                    String question_text, String correct_option, int color_opted) {
        this.question_id = question_id;
        this.question_text = question_text;
        this.correct_option = correct_option;
        this.color_opted = color_opted;
    }

    public int question_id;
    public String question_text;
    public String correct_option;
    public int color_opted;

}
