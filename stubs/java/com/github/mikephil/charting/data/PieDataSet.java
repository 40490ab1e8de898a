// Stand-in for MPAndroidChart's PieDataSet (not on Maven Central; a chart renderer): the slices of a pie.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}
}
