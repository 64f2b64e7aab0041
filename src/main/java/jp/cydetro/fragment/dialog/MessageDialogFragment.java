package jp.cydetro.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import org.androidannotations.annotations.EFragment;

/**
 * メッセージダイアログ
 * <p>
 * An informational message: as the alert, but it also closes on an outside touch.
 */
@EFragment
public class MessageDialogFragment extends AlertDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title, message, OK button and dismiss listener all come from AlertDialogFragment;
        // only outside touches change.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
