package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This adapter shows full papers either as a numbered row or as an icon row, depending on
 * imageflag.
 */
public class AnalysisFullPaperListAdapter extends BaseAdapter{
    private Activity m_activity;
    private ArrayList<FullPapersListSnippet>  m_fullPaperItems;
    private int m_numOfFullPapers;
    public static final String ANALYSIS_FULLPAPERS_ADAPTER_MESSAGE = "technologies.angular.bvms.maths.analysis_fullpapers_adapter_message";


    /**
     * The third argument is stored as the paper count, but row counts come from the list size.
     */
    public AnalysisFullPaperListAdapter(Activity activity, ArrayList<FullPapersListSnippet> fullPaperItems, int numOfFullPapers){
        this.m_activity = activity;
        this.m_fullPaperItems = fullPaperItems;
        this.m_numOfFullPapers = numOfFullPapers;
    }

    public int getCount() {
        int count = 0;
        if(m_fullPaperItems != null)
            count = m_fullPaperItems.size();
        return  count;
    }

    public Object getItem(int position) {
        Object item = null;
        if(m_fullPaperItems != null)
            item = m_fullPaperItems.get(position);
        return item;
    }

    public long getItemId(int position) {
        long id = 0;
        if(m_fullPaperItems != null)
            id = m_fullPaperItems.get(position).fullPaperItemId;
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position is copied into a final local so the click listener can capture it.
        final int position_id = position;
        if(m_fullPaperItems != null){
            // getting the image flag for the current position in the listview
            int imgFlag = ((FullPapersListSnippet) getItem(position)).imageflag;

            // getting the paper's name
            String paperName = ((FullPapersListSnippet) getItem(position)).paperName;

            final int paper_number = ((FullPapersListSnippet) getItem(position)).paperNumber;

            if(convertView == null){
                //showing the custom xml for each list item
                LayoutInflater inflater = (LayoutInflater)m_activity.getSystemService(m_activity.LAYOUT_INFLATER_SERVICE);
                // The row is inflated only when no recycled view is given. Recycled rows must
                // therefore have their visibilities reset below.
                convertView = inflater.inflate(R.layout.full_papers_list_items, null);
            }

            //getting icon image id in the corresponding position
            ImageView fullPapersIconImage = (ImageView) convertView.findViewById(R.id.full_papers_list_icon);

            //getting the paper number in the corresponding position
            TextView fullPapersNumber = (TextView) convertView.findViewById(R.id.full_paper_id);

            //getting the paper name in the corresponding position
            TextView fullPapersName = (TextView) convertView.findViewById(R.id.full_paper_name);

            //enabling onClick for each item
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A paper number of 0 routes to openTestListItem. Any other value opens the
                    // analytics screen for that paper.
                    if(paper_number == 0)
                        openTestListItem(position_id);
                    else
                        openClassSelected(paper_number);
                }
            });
            // A row with a null name keeps whatever text and visibility the recycled view already
            // had.
            if(paperName != null){
                //setting the paper name in the list item
                fullPapersName.setText(paperName);

                if(imgFlag == 1){//setting icon image and its related info

                    //making paper number view as gone as
                    //icon image and paper number are alternatives (only one is displayed).
                    fullPapersNumber.setVisibility(View.GONE);

                    // getting the corresponding icon resource
                    int imgIconRes = ((FullPapersListSnippet) getItem(position)).imageRscId;

                    // displaying the icon image
                    fullPapersIconImage.setVisibility(View.VISIBLE);

                    // set the icon only if an image resource is available
                    if(imgIconRes != 1){
                        fullPapersIconImage.setImageResource(imgIconRes);
                    }

                }else if(imgFlag == 0){//setting the paper number

                    //making icon image view as gone as it is not required.
                    fullPapersIconImage.setVisibility(View.GONE);

                    //getting the paper number at the corresponding position
                    int paperNumber = ((FullPapersListSnippet) getItem(position)).paperNumber;

                    //setting the paper number in the paper number view as text
                    fullPapersNumber.setVisibility(View.VISIBLE);
                    fullPapersNumber.setText(Integer.toString(paperNumber));
                }
            }
        }
        return convertView;
    }

    private void openClassSelected(int paper_number) {

        //passing the selected paper number
        Intent intent = new Intent(m_activity, AnalyticsFullPaperFragment.class);
        // The receiving screen reads the paper number under this extra key.
        intent.putExtra(ANALYSIS_FULLPAPERS_ADAPTER_MESSAGE, paper_number);
        m_activity.startActivity(intent);
    }


    private void openTestListItem(int positionID){
    }


}
