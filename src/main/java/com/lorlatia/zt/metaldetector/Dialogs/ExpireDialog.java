/*
 * Shows how many days of ad-free time remain, formatting the days argument into expire_text; a
 * value of 3 gives the text with 3 in it. Continuing asks MainActivity to open the extension offer
 * in mode 1 and skips the listener, while cancel reaches onReject only if a listener was set.
 */
package com.lorlatia.zt.metaldetector.Dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.lorlatia.zt.metaldetector.MainActivity;
import com.lorlatia.zt.metaldetector.R;

/** Says the ad-free time ends in the given days and offers to extend it. */
public class ExpireDialog extends ConsentDialog {

    public static ExpireDialog newInstance(int days) {
        return With(new ExpireDialog(), "days", days);
    }

    @Override
    void Accept() {
        ((MainActivity) getActivity()).OpenPreExtendDialog(1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return Build(getString(R.string.extend_ads), getString(R.string.expire_text, getArguments().getInt("days")), getString(R.string.continue_pay), getString(R.string.cancel));
    }
}
