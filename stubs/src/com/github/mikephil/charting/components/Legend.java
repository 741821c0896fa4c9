package com.github.mikephil.charting.components;

/** Part of the chart stand-in: the stand-in draws no legend. */
public class Legend extends ComponentBase {
}
