package jp.cydetro.activity.listener;

import android.support.v4.app.Fragment;

/**
 * Fragmentのライフサイクルを親Activityへ通知するコールバック
 * <p>
 * BaseFragmentAbstract calls these on its activity when the activity implements this interface.
 */
public interface FragmentLifecycleCallbacks {

    /**
     * Fragmentが再開された（onResume）
     *
     * @param fragment 対象Fragment
     */
    void onFragmentResumed(Fragment fragment);

    /**
     * Fragmentが破棄された（onDetach）
     *
     * @param fragment 対象Fragment
     */
    void onFragmentDestroyed(Fragment fragment);
}
