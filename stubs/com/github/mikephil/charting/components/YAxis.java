// Stand-in for MPAndroidChart's y axis: on a radar chart, its minimum and maximum scale the spokes.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
