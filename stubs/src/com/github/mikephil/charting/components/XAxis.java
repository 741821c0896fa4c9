package com.github.mikephil.charting.components;

/** Part of the chart stand-in: the x axis. */
public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    /**
     * Ignores the position, unlike MPAndroidChart, which stores it for drawing the axis.
     */
    public void setPosition(XAxisPosition position) {
    }
}
