/*
 * Shows the help strings that HelpActivity also uses, in a dialog with only a Close button.
 * Pressing it just closes, since Accept is not overridden and no listener is set here.
 */
package com.lorlatia.zt.metaldetector.Dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.lorlatia.zt.metaldetector.R;

/** How to use the meter: the colour bands and the sound button. */
public class HelpDialog extends ConsentDialog {

    public static HelpDialog newInstance() {
        return new HelpDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return Build(getString(R.string.help), getString(R.string.help_text), getString(R.string.close), "");
    }
}
