/*
 * Shared base for subsystem activities. Once the views exist it installs a custom action-bar view,
 * routes that view's back and top buttons, and calls the subclass hook calledAfterViews only once.
 * The dialog helpers all show their fragments under one tag. Fragment error callbacks either set
 * mErrored or show an alert whose dismissal acts as a Back press. Back with an empty fragment back
 * stack can end the activity through finishApp, which returns RESULT_FINISH_APP and asks first
 * only when isDoing reports work in progress.
 */
package jp.cydetro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import jp.cydetro.MyApplication;
import jp.cydetro.R;
import jp.cydetro.activity.listener.FragmentErrorCallbacks;
import jp.cydetro.activity.listener.FragmentLifecycleCallbacks;
import jp.cydetro.fragment.dialog.AlertDialogFragment;
import jp.cydetro.fragment.dialog.AlertDialogFragment_;
import jp.cydetro.fragment.dialog.ConfirmDialogFragment;
import jp.cydetro.fragment.dialog.ConfirmDialogFragment_;
import jp.cydetro.fragment.dialog.MessageDialogFragment;
import jp.cydetro.fragment.dialog.MessageDialogFragment_;
import jp.cydetro.view.ActionBarCustomView;
import jp.cydetro.view.ActionBarCustomView_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.res.StringRes;
import org.apache.commons.lang3.StringUtils;

/**
 * サブシステムのActivityのベースクラス
 */
@EActivity
public abstract class SubSystemActivityAbstract extends BaseActivity  implements FragmentLifecycleCallbacks, FragmentErrorCallbacks, ActionBarCustomView.OnMenuClickListener {
    /**
     * Result code set whenever finishApp ends the activity, so the launching activity can tell an
     * app exit from an ordinary return.
     */
    public static final int RESULT_FINISH_APP = 256;
    /**
     * Request code used when sub screens are opened for a result.
     */
    public static final int SUB_REQUEST = 1;
    public static final int QR_REQUEST = 2;

    /**
     * Protected so subclasses can test it; onError(Fragment) and error() set it to true.
     */
    protected boolean mErrored = false;            //エラーが発生したか？のフラグ
    /**
     * Every dialog helper shows its dialog under this one tag.
     */
    private static final String FRAGMENT_TAG_DIALOG = "dialog";

    /**
     * Strings for the exit confirmation, the server-error alert and the network alert, injected
     * from resources.
     */
    @StringRes String dialog_title_finish_app;
    @StringRes String dialog_msg_finish_app;
    @StringRes String dialog_err_title_server_connect;
    @StringRes String dialog_err_msg_server_connect;
    @StringRes String dialog_err_title_network;
    @StringRes String dialog_err_msg_network;

    /**
     * Saved with the instance state, so calledAfterViews does not run a second time after
     * recreation.
     */
    @InstanceState boolean mIsCalledAfterViews = false;


    // ***************************************************
    // Activity Lifecyle
    // ***************************************************
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    // ***************************************************
    // Protected ActionBar
    // ***************************************************
    /**
     * AfterViewsが1度だけ実行されるように
     */
    @AfterViews
    protected void calledSubSystemAfterViews() {
        // The action bar is set up on every pass, including after recreation, while the subclass
        // hook runs only the first time.
        this.initActionBar();
        if(!mIsCalledAfterViews){
            mIsCalledAfterViews = true;
            calledAfterViews();
        }
    }

    /**
     * ActionBarの設定
     */
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();                                                 //ActionBarを取得
        // Without an action bar nothing is installed, and the later title and menu helpers have no
        // custom view to reach.
        if (actionBar != null) {
            // Only the custom view is shown, with no default title or home icon.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);                                  // 表示オプション:カスタムオプション
            ActionBarCustomView view = ActionBarCustomView_.build(this);                                 // カスタムViewを生成
            actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));       // カスタムViewを設定する
            ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);                        // カスタムViewの親Viewに余白をなくす
            // Taps on Back and Top come back to onMenuClick(View) below.
            view.setOnMenuClickListener(this);                                                   // メニュークリックイベントを登録
        }
    }

    /**
     * タイトルを設定する
     *
     * @param title タイトル
     */
    public void setActionBarTitle(String title) {
        // Requires initActionBar to have installed the custom view; the title is set on that view
        // directly.
        ActionBarCustomView view = (ActionBarCustomView) getSupportActionBar().getCustomView();
        view.setTitle(title);
    }


    // ***************************************************
    // Protected dialog
    // ***************************************************
    /**
     * アラートダイアログを表示する <br/>
     *
     * @param title   タイトル
     * @param message メッセージ
     */
    protected void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, null);
    }

    /**
     * アラートダイアログを表示する <br/>
     *
     * @param title
     * @param message
     * @param listener
     */
    protected void showAlertDialog(String title, String message, DialogInterface.OnDismissListener listener) {
        // Builds a new dialog on each call; the given listener runs when that dialog is dismissed.
        AlertDialogFragment fragment = AlertDialogFragment_
                .builder()
                .title(title)
                .message(message)
                .build();
        fragment.setOnDismissListener(listener);
        fragment.show(getSupportFragmentManager(), FRAGMENT_TAG_DIALOG);
    }

    /**
     * メッセージダイアログを表示する
     *
     * @param title   タイトル
     * @param message メッセージ
     */
    protected void showMessageDialog(String title, String message) {
        showMessageDialog(title, message, null);
    }

    /**
     * メッセージダイアログを表示する
     *
     * @param title
     * @param message
     * @param listener ダイアログのdismissリスナー
     */
    protected void showMessageDialog(String title, String message, DialogInterface.OnDismissListener listener) {
        // Works like the alert helper but uses MessageDialogFragment; the two-argument form passes
        // a null listener.
        MessageDialogFragment fragment = MessageDialogFragment_
                .builder()
                .title(title)
                .message(message)
                .build();
        fragment.setOnDismissListener(listener);
        fragment.show(getSupportFragmentManager(), FRAGMENT_TAG_DIALOG);
    }

    /**
     * 確認ダイアログ
     *
     * @param title
     * @param message
     * @param listener
     */
    protected void showConfirmDialog(String title, String message, DialogInterface.OnClickListener listener) {
        // Defaults to a dialog that closes when the user touches outside it.
        showConfirmDialog(title, message, true, listener);
    }

    protected void showConfirmDialog(String title, String message, boolean canceledOnTouchOutside, DialogInterface.OnClickListener listener) {
        // canceledOnTouchOutside is passed into the dialog, and the listener receives button
        // clicks together with the button's which value.
        ConfirmDialogFragment fragment = ConfirmDialogFragment_
                .builder()
                .title(title)
                .message(message)
                .canceledOnTouchOutside(canceledOnTouchOutside)
                .build();
        fragment.setOnClickButtonListener(listener);
        fragment.show(getSupportFragmentManager(), FRAGMENT_TAG_DIALOG);
    }

    /**
     * アプリ終了時の確認
     */
    protected void showConfirmFinish(final OnConfirmFinishListener listener) {
        // Uses the fixed exit title and message.
        showConfirmDialog(dialog_title_finish_app, dialog_msg_finish_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button triggers onOk; any other button, or a null listener,
                // does nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (null != listener) {
                        listener.onOk();
                    }
                }
            }
        });
    }


    // ***************************************************
    // Override BackKey
    // ***************************************************
    @Override
    public void onBackPressed() {
        // Goes through finishApp only when confirmation is wanted and no fragment remains on the
        // back stack; otherwise the platform pops a fragment or closes the activity.
        if (isConfirmFinish() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finishApp();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * アプリを終了する
     */
    public void finishApp() {
        // With confirmation, setting the result and finishing wait for the positive button;
        // without it, the activity ends at once with RESULT_FINISH_APP.
        if (isConfirmFinish()) {
            showConfirmFinish(new OnConfirmFinishListener() {
                @Override
                public void onOk() {
                    setResult(RESULT_FINISH_APP);
                    finish();
                }
            });
        } else {
            setResult(RESULT_FINISH_APP);
            finish();
        }
    }

    /**
     * 終了確認を表示するか
     *
     * @return
     */
    private boolean isConfirmFinish() {
        // Confirmation is tied to isDoing: with the default of false, Back always takes the
        // platform path and finishApp never asks.
        return isDoing();
    }

    /**
     * 何らかの処理を実行中であるかを返す<br></br>
     *
     * @return 実行中の場合 -> true
     *         実行されいない場合 -> false
     */
    protected boolean isDoing() {
        // Overridable; the base reports no work in progress.
        return false;
    }


    // ***************************************************
    // Override FragmentLifecycleCallbacks
    // ***************************************************
    @Override
    public void onFragmentResumed(Fragment fragment) {
    }


    @Override
    public void onFragmentDestroyed(Fragment fragment) {
    }


    // ***************************************************
    // protected error status
    // ***************************************************
    /**
     * エラー状態に遷移
     */
    @Override
    public void onError(Fragment fragment) {
        // Fragments report failures here; nothing in this class clears the flag again.
        mErrored = true;
    }

    /**
     * エラー状態に遷移
     */
    protected void error() {
        // Lets the activity itself enter the error state without a fragment.
        mErrored = true;
    }


    // ***************************************************
    // Protected show error dialog
    // ***************************************************
    /**
     * Fragmentで発生したサーバーエラー
     * @param fragment 対象Fragment
     * @param message サーバーから返されたエラーメッセージ
     */
    @Override
    public void onServerError(Fragment fragment ,String message) {
        // Shows the same dialog as showServerErrorDialog, which calls onBackPressed when closed.
        showServerErrorDialog(message);
    }

    /**
     * サーバーエラーダイアログの表示
     * @param message エラーメッセージ：サーバーから返された or 独自定義
     */
    protected void showServerErrorDialog(String message) {
        // A null message falls back to the default server-error text, and closing the alert calls
        // onBackPressed.
        showAlertDialog(dialog_err_title_server_connect, StringUtils.defaultString(message, dialog_err_msg_server_connect), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });
    }

    /**
     * ネットワーク切断ダイアログの表示
     */
    @Override
    public void onNetworkError(Fragment fragment) {
        // Always shows the fixed network text; like the server alert, closing it acts as a Back
        // press.
        showAlertDialog(dialog_err_title_network, dialog_err_msg_network, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });
    }


    // ***************************************************
    // Protected dialog interface
    // ***************************************************
    /**
     * アプリ終了時の確認インターフェース
     */
    protected interface  OnConfirmFinishListener{
        /**
         * Called only after the user confirms the exit.
         */
        void onOk();
    }


    // ***************************************************
    // Protected ActionBar
    // ***************************************************
    /**
     * メニューボタンに「戻る」ボタンを表示する
     */
    protected void setMenuBack(){
        ActionBarCustomView view = (ActionBarCustomView) getSupportActionBar().getCustomView();
        // Depends on the custom view from initActionBar, as do the other menu helpers below.
        view.setBackVisibility(Boolean.TRUE);
    }

    /**
     * メニューボタンに「TOP」ボタンを表示する
     */
    protected void setMenuTop(){
        ActionBarCustomView view = (ActionBarCustomView) getSupportActionBar().getCustomView();
        // Shows the Top button, whose tap goes to goTopActivity.
        view.setTopVisibility(Boolean.TRUE);
    }


    /**
     * メニューを全て非表示にする
     */
    protected void clearMenu(){
        ActionBarCustomView view = (ActionBarCustomView) getSupportActionBar().getCustomView();
        // Hides every menu button on the custom view.
        view.clearMenu();
    }


    // ***************************************************
    // Override ActionBarCustomView.OnMenuClickListener
    // ***************************************************
    /**
     * メニュークリック
     */
    @Override
    public void onMenuClick(View v) {
        // Only the Back and Top buttons are handled; any other view id is ignored.
        switch (v.getId()){
            case R.id.mButtonBack:
                onBackPressed();
                break;

            case R.id.mButtonTop:
                goTopActivity();
                break;
        }
    }

    /**
     * TopActivityに遷移する。
     */
    protected void goTopActivity() {
        // CLEAR_TOP with SINGLE_TOP brings an existing TopActivity forward, closes the activities
        // above it and hands it the intent instead of creating a new instance.
        TopActivity_
                .intent(SubSystemActivityAbstract.this)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP)                //復元
                .start();
    }


    // ***************************************************
    // Protected Implements for Subclass
    // ***************************************************
    /**
     * Activity実行後にAndroidAnnotationsのAfterViewsアノテーションが付されたメソッド実行後にコールされる
     */
    protected abstract void calledAfterViews();


    // ***************************************************
    // Public google play
    // ***************************************************
    /**
     * google playを起動する
     */
    public void showGooglePlay(){
        try {
            // The store link is built from this app's own package name.
            Uri uri = Uri.parse("market://details?id=" + MyApplication.getInstance().getPackageName());
            Intent iIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(iIntent);
        } catch (Exception e) {
            // 起動できない場合は何もしない
        }
    }
}
