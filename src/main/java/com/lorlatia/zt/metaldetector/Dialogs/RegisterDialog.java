/*
 * Sends a purchase or extension request and shows the answer in the same dialog. Send starts one
 * POST and returns at once with a dialog saying sending; the listener then replaces that message
 * with paid or unpaid. Subclasses change only Request() and the title. Because Send runs from
 * onCreateDialog, every time the dialog is built a new request goes out.
 */
package com.lorlatia.zt.metaldetector.Dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.lorlatia.methods.HttpPostRequest;
import com.lorlatia.zt.metaldetector.MainActivity;
import com.lorlatia.zt.metaldetector.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * The purchase: sends the purchase request for the user's token to the maker's server and shows
 * its answer, paid or not.
 */
public class RegisterDialog extends ConsentDialog {

    public static RegisterDialog newInstance() {
        return new RegisterDialog();
    }

    String Request() {
        return "act=buy";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return Send(R.string.remove_ads);
    }

    /**
     * Passes null where the login screen passes its progress dialog, since this dialog's own
     * message shows the progress.
     */
    Dialog Send(int title) {
        MainActivity activity = (MainActivity) getActivity();
        new HttpPostRequest(null, new HttpPostRequest.TaskListener() {
            @Override
            public void onFinished(String result) {
                // The reply may arrive after the dialog was closed or the fragment detached, and
                // getString would then throw, so the update is skipped.
                if (isAdded() && getDialog() != null) {
                    ((AlertDialog) getDialog()).setMessage(getString(Paid(result) ? R.string.paid : R.string.unpaid));
                }
            }
        }).execute(getString(R.string.ad_domain) + "app_upload/applications/appintro/api/default.aspx",
                Request() + "&ud=" + activity.applicationData.ud + "&token=" + getString(R.string.app_id));
        return Build(getString(title), getString(R.string.sending), getString(R.string.close), "");
    }

    static boolean Paid(String result) {
        try {
            // The reply is Base64 text of a UTF-8 JSON object; only a status of exactly paid
            // counts.
            return new JSONObject(new String(Base64.decode(result, Base64.DEFAULT), "UTF-8")).getString("status").equals("paid");
        } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
            // A reply that is not Base64 or not JSON, or that has no status, reads as unpaid.
            return false;
        }
    }
}
