// Stand-in for MPAndroidChart's x axis: on a radar chart, one spoke per entry, labelled by its formatter.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
