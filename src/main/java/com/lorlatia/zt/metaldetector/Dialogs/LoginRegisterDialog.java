/*
 * Asks the user to sign in before a paid action. The Login button calls
 * MainActivity.OpenLoginActivity, so this dialog works only when hosted by MainActivity; Cancel
 * reaches onReject only if a listener was set.
 */
package com.lorlatia.zt.metaldetector.Dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.lorlatia.zt.metaldetector.MainActivity;
import com.lorlatia.zt.metaldetector.R;

/** Says one must log in or register first; its button opens the login screen. */
public class LoginRegisterDialog extends ConsentDialog {

    public static LoginRegisterDialog newInstance() {
        return new LoginRegisterDialog();
    }

    @Override
    void Accept() {
        ((MainActivity) getActivity()).OpenLoginActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return Build(getString(R.string.login_register), getString(R.string.login_register_text), getString(R.string.login), getString(R.string.cancel));
    }
}
