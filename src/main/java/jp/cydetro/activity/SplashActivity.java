/*
 * Holds the splash screen until three events have each counted a shared latch down: the splash
 * delay, the permission request, and the app-ID fetch followed by login and push registration.
 * start() launches all three plus a background waiter, which opens TopActivity once the latch
 * reaches zero unless error() has cleared mIsSuccess. An error shows a dialog whose dismissal
 * reveals the retry button, and the button drops the latch so start() runs everything again.
 */
package jp.cydetro.activity;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import java.util.concurrent.CountDownLatch;

import jp.cydetro.GcmRegistrar;
import jp.cydetro.MyApplication;
import jp.cydetro.R;
import jp.cydetro.api.ApiBase;
import jp.cydetro.api.AuthGetAppIdApi;
import jp.cydetro.api.AuthLoginApi;
import jp.cydetro.api.NetworkConnectException;
import jp.cydetro.fragment.dialog.AlertDialogFragment;
import jp.cydetro.fragment.dialog.AlertDialogFragment_;
import jp.cydetro.utility.PermissionUtil;
import jp.cydetro.utility.PrefUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.IntegerRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.commons.lang3.StringUtils;

/**
 * スプラッシュ
 */
@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    @ViewById Button mBtnReconnect;    //再試行ボタン:VISIBLEGONE

    /**
     * Title and fallback text of the error dialog; the fallback is used whenever error() receives
     * a null message.
     */
    @StringRes String dialog_err_title_get_app_id;
    @StringRes String dialog_err_msg_get_app_id;
    /**
     * Splash delay in milliseconds, passed straight to Thread.sleep.
     */
    @IntegerRes int splash_time;
    /**
     * Total attempts at fetching the app ID. With a value of 3, the first and second failures
     * retry and the third goes to error().
     */
    @IntegerRes int get_app_id_retry_times;
    @IntegerRes int get_app_id_retry_interval_time;

    /**
     * Holds three counts: the splash delay, permission handling, and login finishing or error().
     * Null means no sequence is running, which lets start() ignore repeated resumes and lets
     * restart() force a new run.
     */
    private CountDownLatch mLatch = null;
    private int mRetry = 0;
    /**
     * Cleared by error() and read by the waiter after the latch opens; only true lets the top
     * screen open.
     */
    private boolean mIsSuccess = true;


    // ***************************************************
    // Activity Lifecycle
    // ***************************************************
    @Override
    protected void onResume() {
        super.onResume();
        start();
    }


    // ***************************************************
    // private
    // ***************************************************
    /**
     * スレッドを起動する
     */
    private void start() {
        // 未起動の場合のみ起動する
        if (null == mLatch) {
            // カウントダウン生成
            mLatch = new CountDownLatch(3);

            // Reset here because a retry reuses the same instance after an earlier error set them.
            mIsSuccess = true;
            mRetry = 0;

            // スプラッシュ時間
            startSplash();

            // パーミッション
            if (!PermissionUtil.requestAllPermission(this)) {
                // A false result means no request is pending, so the permission count is taken
                // here; otherwise the framework callback takes it later.
                onRequestPermissionsResult();
            }

            // アプリID取得＆ログイン
            getAppId();

            latchAwait();
        }
    }

    // ***************************************************
    // override
    // ***************************************************
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // パーミッションリクエスト結果待ち
        this.onRequestPermissionsResult();
    }

    /**
     * カウント１減らす
     */
    private void onRequestPermissionsResult() {
        mLatch.countDown();
    }

    /**
     * 再試行
     */
    private void restart() {
        // Clearing the latch is what lets start() pass its null guard and run the full sequence
        // again.
        mLatch = null;
        start();
    }


    // ***************************************************
    // private imp background
    // ***************************************************
    /**
     * スプラッシュ表示
     */
    @Background
    void startSplash() {
        // The latch of the start that began this splash: a retry during the sleep makes a new one.
        final CountDownLatch latch = mLatch;
        try {
            Thread.sleep(splash_time);
        } catch (InterruptedException e) {
            // do nothing
        }
        latch.countDown();
    }

    /**
     * アプリID取得
     */
    @Background
    void getAppId() {
        // Only a null stored app ID triggers the fetch; any stored value goes straight to login.
        if (null == PrefUtil.get(PrefUtil.KeyStr.app_id, null)) {
            try {
                new AuthGetAppIdApi(new ApiBase.OnFinished() {
                    @Override
                    public void onSuccess() {
                        login();
                    }

                    @Override
                    public void onError(String message) {
                        mRetry++;
                        // mRetry counts the failures of this start; start() clears it. After
                        // get_app_id_retry_times failures in total, the error path runs.
                        if (mRetry < get_app_id_retry_times) {
                            // Schedules another attempt after the retry interval rather than
                            // calling getAppId directly.
                            retryGetAppId();
                        } else {
                            error();
                        }
                    }
                }).exec();
            } catch (NetworkConnectException e) {
                // A connection failure skips the retry count and goes straight to the error
                // dialog.
                error();
            }
        } else {
            login();
        }
    }

    /**
     * アプリID取得リトライ
     */
    @Background
    void retryGetAppId() {
        try {
            Thread.sleep(get_app_id_retry_interval_time);
        } catch (InterruptedException e) {
            // do nothing
        }
        getAppId();
    }

    /**
     * ログイン
     */
    @Background
    void login() {
        try {
            // Login failures are not retried; they go straight to the error dialog, with the
            // server message when there is one.
            new AuthLoginApi(new ApiBase.OnFinished() {

                @Override
                public void onSuccess() {
                    GcmRegistrar gcmRegistrar = GcmRegistrar.getInstance(MyApplication.getInstance().getApplicationContext());
                    // Both outcomes take the latch's login slot, so a failed push registration
                    // still lets the app reach the top screen.
                    gcmRegistrar.register(new GcmRegistrar.OnGcmRegistrarListener() {
                        @Override
                        public void onSuccess() {
                            mLatch.countDown();
                        }

                        @Override
                        public void onError() {
                            mLatch.countDown();
                        }
                    });
                }

                @Override
                public void onError(String message) {
                    error(message);
                }
            }).exec();
        } catch (NetworkConnectException e) {
            error();
        }
    }

    /**
     * カウント待ち
     */
    @Background
    void latchAwait() {
        final CountDownLatch latch = mLatch;
        try {
            // Blocks until splash, permissions and login or error have each counted down.
            latch.await();
        } catch (InterruptedException e) {
            // do nothing
        }
        // The waiter of a start that a retry has replaced only ends.
        if (mIsSuccess && latch == mLatch) {
            goToTopActivity();
        }
    }


    // ***************************************************
    // private imp uithread
    // ***************************************************
    /**
     * TopActivityへ遷移
     */
    @UiThread
    void goToTopActivity() {
        TopActivity_.intent(this).start();
        SplashActivity.this.finish();
    }


    // ***************************************************
    //  UiEvent
    // ***************************************************
    /**
     * 再試行ボタン
     */
    @Click
    void mBtnReconnect() {
        mBtnReconnect.setVisibility(View.GONE);
        restart();
    }


    // ***************************************************
    // private for error
    // ***************************************************
    void error() {
        error(null);
    }

    /**
     * エラー処理
     */
    @UiThread
    void error(String message) {
        // Cleared before the countdown below, because that count may be the last one and the
        // waiter checks this flag right after waking.
        mIsSuccess = false;
        // Takes the slot that login would have taken, so the waiter wakes and ends instead of
        // blocking.
        mLatch.countDown();

        // ダイアログ表示
        AlertDialogFragment fragment = AlertDialogFragment_.builder()
                .title(dialog_err_title_get_app_id)
                .message(StringUtils.defaultString(message, dialog_err_msg_get_app_id)).build();
        // The retry button appears only after the dialog is dismissed.
        fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBtnReconnect.setVisibility(View.VISIBLE);
            }
        });
        fragment.show(getSupportFragmentManager(), "dialog");
    }
}
