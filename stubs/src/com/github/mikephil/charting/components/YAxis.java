package com.github.mikephil.charting.components;

/** Part of the chart stand-in: a y axis. */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }
}
