package jp.cydetro.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * リスト選択ダイアログ
 * <p>
 * Shows either the strings given with list(...) or the labels of the items given with
 * listItems(...). A tap closes the dialog and calls the listener with the position
 * ({@link OnDialogItemClickListener#onDialogItemClick(int)}), then with the label shown
 * ({@link OnDialogItemClickListener#onDialogItemClick(String)}), then, for a list of items only,
 * with the item itself ({@link OnDialogItemClickListener#onDialogItemClick(AllDialogItem.DialogItem)}).
 */
@EFragment
public class InputListDialogFragment extends DialogFragment {

    /** タイトル */
    @FragmentArg
    String title;

    /** 文字列のリスト */
    @FragmentArg
    String[] list;

    /** 項目のリスト（指定時はlistより優先） */
    @FragmentArg
    AllDialogItem listItems;

    /** 項目選択リスナー */
    private OnDialogItemClickListener mOnDialogItemClickListener;

    /**
     * 項目選択リスナー
     */
    public interface OnDialogItemClickListener {
        /**
         * 項目選択（位置）
         *
         * @param position 選択された位置
         */
        void onDialogItemClick(int position);

        /**
         * 項目選択（表示文字列）
         *
         * @param content 選択された項目の表示文字列
         */
        void onDialogItemClick(String content);

        /**
         * 項目選択（項目）。listItemsで表示した場合のみ
         *
         * @param item 選択された項目
         */
        void onDialogItemClick(AllDialogItem.DialogItem item);
    }

    /**
     * 項目選択リスナーを設定する
     *
     * @param listener リスナー
     */
    public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        // Not saved with the fragment. After recreation, taps go to the target fragment, if it
        // implements the interface.
        mOnDialogItemClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built once per dialog and captured by the click handler, so a position always indexes
        // the labels shown.
        final String[] labels = getLabels();
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onItemClick(labels, which);
                    }
                })
                .create();
        // An outside touch or Back closes the list without calling any listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 表示する文字列を取得する
     *
     * @return 表示文字列。リスト未指定（null）の場合は空
     */
    private String[] getLabels() {
        // When both are given, listItems wins and list is ignored.
        if (listItems != null) {
            List<AllDialogItem.DialogItem> items = listItems.getItems();
            String[] labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                // A null item is shown with a null label, and it is still passed to the item
                // callback.
                labels[i] = items.get(i) != null ? items.get(i).getLabel() : null;
            }
            // One label per item. For example, 3 items give an array of length 3, and position 2
            // names the third.
            return labels;
        }
        // A caller may pass a list that has not been loaded yet; an empty list is shown then.
        return list != null ? list : new String[0];
    }

    /**
     * 項目選択をリスナーへ通知する
     *
     * @param labels   表示文字列
     * @param position 選択された位置
     */
    private void onItemClick(String[] labels, int position) {
        OnDialogItemClickListener listener = getOnDialogItemClickListener();
        if (listener == null) {
            return;
        }
        // The calls come in a fixed order: position, then label, then item. All run for a single
        // tap.
        listener.onDialogItemClick(position);
        // Null when the item at this position was null.
        listener.onDialogItemClick(labels[position]);
        if (listItems != null) {
            // The labels were built from this same list, so the position points at the item whose
            // label was tapped.
            listener.onDialogItemClick(listItems.getItems().get(position));
        }
    }

    /**
     * 通知先のリスナーを取得する
     *
     * @return 設定されたリスナー。未設定（再生成後など）の場合はリスナーを実装したターゲットFragment
     */
    private OnDialogItemClickListener getOnDialogItemClickListener() {
        if (mOnDialogItemClickListener != null) {
            return mOnDialogItemClickListener;
        }
        if (getTargetFragment() instanceof OnDialogItemClickListener) {
            return (OnDialogItemClickListener) getTargetFragment();
        }
        // With no listener and no matching target, a tap only closes the dialog.
        return null;
    }

    /**
     * ダイアログに表示する項目のリスト（引数として渡すためのラッパー）
     */
    public static class AllDialogItem implements Serializable {

        /**
         * Written into the arguments Bundle as Serializable and read back on recreation.
         */
        private static final long serialVersionUID = 1L;

        /** 項目 */
        private final ArrayList<DialogItem> mItems;

        /**
         * コンストラクタ
         *
         * @param items 項目（null可）
         */
        public AllDialogItem(List<DialogItem> items) {
            // Copied into an ArrayList so the wrapper stays serializable whatever list is given.
            mItems = items != null ? new ArrayList<>(items) : new ArrayList<DialogItem>();
        }

        /**
         * 項目を取得する
         *
         * @return 項目
         */
        public List<DialogItem> getItems() {
            // Returns the wrapper's own list, not a copy.
            return mItems;
        }

        /**
         * ダイアログに表示する項目
         */
        public static class DialogItem implements Serializable {

            private static final long serialVersionUID = 1L;

            /** 表示文字列 */
            private final String mLabel;

            /**
             * コンストラクタ
             *
             * @param label 表示文字列
             */
            public DialogItem(String label) {
                // The label may be null.
                mLabel = label;
            }

            /**
             * 表示文字列を取得する
             *
             * @return 表示文字列
             */
            public String getLabel() {
                return mLabel;
            }
        }
    }
}
