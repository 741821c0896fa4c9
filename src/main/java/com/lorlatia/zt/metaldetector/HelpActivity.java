/*
 * Fills the shared page_text layout with the help title and text. Its back button only finishes
 * this activity, so the user returns to whichever screen started it.
 */
package com.lorlatia.zt.metaldetector;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/** The help screen that the menu's Help opens: the help text and a way back. */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_text);
        ((TextView) findViewById(R.id.pageTitle)).setText(R.string.help);
        ((TextView) findViewById(R.id.pageText)).setText(R.string.help_text);
        findViewById(R.id.pageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
