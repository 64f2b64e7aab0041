/*
 * Supplies the app's screens with a tap lock, dialog helpers, error forwarding to the host
 * activity, sub-screen navigation, location lookup and restoring the hidden state. The lock is
 * closed until onResume() opens it. A screen closes it with lock() before starting work and
 * reopens it through unlock() or dismissProgressDialog(). Every dialog is shown with this fragment
 * as its target, and progress dialogs get their own tag so dismissProgressDialog() can find them
 * apart from other dialogs. Lifecycle and error events reach the host activity only when it
 * implements the matching callback interface.
 */
package jp.cydetro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.List;

import jp.cydetro.FusedLocationService;
import jp.cydetro.MyApplication;
import jp.cydetro.R;
import jp.cydetro.activity.listener.FragmentErrorCallbacks;
import jp.cydetro.activity.listener.FragmentLifecycleCallbacks;
import jp.cydetro.fragment.dialog.AlertDialogFragment;
import jp.cydetro.fragment.dialog.AlertDialogFragment_;
import jp.cydetro.fragment.dialog.ConfirmDialogFragment;
import jp.cydetro.fragment.dialog.ConfirmDialogFragment_;
import jp.cydetro.fragment.dialog.InputListDialogFragment;
import jp.cydetro.fragment.dialog.InputListDialogFragment_;
import jp.cydetro.fragment.dialog.MessageDialogFragment;
import jp.cydetro.fragment.dialog.MessageDialogFragment_;
import jp.cydetro.fragment.dialog.ProgressDialogFragment;
import jp.cydetro.fragment.dialog.ProgressDialogFragment_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;
import org.apache.commons.lang3.StringUtils;

@EFragment
public abstract class BaseFragmentAbstract extends Fragment implements DialogInterface.OnClickListener, View.OnFocusChangeListener {

    /**
     * Tag shared by the alert, message, confirm and list dialogs; only the progress dialog uses a
     * different tag, so it can be found and closed without touching these.
     */
    private static final String FRAGMENT_TAG_DIALOG = "dialog";
    private static final String FRAGMENT_TAG_PROGRESS = "progress";

    @StringRes
    String dialog_err_title_server_connect;
    @StringRes
    String dialog_err_msg_server_connect;
    @StringRes
    String dialog_err_title_network;
    @StringRes
    String dialog_err_msg_network;
    @StringRes
    String dialog_doing;

    /**
     * Holds only the most recently started lookup; getLocation() stops it before replacing it, and
     * onPause() stops it through stopLocate().
     */
    private FusedLocationService mFusedLocationService;
    
    /**
     * Starts false, so lock() refuses until the first onResume() calls unlock().
     */
    private boolean mInputEnable = false;
    /**
     * Holds only the hidden flag restored in onCreate(), until the fragment is shown again;
     * isHidden() alone is not trusted for that case.
     */
    private boolean mIsManualHidden = false;
    
    public interface OnErrorListener {
        public void onError();
    }
    
    public static interface FragmentDisplayInterface {
        public void refresh();
    }

    public abstract String getTitle();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is told only when it implements the callback; other activities are skipped
        // without error.
        if (getActivity() instanceof FragmentLifecycleCallbacks) {
            ((FragmentLifecycleCallbacks) getActivity()).onFragmentResumed(this);
        }
        // Reopens the tap lock each time the screen comes back, so a lock left closed by work that
        // opened another screen does not block input after the return.
        unlock();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof FragmentLifecycleCallbacks) {
            ((FragmentLifecycleCallbacks) getActivity()).onFragmentDestroyed(this);
        }
    }

    private String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }

    /**
     * ロック<br>
     * 二重起動、連打対策
     * @return true ロック取得。false 既にロック中
     */
    protected boolean lock() {
        // Guards against double taps: the first caller finds the flag true, clears it and gets
        // true, and any later caller before unlock() gets false and should return without acting.
        if (!mInputEnable) {
            return false;
        }
        mInputEnable = false;
        return true;
    }

    /**
     * ロック解除
     */
    protected void unlock() {
        mInputEnable = true;
    }

    /**
     * Toastを表示
     * @param message メッセージ
     */
    @UiThread
    void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toastを表示
     * @param resId 表示するメッセージ文字列リソースID
     */
    @UiThread
    void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * AlertDialogを表示
     * @param title タイトル
     * @param message メッセージ
     */
    protected void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, null);
    }
    protected void showAlertDialog(String title, String message, DialogInterface.OnDismissListener onDismissListener) {
        // The dialog is built through its generated builder and tied to this fragment with
        // setTargetFragment; the dismiss listener is null when the shorter overload is used.
        AlertDialogFragment dialogFragment = AlertDialogFragment_.builder().title(title).message(message).build();
        dialogFragment.setOnDismissListener(onDismissListener);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DIALOG);
    }

    /**
     * MessageDialogを表示
     * @param title タイトル
     * @param message メッセージ
     */
    protected void showMessageDialog(String title, String message) {
        showMessageDialog(title, message, null);
    }
    protected void showMessageDialog(String title, String message, DialogInterface.OnDismissListener onDismissListener) {
        MessageDialogFragment dialogFragment = MessageDialogFragment_.builder().title(title).message(message).build();
        dialogFragment.setOnDismissListener(onDismissListener);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DIALOG);
    }

    /**
     * 処理中ダイアログを表示
     */
    public void showProgressDialog() {
        showProgressDialog(dialog_doing);
    }

    /**
     * 処理中ダイアログを表示
     * @param message ダイアログメッセージ
     */
    public void showProgressDialog(String message) {
        // Tagged "progress" so that dismissProgressDialog() can look this dialog up by tag.
        ProgressDialogFragment dialogFragment = ProgressDialogFragment_.builder().message(message).build();
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), FRAGMENT_TAG_PROGRESS);
    }

    /**
     * 処理中ダイアログを非表示
     */
    @UiThread
    public void dismissProgressDialog() {
        // Returns without unlocking when the fragment has no fragment manager, as when it is not
        // attached.
        final FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        final DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(FRAGMENT_TAG_PROGRESS);
        if (dialog != null && dialog.getShowsDialog()) {
            // Calls onDismiss on the found dialog directly rather than dismiss(); the
            // getShowsDialog check skips a fragment with that tag that is not acting as a dialog.
            dialog.onDismiss(dialog.getDialog());
        }
        // Every path past the manager check reopens the tap lock, even when no progress dialog was
        // found, so success and error handlers can end the busy state with this one call.
        unlock();
    }

    /**
     * ConfirmDialogを表示
     * @param title タイトル
     * @param message メッセージ
     * @param cancelable 枠外タッチキャンセル可否
     */
    protected void showConfirmDialog(String title, String message, boolean cancelable) {
        // cancelable only sets whether a touch outside closes the dialog; button presses come back
        // to this fragment's onClick(), which does nothing unless a subclass overrides it.
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment_.builder().title(title).message(message).canceledOnTouchOutside(cancelable).build();
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.setOnClickButtonListener(this);
        dialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DIALOG);
    }

    /**
     * ConfirmDialogを表示
     * @param title タイトル
     * @param message メッセージ
     */
    protected void showConfirmDialog(String title, String message) {
        showConfirmDialog(title, message, true);
    }

    protected void showConfirmDialog(String title, String message, DialogInterface.OnClickListener listener) {
        // Unlike the boolean overload, this sends button presses to the given listener instead of
        // this fragment and leaves the outside-touch flag at the builder's default.
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment_.builder().title(title).message(message).build();
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.setOnClickButtonListener(listener);
        dialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DIALOG);
    }

    /**
     * ListItemを表示するダイアログを表示
     * @param title タイトル
     * @param list リスト
     * @param listener ListItemClickリスナ
     */
    protected void showListDialog(String title, String[] list, InputListDialogFragment.OnDialogItemClickListener listener) {
        InputListDialogFragment dialogFragment = InputListDialogFragment_.builder().title(title).list(list).build();
        dialogFragment.setOnDialogItemClickListener(listener);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DIALOG);
    }

    /**
     * ListItemを表示するダイアログを表示
     * @param title タイトル
     * @param list リスト
     * @param listener ListItemClickリスナ
     */
    protected void showListDialog(String title, List<InputListDialogFragment.AllDialogItem.DialogItem> list, InputListDialogFragment.OnDialogItemClickListener listener) {
        // Wraps the items in AllDialogItem so that the dialog gets typed items instead of plain
        // strings.
        InputListDialogFragment dialogFragment = InputListDialogFragment_.builder().title(title)
                                                                            .listItems(new InputListDialogFragment.AllDialogItem(list))
                                                                            .build();
        dialogFragment.setOnDialogItemClickListener(listener);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DIALOG);
    }

    /**
     * 子Fragment画面からErrorを通知
     */
    protected void error() {
        if (getActivity() instanceof FragmentErrorCallbacks) {
            ((FragmentErrorCallbacks) getActivity()).onError(this);
        }
    }

    /**
     * 子Fragment画面からServerErrorを通知
     */
    protected void onServerError(String errorMessage) {
        // Closes the progress dialog, which also reopens the lock, before handing the message to
        // the host; the host decides how to show it.
        dismissProgressDialog();
        if (getActivity() instanceof FragmentErrorCallbacks) {
            ((FragmentErrorCallbacks) getActivity()).onServerError(this, errorMessage);
        }
    }

    /**
     * 子Fragment画面からNetworkErrorを通知
     */
    protected void onNetworkError() {
        dismissProgressDialog();
        if (getActivity() instanceof FragmentErrorCallbacks) {
            ((FragmentErrorCallbacks) getActivity()).onNetworkError(this);
        }
    }

    /**
     * サーバーエラーダイアログ
     */
    protected void showServerErrorDialog(String errorMessage) {
        // A null message falls back to the standard server error text; closing the alert then runs
        // dismissProgressDialog(), which also reopens the tap lock.
        showAlertDialog(dialog_err_title_server_connect, StringUtils.defaultString(errorMessage, dialog_err_msg_server_connect), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * ネットワークエラーダイアログ
     */
    protected void showNetworkErrorDialog() {
        showAlertDialog(dialog_err_title_network, dialog_err_msg_network, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Subfragmentへ移動
     * @param f 
     */
    protected void goSubFragment(Fragment f) {
        // The target lets the sub-screen reach this fragment again; ExchangeFragment.onAttach, for
        // example, picks its listener from it.
        f.setTargetFragment(this, 0);
        FragmentManager m = getFragmentManager();
        FragmentTransaction t = m.beginTransaction();
        // This fragment is looked up by its own tag and hidden rather than removed, so its views
        // and state survive. The hide and the add are recorded under the back stack name "sub" so
        // that backMainFragment() can undo both.
        t.hide(getFragmentManager().findFragmentByTag(getTag()));
        t.addToBackStack("sub");
        t.add(R.id.container, f);
        t.commit();
    }

    /*
     * サブFragmentから戻った際の処理
     */
    protected void backMainFragment() {
        FragmentManager fm = getFragmentManager();
        // Pops back to and including the newest "sub" entry, which undoes the add and shows the
        // hidden parent again.
        fm.popBackStack("sub", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * GooglePlayを表示
     */
    protected void showGooglePlay() {
        // Any failure to open the store page, such as no app handling market links, is ignored.
        try {
            Uri uri = Uri.parse("market://details?id=" + MyApplication.getInstance().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            
        }
    }

    /**
     * Uri表示
     * @param url
     */
    protected void startActionView(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            // When the link cannot be opened, the lock is reopened here; on success it stays
            // closed until onResume() runs after the user returns.
            unlock();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Stops any location lookup so that it does not keep running while the screen is not in
        // front.
        stopLocate();
    }
    
    /**
     * 位置情報を取得 (Callbackメソッド仕様)
     * @param callback
     */
    protected void getLocation(FusedLocationService.FusedLocationListener callback) {
        // The running service is stopped before a new one replaces it, so stopLocate() reaches
        // every one that was started.
        stopLocate();
        mFusedLocationService = new FusedLocationService();
        mFusedLocationService.getLocation(callback);
    }
    
    /**
     * 位置情報の取得を終了
     */
    protected void stopLocate() {
        // Stops only the service held in the field; the field is null before getLocation() is
        // first called.
        if (mFusedLocationService != null) {
            mFusedLocationService.stop();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus forces the soft keyboard open for that view, and losing focus hides it
        // using the view's window token.
        final InputMethodManager inputMethodManager = (InputMethodManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        } else {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    
    protected void hideSoftInputFromWindow(IBinder windowToken) {
        final InputMethodManager inputMethodManager = (InputMethodManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }
    
    protected boolean isFragmentHidden() {
        // True if the framework reports the fragment hidden, or if onCreate() restored a hidden
        // flag that onHiddenChanged(false) has not yet cleared.
        return isHidden() || mIsManualHidden;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again: the hidden state restored in onCreate() no longer holds.
        if (!hidden) {
            mIsManualHidden = false;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the flag written by onSaveInstanceState() and hides the fragment again
            // through a transaction, so a screen that was hidden beneath a sub-screen stays hidden
            // after it is re-created.
            mIsManualHidden = savedInstanceState.getBoolean("isHidden", false);
            if (mIsManualHidden) {
                getFragmentManager().beginTransaction().hide(this).commit();
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the framework's hidden state under the same key that onCreate() reads.
        outState.putBoolean("isHidden", isHidden());
    }
}
