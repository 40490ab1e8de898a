// Stand-in for MPAndroidChart's Entry (not on Maven Central; a chart renderer): one value at an x index.
package com.github.mikephil.charting.data;

public class Entry {

	private final float m_val;
	private final int m_xIndex;

	public Entry(float val, int xIndex) {
		m_val = val;
		m_xIndex = xIndex;
	}

	public float getVal() {
		return m_val;
	}

	public int getXIndex() {
		return m_xIndex;
	}
}
