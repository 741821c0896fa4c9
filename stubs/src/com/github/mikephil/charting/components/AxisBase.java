package com.github.mikephil.charting.components;

/**
 * Part of the chart stand-in: an axis. Its range scales the line; its lines, labels and colours
 * are not drawn by the stand-in.
 */
public class AxisBase extends ComponentBase {

    /**
     * If never set, the range stays 0 to 100 here; the library instead fits it to the data.
     */
    private float minimum = 0f;
    private float maximum = 100f;

    public void setAxisMinimum(float minimum) {
        this.minimum = minimum;
    }

    public void setAxisMaximum(float maximum) {
        this.maximum = maximum;
    }

    public float getAxisMinimum() {
        return minimum;
    }

    public float getAxisMaximum() {
        return maximum;
    }

    public void setDrawAxisLine(boolean draw) {
    }

    public void setAxisLineWidth(float width) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setDrawGridLines(boolean draw) {
    }

    public void setGridColor(int color) {
    }

    public void setTextColor(int color) {
    }
}
