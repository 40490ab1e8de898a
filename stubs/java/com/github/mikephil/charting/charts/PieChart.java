// Stand-in for MPAndroidChart's PieChart (not on Maven Central; a chart renderer): keeps its PieData
// and draws it as plain slices.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getData() != null) {
			PieDataSet dataSet = getData().getDataSet();
			float total = 0;
			for (Entry entry : dataSet.getYVals())
				total += entry.getVal();
			float radius = Math.min(getWidth(), getHeight()) * 0.4f;
			RectF oval = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius,
					getWidth() / 2f + radius, getHeight() / 2f + radius);
			float start = -90;
			for (int i = 0; total > 0 && i < dataSet.getYVals().size(); i++) {
				float sweep = 360 * dataSet.getYVals().get(i).getVal() / total;
				m_paint.setColor(dataSet.getColor(i));
				// Slices are drawn solid to the centre, with no centre hole, slice labels or
				// legend, which MPAndroidChart draws by default.
				canvas.drawArc(oval, start, sweep, true, m_paint);
				start += sweep;
			}
		}
		super.onDraw(canvas);
	}
}
