package jp.cydetro.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * メッセージダイアログ
 * <p>
 * An informational message: title, message and an OK button; unlike the alert it also closes on
 * an outside touch. The dismiss listener runs once when the user closes the dialog (or it is
 * dismissed in code), not when it goes away because its activity is destroyed or recreated.
 */
@EFragment
public class MessageDialogFragment extends DialogFragment {

    /** タイトル */
    @FragmentArg
    String title;

    /** メッセージ */
    @FragmentArg
    String message;

    /** ダイアログのdismissリスナー */
    private DialogInterface.OnDismissListener mOnDismissListener;

    /** Viewが破棄されたか（Activity破棄に伴うdismissを区別するため） */
    private boolean mIsViewDestroyed = false;

    /**
     * ダイアログのdismissリスナーを設定する
     *
     * @param listener リスナー（null可）
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Set before super dismisses the dialog, so that dismissal is told apart from the user's.
        mIsViewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!mIsViewDestroyed && mOnDismissListener != null) {
            // Cleared first: a dismissal started in code reaches onDismiss twice.
            DialogInterface.OnDismissListener listener = mOnDismissListener;
            mOnDismissListener = null;
            listener.onDismiss(dialog);
        }
    }
}
