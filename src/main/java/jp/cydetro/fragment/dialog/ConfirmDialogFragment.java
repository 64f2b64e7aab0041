package jp.cydetro.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * 確認ダイアログ
 * <p>
 * Title, message, OK and Cancel. OK calls the button listener with
 * {@link DialogInterface#BUTTON_POSITIVE}, Cancel with {@link DialogInterface#BUTTON_NEGATIVE};
 * closing it with Back or an outside touch calls nothing.
 */
@EFragment
public class ConfirmDialogFragment extends DialogFragment {

    /** タイトル */
    @FragmentArg
    String title;

    /** メッセージ */
    @FragmentArg
    String message;

    /** 枠外タッチでキャンセルするか（未指定時はキャンセルする） */
    @FragmentArg
    boolean canceledOnTouchOutside = true;

    /** ボタン押下リスナー */
    private DialogInterface.OnClickListener mOnClickButtonListener;

    /**
     * ボタン押下リスナーを設定する
     *
     * @param listener リスナー
     */
    public void setOnClickButtonListener(DialogInterface.OnClickListener listener) {
        // Not saved with the fragment. After recreation, clicks go to the target fragment, if it
        // implements the listener.
        mOnClickButtonListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One listener serves both buttons, and "which" tells them apart. The listener is looked
        // up at click time, so one set after the dialog is shown is still reached.
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogInterface.OnClickListener listener = getOnClickButtonListener();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .create();
        // Only outside touches follow this flag; Back still cancels, and a cancel calls no
        // listener.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    /**
     * 通知先のリスナーを取得する
     *
     * @return 設定されたリスナー。未設定（再生成後など）の場合はリスナーを実装したターゲットFragment
     */
    private DialogInterface.OnClickListener getOnClickButtonListener() {
        if (mOnClickButtonListener != null) {
            return mOnClickButtonListener;
        }
        // After recreation the listener set by the caller is gone, but the target fragment is
        // restored by the FragmentManager.
        if (getTargetFragment() instanceof DialogInterface.OnClickListener) {
            return (DialogInterface.OnClickListener) getTargetFragment();
        }
        // With no listener and no matching target, a button press only closes the dialog.
        return null;
    }
}
