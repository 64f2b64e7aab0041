package jp.cydetro.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * 処理中ダイアログ
 * <p>
 * An indeterminate spinner with a message. Neither Back nor an outside touch closes it; the
 * caller dismisses it when the work ends.
 */
@EFragment
public class ProgressDialogFragment extends DialogFragment {

    /** メッセージ */
    @FragmentArg
    String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied to the dialog by DialogFragment when it is shown.
        setCancelable(false);
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built anew each time the dialog is created, including after recreation, with the message
        // read from the arguments.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        // The fragment is not cancelable, so this only keeps the dialog's own flag in line.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
