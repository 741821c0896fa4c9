/*
 * Shows the removal offer and, on continue, asks MainActivity to open the purchase dialog.
 * PreExtendDialog reuses Offer to fill its own text the same way.
 */
package com.lorlatia.zt.metaldetector.Dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lorlatia.zt.metaldetector.MainActivity;
import com.lorlatia.zt.metaldetector.R;

/** The ad-removal offer, with the price and currency that the subscription check stored. */
public class PreRegisterDialog extends ConsentDialog {

    public static PreRegisterDialog newInstance() {
        return new PreRegisterDialog();
    }

    @Override
    void Accept() {
        ((MainActivity) getActivity()).OpenRegisterDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return Build(getString(R.string.remove_ads), Offer(R.string.remove_ads_offer), getString(R.string.continue_pay), getString(R.string.cancel));
    }

    String Offer(int text) {
        // Both values come from the default shared preferences and fall back to an empty string
        // when never stored; a stored price of 50000 appears unchanged in the formatted text.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return getString(text, pref.getString("price", ""), pref.getString("currency", ""));
    }
}
