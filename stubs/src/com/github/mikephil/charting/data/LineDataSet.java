package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the chart stand-in: keeps its entries, colour and line width; the stand-in draws it as
 * straight segments whatever the mode.
 */
public class LineDataSet implements ILineDataSet {

    public enum Mode { LINEAR, CUBIC_BEZIER }

    private final List<Entry> entries;
    private int color = 0xFF000000;
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public boolean addEntry(Entry entry) {
        return entries.add(entry);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Stores the width as given, unlike MPAndroidChart, which keeps it between 0.2 and 10.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Ignores the axis, unlike MPAndroidChart, which stores it; the setters below drop their
     * argument the same way.
     */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setDrawValues(boolean draw) {
    }

    public void setDrawCircles(boolean draw) {
    }

    public void setMode(Mode mode) {
    }

    public void setCubicIntensity(float intensity) {
    }
}
