package jp.cydetro.activity.listener;

import android.support.v4.app.Fragment;

/**
 * Fragmentで発生したエラーを親Activityへ通知するコールバック
 * <p>
 * BaseFragmentAbstract calls these on its activity when the activity implements this interface.
 * The fragment may be null when an activity reports an error of its own.
 */
public interface FragmentErrorCallbacks {

    /**
     * エラー状態への遷移
     *
     * @param fragment 対象Fragment
     */
    void onError(Fragment fragment);

    /**
     * サーバーエラー
     *
     * @param fragment 対象Fragment
     * @param message  サーバーから返されたエラーメッセージ（nullの場合あり）
     */
    void onServerError(Fragment fragment, String message);

    /**
     * ネットワークエラー
     *
     * @param fragment 対象Fragment
     */
    void onNetworkError(Fragment fragment);
}
