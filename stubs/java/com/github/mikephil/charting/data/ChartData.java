// Stand-in for MPAndroidChart's ChartData (not on Maven Central; a chart renderer): the x labels and
// the data sets of one chart.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

	private final List<String> m_xVals;
	private final List<T> m_dataSets;

	public ChartData(List<String> xVals, List<T> dataSets) {
		m_xVals = xVals;
		m_dataSets = dataSets;
	}

	public List<String> getXVals() {
		return m_xVals;
	}

	public List<T> getDataSets() {
		return m_dataSets;
	}
}
