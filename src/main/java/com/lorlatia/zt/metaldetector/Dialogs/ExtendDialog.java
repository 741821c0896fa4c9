/*
 * Reuses RegisterDialog's request and reply handling and changes only the body and title. Send
 * appends ud and the app token to Request(), so activation method 1 sends
 * act=extend&method=1&ud=…&token=… and the reply is judged by the same Paid check.
 */
package com.lorlatia.zt.metaldetector.Dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.lorlatia.zt.metaldetector.R;

/** The extension of the ad-free time: sent and answered like the purchase. */
public class ExtendDialog extends RegisterDialog {

    public static ExtendDialog newInstance(int activationMethod) {
        return With(new ExtendDialog(), "activationMethod", activationMethod);
    }

    @Override
    String Request() {
        return "act=extend&method=" + getArguments().getInt("activationMethod");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return Send(R.string.extend_ads);
    }
}
