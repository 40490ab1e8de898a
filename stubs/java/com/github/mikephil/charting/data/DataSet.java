// Stand-in for MPAndroidChart's DataSet (not on Maven Central; a chart renderer): labelled entries
// and the colours they are drawn in, in turn.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

	private static final int DEFAULT_COLOR = 0xFF8CEAFF;

	private final List<T> m_yVals;
	private final String m_label;
	private List<Integer> m_colors = new ArrayList<Integer>();

	public DataSet(List<T> yVals, String label) {
		m_yVals = yVals;
		m_label = label;
	}

	public List<T> getYVals() {
		return m_yVals;
	}

	public String getLabel() {
		return m_label;
	}

	public void setColors(List<Integer> colors) {
		m_colors = colors;
	}

	public int getColor(int index) {
		return m_colors.isEmpty() ? DEFAULT_COLOR : m_colors.get(index % m_colors.size());
	}
}
