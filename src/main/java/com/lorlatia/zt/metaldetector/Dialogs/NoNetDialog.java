/*
 * The message argument picks the text: 0 for removing ads, and any other value for extending. The
 * single Close button does nothing beyond the base listener call.
 */
package com.lorlatia.zt.metaldetector.Dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.lorlatia.zt.metaldetector.R;

/** Says a network is needed: message 0 to remove ads, 1 to extend the ad-free time. */
public class NoNetDialog extends ConsentDialog {

    public static NoNetDialog newInstance(int message) {
        return With(new NoNetDialog(), "message", message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int message = getArguments().getInt("message") == 0 ? R.string.no_internet_remove : R.string.no_internet_extend;
        return Build(getString(R.string.no_internet), getString(message), getString(R.string.close), "");
    }
}
