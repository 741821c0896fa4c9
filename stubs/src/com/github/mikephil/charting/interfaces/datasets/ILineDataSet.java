package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** Part of the chart stand-in: a line data set as the chart and LineData read it. */
public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    boolean addEntry(Entry entry);

    int getColor();

    float getLineWidth();
}
