package com.github.mikephil.charting.components;

/**
 * Part of the stand-in for the chart library, which no registry here serves: a chart part that
 * can be switched off. Only the members MainActivity calls are here.
 */
public class ComponentBase {

    /**
     * The flag is only stored in this stub; the library does not draw a disabled part.
     */
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
