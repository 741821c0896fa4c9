/*
 * A DialogFragment base for the app's two-button prompts. newInstance stores four texts in the
 * arguments, onCreateDialog reads them back and Build assembles the AlertDialog. Subclasses
 * instead store one int through With, override onCreateDialog to pass their own resource strings
 * to Build, and usually override Accept to open the next screen on MainActivity. Build must run
 * while the fragment is attached, since it uses getActivity().
 */
package com.lorlatia.zt.metaldetector.Dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A dialog with a title, a message, an accept button and, when its text is not empty, a reject
 * button. Each button tells the listener and closes the dialog. The app's other dialogs build on
 * it with their own texts and accept action.
 */
public class ConsentDialog extends DialogFragment {

    public interface OnSetClickListener {
        void onAccept();

        void onReject();
    }

    /**
     * Kept only in this instance, not in the arguments; a fragment rebuilt by the system starts
     * with none, which is why both buttons check for null.
     */
    private OnSetClickListener listener;

    /**
     * Only this factory fills the four text keys the base onCreateDialog reads; subclasses made
     * through With or a bare constructor override onCreateDialog, as each of them does.
     */
    public static ConsentDialog newInstance(String title, String message, String acceptText, String rejectText) {
        ConsentDialog dialog = new ConsentDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("accept", acceptText);
        args.putString("reject", rejectText);
        dialog.setArguments(args);
        return dialog;
    }

    /** Gives the dialog its one number argument. */
    static <T extends ConsentDialog> T With(T dialog, String key, int value) {
        // A fresh Bundle replaces any earlier arguments, so the dialog carries this one int and
        // none of the text keys; the subclass reads it back under the same key.
        Bundle args = new Bundle();
        args.putInt(key, value);
        dialog.setArguments(args);
        return dialog;
    }

    public void SetListener(OnSetClickListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses override this to open their next screen; the base version only forwards to the
     * listener, if one was set.
     */
    void Accept() {
        if (listener != null) {
            listener.onAccept();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return Build(args.getString("title"), args.getString("message"), args.getString("accept"), args.getString("reject"));
    }

    Dialog Build(String title, String message, String acceptText, String rejectText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(acceptText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Accept();
                    }
                });
        // An empty reject text, as the single-button dialogs pass, leaves out the negative button.
        if (!rejectText.equals("")) {
            builder.setNegativeButton(rejectText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onReject();
                    }
                }
            });
        }
        // AlertDialog closes itself after either button's handler runs, so the handlers need not
        // dismiss it.
        return builder.create();
    }
}
