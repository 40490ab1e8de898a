// Stand-in for MPAndroidChart's ColorTemplate (not on Maven Central; a chart renderer): a few distinct colours.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

	// Pink, orange, yellow, green, blue.
	public static final int[] JOYFUL_COLORS = { 0xFFD9508A, 0xFFF5961E, 0xFFEBD250, 0xFF5AAA78, 0xFF3CA0D2 };
}
