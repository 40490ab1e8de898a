/*
 * Binds a list of question-review snippets to rows of a list view, one row per snippet. Each row
 * shows the question number, question text and correct option letter, and gets a background chosen
 * from the snippet's colour code. When the list is null, getCount returns 0, getItem returns null
 * and getItemId returns 0, so an adapter built before any data exists simply shows an empty list.
 * getView reuses a recycled row when one is passed in and only inflates a new layout otherwise.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AnalysisFullPaperReviewAdapter extends BaseAdapter{


    /**
     * Stores the list reference as given, without copying it.
     */
    public AnalysisFullPaperReviewAdapter(Activity activity, ArrayList<AnalysisFullPaperReviewSnippet> fullPaperReview) {
        this.m_activity   = activity;
        this.m_fullPap    = fullPaperReview;
    }
    private Activity m_activity;
    private ArrayList<AnalysisFullPaperReviewSnippet>  m_fullPap;

    public int getCount() {
        int count = 0;
        if(m_fullPap != null)
            count = m_fullPap.size();
        return  count;
    }

    public Object getItem(int position) {
        Object item = null;
        if(m_fullPap != null)
            item = m_fullPap.get(position);
        return item;
    }

    /**
     * The id is the snippet's question_id; the fragment numbers these 1 to n, so the ids follow
     * row order.
     */
    public long getItemId(int position) {
        long id = 0;
        if(m_fullPap != null)
            id = m_fullPap.get(position).question_id;
        return id;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a null list, convertView is returned as passed in, which may itself be null.
        if(m_fullPap != null){
            int questionId = ((AnalysisFullPaperReviewSnippet) getItem(position)).question_id;
            String questionText = ((AnalysisFullPaperReviewSnippet) getItem(position)).question_text;
            String correctOption = ((AnalysisFullPaperReviewSnippet) getItem(position)).correct_option;
            int colorOpted = ((AnalysisFullPaperReviewSnippet) getItem(position)).color_opted;
            // A new row is inflated only when no recycled one is given. Recycled rows have all
            // three texts and the background set again below, so values left over from an earlier
            // position never remain visible.
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater)m_activity.getSystemService(m_activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.test_review_items, null);
            }
            TextView questionTextDisplay = (TextView)convertView.findViewById(R.id.question);
            TextView correctOptionDisplay    = (TextView)convertView.findViewById(R.id.correct_answer);
            TextView questionNumber = (TextView)convertView.findViewById(R.id.question_number);
            LinearLayout paperReviewItemLayout = (LinearLayout)convertView.findViewById(R.id.questionReview);

            questionTextDisplay.setText(questionText);
            correctOptionDisplay.setText(correctOption);
            questionNumber.setText(Integer.toString(questionId));
            // Colour code mapping: 1 gives green, 0 gives cream, and any other value, such as the
            // fragment's 2, gives red.
            if(colorOpted == 1)
                paperReviewItemLayout.setBackgroundDrawable(m_activity.getResources().getDrawable(R.drawable.bg_card_green));
            else if(colorOpted == 0)
                paperReviewItemLayout.setBackgroundDrawable(m_activity.getResources().getDrawable(R.drawable.bg_card_cream));
            else
                paperReviewItemLayout.setBackgroundDrawable(m_activity.getResources().getDrawable(R.drawable.bg_card_red));
        }
        return convertView;
    }

}
