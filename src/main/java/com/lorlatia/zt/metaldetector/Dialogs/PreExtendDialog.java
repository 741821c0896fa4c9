/*
 * Shows the extension offer, with the stored price and currency filled in through the inherited
 * Offer. It keeps the mode it was created with: continuing passes that mode to
 * MainActivity.OpenExtendDialog, just as ExpireDialog passes mode 1.
 */
package com.lorlatia.zt.metaldetector.Dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.lorlatia.zt.metaldetector.MainActivity;
import com.lorlatia.zt.metaldetector.R;

/** The offer to extend the ad-free time; continuing opens the extension in the given mode. */
public class PreExtendDialog extends PreRegisterDialog {

    public static PreExtendDialog newInstance(int mode) {
        return With(new PreExtendDialog(), "mode", mode);
    }

    @Override
    void Accept() {
        ((MainActivity) getActivity()).OpenExtendDialog(getArguments().getInt("mode"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return Build(getString(R.string.extend_ads), Offer(R.string.extend_ads_offer), getString(R.string.continue_pay), getString(R.string.cancel));
    }
}
