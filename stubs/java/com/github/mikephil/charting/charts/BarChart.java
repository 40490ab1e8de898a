// Stand-in for MPAndroidChart's BarChart (not on Maven Central; a chart renderer): keeps its BarData
// and draws it as plain bars, one slot per x label.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getData() != null && !getData().getXVals().isEmpty()) {
			float max = 0;
			for (BarDataSet dataSet : getData().getDataSets())
				for (BarEntry entry : dataSet.getYVals())
					max = Math.max(max, entry.getVal());
			float slot = getWidth() / (float) getData().getXVals().size();
			for (BarDataSet dataSet : getData().getDataSets()) {
				for (int i = 0; max > 0 && i < dataSet.getYVals().size(); i++) {
					BarEntry entry = dataSet.getYVals().get(i);
					// No axes, grid, value labels or legend are drawn, unlike MPAndroidChart.
					float top = getHeight() * (1 - entry.getVal() / max);
					m_paint.setColor(dataSet.getColor(i));
					canvas.drawRect(entry.getXIndex() * slot + slot * 0.1f, top,
							(entry.getXIndex() + 1) * slot - slot * 0.1f, getHeight(), m_paint);
				}
			}
		}
		super.onDraw(canvas);
	}
}
