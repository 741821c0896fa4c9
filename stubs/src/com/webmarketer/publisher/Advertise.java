package com.webmarketer.publisher;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network's view, which can't be had here: initialize shows a plain
 * placeholder ad in place of a served one.
 */
public class Advertise extends LinearLayout {

    public Advertise(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(Context context, String publisherId) {
        removeAllViews();
        TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.YELLOW);
        ad.setPadding(0, 24, 0, 24);
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
