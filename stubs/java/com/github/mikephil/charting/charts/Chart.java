// Stand-in for MPAndroidChart's Chart (not on Maven Central; a chart renderer): a View that keeps its
// data and description; subclasses draw the data as plain shapes, the description goes bottom right.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {

	protected final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String m_description = "";
	private T m_data;

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDescription(String description) {
		m_description = description;
		invalidate();
	}

	public void setData(T data) {
		m_data = data;
		invalidate();
	}

	public T getData() {
		return m_data;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_description == null || m_description.isEmpty())
			return;
		m_paint.setColor(Color.BLACK);
		m_paint.setTextSize(12 * getResources().getDisplayMetrics().density);
		m_paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(m_description, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), m_paint);
	}
}
