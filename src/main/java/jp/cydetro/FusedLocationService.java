/*
 * Fetches one current position through Google Play services' fused location provider and reports
 * it to a single listener. getLocation connects the client; onConnected then asks for
 * balanced-power updates and schedules a 10-second timeout on a one-thread executor. A fix, a null
 * fix, a suspended or failed connection, or the timeout each call stop, which cancels the timeout,
 * removes updates and disconnects, and then notify the listener, so only the first update is used.
 * mListener and mSchedule are shared between these callbacks and the timeout thread.
 */
package jp.cydetro;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.utility.LocationUtil;

public class FusedLocationService
    implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private FusedLocationProviderApi    mFusedLocationProviderApi       = LocationServices.FusedLocationApi;
    /**
     * Built once per instance from the application context, with this object as both connection
     * callback and failure listener, so connect() leads to onConnected or onConnectionFailed here.
     */
    private GoogleApiClient             mGoogleApiClient                = new GoogleApiClient.Builder(MyApplication.getInstance().getApplicationContext())
                                                                            .addApi(LocationServices.API)
                                                                            .addConnectionCallbacks(FusedLocationService.this)
                                                                            .addOnConnectionFailedListener(FusedLocationService.this)
                                                                            .build();
    private FusedLocationListener       mListener                       = null;
    private ScheduledFuture<?>          mSchedule                       = null;

    /**
     * These intervals only shape the request; since the first update stops everything, they matter
     * only until the first fix arrives.
     */
    private static final long           UPDATE_INTERVAL_IN_MILLISECONDS = 8000;
    private static final long           FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 4000;
    private static final long           TIMEOUT                         = 10000;

    public FusedLocationService() {
    }

    /**
     * 現在地を取得する
     *
     * @param listener リスナ
     */
    public void getLocation(FusedLocationListener listener) {
        // Stored before the checks so the disabled-location error reaches this listener; a later
        // call replaces it.
        mListener = listener;

        // When location is off, the client is never connected and no timeout is scheduled, so
        // onError is the only callback.
        if (!LocationUtil.isEnabled() || mGoogleApiClient == null) {
            if (mListener != null) {
                mListener.onError(getErrorMessage(R.string.location_err_disabled));
            }
            return;
        }

        mGoogleApiClient.connect();
    }

    /**
     * 現在地取得を停止する
     * 位置情報取得時または例外発生時は通知しない
     */
    public void stop() {
        // Cancelling the timeout first keeps onTimeout from firing after a result or error has
        // already been reported.
        if (mSchedule != null) {
            mSchedule.cancel(true);
        }
        if (mGoogleApiClient != null) {
            // Updates are registered only in onConnected, so they are removed only from a client
            // that reached the connected state.
            if (mGoogleApiClient.isConnected()) {
                mFusedLocationProviderApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            // Disconnecting also cancels a connection still being made, so no onConnected follows.
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * 位置情報取得サービスに接続された
     *
     * @param bundle
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(Bundle bundle) {
        LogUtil.save(LogUtil.Level.INF, "onConnected -> " + bundle);

        LocationRequest request = LocationRequest.create();
        request.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        request.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Requires the location permission to be granted before getLocation is called.
        mFusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient, request, this);

        // タイムアウトするスレッドを起動
        ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
        // The task runs after 10000 ms on the executor's own thread, so onTimeout reaches the
        // listener off the caller's thread; stop() inside it removes updates and disconnects
        // before the notification.
        mSchedule = timer.schedule(new Runnable() {
            @Override
            public void run() {
                LogUtil.save(LogUtil.Level.INF, "Timeout");

                stop();

                if (mListener != null) {
                    mListener.onTimeout(getErrorMessage(R.string.location_err_timeout));
                }
            }
        }, TIMEOUT, TimeUnit.MILLISECONDS);   // 10秒
        // The timeout still runs after shutdown; the thread then ends once it has run or its
        // time has passed after a cancel.
        timer.shutdown();
    }

    /**
     * 位置情報取得サービスで位置情報が取得された
     *
     * @param location 位置情報
     */
    @Override
    public void onLocationChanged(Location location) {
        // A null fix ends the request like a failure: stop, then onError with the generic message.
        if (location == null) {
            LogUtil.save(LogUtil.Level.INF, "onLocationChanged -> location is null");

            stop();

            if (mListener != null) {
                mListener.onError(getErrorMessage(R.string.location_err_other));
            }
            return;
        }

        LogUtil.save(LogUtil.Level.INF, "onLocationChanged -> " + location.getLatitude() + "/" + location.getLongitude() + "/" + location.getAccuracy());

        // Only latitude and longitude are passed on; accuracy is logged and then dropped.
        stop();

        if (mListener != null) {
            mListener.onLocation(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * 位置情報取得サービスに接続が一時中断された
     *
     * @param i
     */
    @Override
    public void onConnectionSuspended(int i) {
        // A suspension ends the request instead of waiting for a reconnect.
        LogUtil.save(LogUtil.Level.INF, "onConnectionSuspended " + i);

        stop();

        if (mListener != null) {
            mListener.onError(getErrorMessage(R.string.location_err_other));
        }
    }

    /**
     * 位置情報取得サービスに接続できなかった
     *
     * @param connectionResult エラーの原因
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.save(LogUtil.Level.INF, "OnConnectionFailed -> " + connectionResult);

        stop();

        if (mListener != null) {
            mListener.onError(getErrorMessage(R.string.location_err_other));
        }
    }

    /**
     * エラーメッセージを取得
     *
     * @param resId リソースID
     * @return エラーメッセージ
     */
    private static String getErrorMessage(int resId) {
        // Resolves the string resource through the application instance, so no activity context is
        // needed, even on the timeout thread.
        return MyApplication.getInstance().getString(resId);
    }

    /**
     * Callbacks for getLocation; every ending path calls stop before calling one of these.
     */
    public interface FusedLocationListener {
        /**
         * 位置情報を取得できた
         *
         * @param latitude      緯度
         * @param longitude     経度
         */
        void onLocation(double latitude, double longitude);

        /**
         * 位置情報取得に失敗した
         *
         * @param message       エラーメッセージ
         */
        void onError(String message);

        /**
         * 位置情報取得がタイムアウトした
         *
         * @param message       エラーメッセージ
         */
        void onTimeout(String message);
    }
}
