/*
 * Adapter that renders each FormulasSnippet as a list row: the formula id as text, the formula
 * text typeset inside a WebView, and an optional drawable image. getView fills the row from the
 * snippet at that position, reusing a recycled row view when one is given. The text is inserted
 * into the asset page formulas.html, and a MathJax typeset call is queued after the page is
 * loaded.
 */
package technologies.angular.bvms.maths;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled") public class FormulasAdapter extends BaseAdapter 
{
	private Activity m_activity;
	/**
	 * Shared with the activity, not copied; a null list makes the adapter report zero rows.
	 */
	private ArrayList<FormulasSnippet> m_formulas_details;
	
	public FormulasAdapter(Activity activity, ArrayList<FormulasSnippet> formulaDetails)
	{
		this.m_activity = activity;
		this.m_formulas_details = formulaDetails;
	}
	@Override
	public int getCount() 
	{
		int count = 0;
		if(m_formulas_details != null)
			count = m_formulas_details.size();
		return count;
	}

	@Override
	public Object getItem(int position) 
	{
		return m_formulas_details != null ? m_formulas_details.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		// Row ids are the formula ids, not positions.
		return m_formulas_details != null ? m_formulas_details.get(position).m_formula_id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(m_formulas_details != null)
		{
			int formulaId = ((FormulasSnippet)getItem(position)).m_formula_id;
			String formulaText = ((FormulasSnippet)getItem(position)).m_formula_text;
			Log.i("Formula Text", formulaText);
			int formulaImgFlg = ((FormulasSnippet)getItem(position)).m_formula_image_flag;
			String formulaImgRsrc = ((FormulasSnippet)getItem(position)).m_formula_image_rsrc;
			// Inflates a new row only when no recycled view was passed in.
			if(convertView == null)
			{
				LayoutInflater infalInflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.formula_list_items, null);
			}
			TextView formulaIdDisplay = (TextView)convertView.findViewById(R.id.formula_id);
			WebView formulaTextDisplay = (WebView)convertView.findViewById(R.id.formula_text);
			// JavaScript must be on for the MathJax call queued below to run.
			formulaTextDisplay.getSettings().setJavaScriptEnabled(true);
			ImageView formulaImageDisplay = (ImageView)convertView.findViewById(R.id.formula_image);
			if(formulaId != 0)
			{
				formulaIdDisplay.setText(Integer.toString(formulaId));
				if(formulaText == null || formulaText == null)
				{
					formulaTextDisplay.setVisibility(View.INVISIBLE);
				}
				else
				{
					Log.i("Formula Text", "Is not Null");
					formulaTextDisplay.setVisibility(View.VISIBLE);
					try 
					{
				        String formula_text_display = formulaText.toString();
				        InputStream is = m_activity.getAssets().open("formulas.html");
				        int size = is.available();
				        byte[] buffer = new byte[size];
				        is.read(buffer);
				        is.close();
				        String formulasdata = new String(buffer);
				        // The text is HTML-encoded before it replaces the {{ FORMULA }}
				        // placeholder, so characters such as < and & reach the page as text for
				        // MathJax to read.
				        formulasdata = formulasdata.replace("{{ FORMULA }}", TextUtils.htmlEncode(formula_text_display));
				        formulaTextDisplay.loadDataWithBaseURL("http://preview.mathdown/", formulasdata, "text/html", "UTF-8", ""); 
						// Queues a typeset pass on the MathJax hub so the TeX placed in the page
						// is rendered.
						formulaTextDisplay.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
				if(formulaImgFlg == 1)
				{
					formulaImageDisplay.setVisibility(View.VISIBLE);
					// Drops a trailing extension before looking up the drawable by name, e.g.
					// "area_circle.png" becomes "area_circle"; a name with no matching drawable
					// gives id 0.
					formulaImageDisplay.setImageResource(m_activity.getResources().getIdentifier(
							formulaImgRsrc.replaceFirst("\\.\\w+$", ""), "drawable", m_activity.getPackageName()));
				}
				else
				{
					formulaImageDisplay.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}
	/**
	 * Puts a backslash before each single quote, drops newlines and doubles each backslash; e.g.
	 * a, backslash, b, quote, c, newline becomes a, two backslashes, b, backslash, quote, c.
	 */
	private String doubleEscapeTeX(String original) 
	{
        String result = "";
        for (int i=0; i<original.length(); i++) 
        {
                if (original.charAt(i) == '\'') 
                {
                        result += '\\';
                }
                if (original.charAt(i) != '\n') 
                {
                        result += original.charAt(i);
                }
                if (original.charAt(i) == '\\') 
                {
                        result += "\\";
                }
        }

        return result;
}
}
