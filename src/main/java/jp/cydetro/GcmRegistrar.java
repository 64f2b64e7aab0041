/*
 * Makes sure the device's GCM registration ID exists and has reached the server, then reports the
 * outcome to one listener. getInstance hands out one shared object and stores the context in a
 * static field that register and its helpers use, so it must be called first. register checks Play
 * services, then reads the stored ID, which is dropped when the app version differs. With no ID it
 * registers on a background thread, sends the ID to the server and stores it; with one it resends
 * only while the server flag in preferences is unset, and otherwise reports success at once.
 */
package jp.cydetro;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import jp.melrovio.commons.utility.InfoUtil;
import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.api.ApiBase;
import jp.cydetro.api.MemberRegistDeviceTokenApi;
import jp.cydetro.api.NetworkConnectException;
import jp.cydetro.utility.PrefUtil;

/**
 * GCM登録を行う
 *
 */
public class GcmRegistrar {

    GoogleCloudMessaging gcm = null;
    AtomicInteger msgId = new AtomicInteger();
    static Context mContext = null;
    private OnGcmRegistrarListener mListener = null;

    /**
     * 唯一のインスタンスを取得
     *
     * @param context コンテキスト
     * @return インスタンス
     */
    public static GcmRegistrar getInstance(Context context) {
        // Each call overwrites the static context, while the returned instance stays the same.
        mContext = context;

        return mInstance;
    }

    /**
     * Created when the class is first loaded; every getInstance call returns this one object.
     */
    private static GcmRegistrar mInstance = new GcmRegistrar();

    /**
     * 成功
     *
     */
    private void success() {
        if (mListener != null) {
            mListener.onSuccess();
        }
    }

    /**
     * 失敗
     *
     */
    private void error() {
        if (mListener != null) {
            mListener.onError();
        }
    }

    /**
     * 登録する
     *
     */
    public void register(OnGcmRegistrarListener listener) {
        // Replaced on every call; because the object is shared, a second register before the first
        // finishes redirects the first call's outcome.
        mListener = listener;

        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(mContext);
            String regid = getRegistrationId();

            // An empty ID means none is stored or it was stored under another app version, so a
            // fresh registration is needed.
            if (regid.isEmpty()) {
                registerInBackground();
            }
            else {
                // APIがエラーを出力することもあるので補足
                if (!PrefUtil.get(PrefUtil.KeyBool.is_regist_device_token, false)) {
                    // The send's callback notifies the listener, once.
                    sendRegistrationIdToBackend(regid);
                } else {
                    // 常に成功にする
                    success();
                }
            }
        }
        else {
            LogUtil.save(LogUtil.Level.INF, "No valid Google Play Services APK found.");
            error();
        }
    }

    /**
     * Google Play Servicesが存在するかチェックする
     *
     * @return Google Play Servicesが存在するかどうか
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * デバイスごとの登録IDを取得する
     *
     * @return 登録ID
     */
    private String getRegistrationId() {
        String registrationId = PrefUtil.get(PrefUtil.KeyStr.property_reg_id, "");
        if (registrationId.isEmpty()) {
            LogUtil.save(LogUtil.Level.INF, "Registration not found.");
            return "";
        }

        // Integer.MIN_VALUE as the default makes a missing version count as changed. For example,
        // an ID stored at version 12 and read by version 13 returns "" and forces re-registration.
        if (PrefUtil.get(PrefUtil.KeyInt.property_app_version, Integer.MIN_VALUE) != InfoUtil.getAppVersionCode(mContext)) {
            LogUtil.save(LogUtil.Level.INF, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * 非同期で登録する
     *
     */
    private void registerInBackground() {
        // doInBackground returns false only on an IOException. Success is reported by the server
        // call's onSuccess, not here, so onPostExecute reports only failures.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mContext);
                    }

                    // This is a blocking network call, which is why it runs in doInBackground.
                    String regid = gcm.register(MyConst.SENDER_ID);

                    // Persist the regID - no need to register again.
                    sendRegistrationIdToBackend(regid);
                    // Stored after the send is started, whatever its outcome; the
                    // is_regist_device_token flag, not the stored ID, decides whether a later
                    // register call resends.
                    storeRegistrationId(regid);

                } catch (IOException ex) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                LogUtil.save(LogUtil.Level.INF, "registerInBackground result -> " + result);
                if (!result) {
                    error();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * サーバに登録IDを送信する
     *
     * @param regid   登録ID
     */
    private void sendRegistrationIdToBackend(String regid) {
        try {
            // onSuccess sets the preference flag before notifying, so later register calls with
            // the same ID skip the server and succeed at once.
            new MemberRegistDeviceTokenApi(new ApiBase.OnFinished() {
                @Override
                public void onSuccess() {
                    // 成功時
                    LogUtil.save(LogUtil.Level.INF, "MemberRegistDeviceTokenApi -> success");

                    // 登録完了のフラグ
                    PrefUtil.put(PrefUtil.KeyBool.is_regist_device_token, true);

                    // 常に成功にする
                    success();
                }

                @Override
                public void onError(String errMsg) {
                    // 失敗時
                    LogUtil.save(LogUtil.Level.INF, "MemberRegistDeviceTokenApi -> error:" + errMsg);
                    error();
                }
            }, regid).exec();
        } catch (NetworkConnectException e) {
            // 失敗時
            LogUtil.save(LogUtil.Level.INF, "MemberRegistDeviceTokenApi -> error:NetworkError");
            // NetworkConnectException from the constructor or exec is reported to the listener
            // like a server error.
            error();
        }
    }

    /**
     * 登録IDを記録する
     *
     * @param regid 登録ID
     */
    private void storeRegistrationId(String regid) {
        // The current version code is saved with the ID so getRegistrationId can detect an app
        // update.
        int appVersion = InfoUtil.getAppVersionCode(mContext);
        PrefUtil.put(PrefUtil.KeyStr.property_reg_id, regid);
        PrefUtil.put(PrefUtil.KeyInt.property_app_version, appVersion);
    }

    public interface OnGcmRegistrarListener {
        void onSuccess();
        void onError();
    }
}
