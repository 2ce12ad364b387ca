// Stand-in for MPAndroidChart's radar data set interface: what the stand-in RadarChart draws from.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

public interface IRadarDataSet {
    int getEntryCount();

    RadarEntry getEntryForIndex(int index);

    int getColor();

    boolean isDrawFilledEnabled();
}
