/*
 * Base for the app's API calls: holds one lazily built Retrofit client shared by every subclass,
 * plus the listener that each call reports back to. Subclasses call exec here first to check
 * connectivity, then build their endpoint interface from getClient, enqueue the request, and route
 * the outcome through onSuccess or onError. The client's interceptor reads the stored session id
 * from preferences on each request, so a session id saved after login is sent on later calls
 * without rebuilding the client.
 */
package jp.cydetro.api;

import android.support.annotation.CallSuper;

import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.MyConst;
import jp.cydetro.result.MyResponse;
import jp.cydetro.utility.NetworkUtil;
import jp.cydetro.utility.PrefUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiBase<T extends MyResponse> {

    /**
     * Subclasses compare these against the code field of the parsed body; HTTP-level failures are
     * already filtered out by isSuccessful before that check.
     */
    public static final int RES_CODE_OK = 200;
    public static final int RES_CODE_SESSION_ERROR = 403;
    public static final int RES_CODE_INTERNAL_SERVER_ERROR = 500;

    final static String URL_BASE = MyConst.URL_API_BASE;

    /**
     * Shared by all subclasses whatever their T; stays null until the first getClient call builds
     * it.
     */
    private static Retrofit mRetrofit = null;

    static Retrofit getClient() {
        if (mRetrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            // attach the stored session id as a cookie to every request
            builder.interceptors().add(chain -> {
                Request.Builder b = chain.request().newBuilder();

                // Read per request rather than when the client is built, so a later login's
                // session id is picked up; with none stored the request goes out without a cookie
                // header.
                String cookie = PrefUtil.get(PrefUtil.KeyStr.session_id, null);
                if (cookie != null) {
                    b.addHeader("cookie", String.format("session_id=%s", cookie));
                }
                return chain.proceed(b.build());
            });

            // Gson parses each response body into the type named by the endpoint's Call.
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(URL_BASE)
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

        }
        return mRetrofit;
    }

    private final OnFinished mListener;

    public ApiBase(OnFinished listener) {
        mListener = listener;
    }

    /**
     * Subclasses call this first: when the device is offline and a listener is set, it throws, and
     * their request is never enqueued.
     */
    @CallSuper
    public void exec() throws NetworkConnectException {
        LogUtil.save(LogUtil.Level.INF, "NetworkUtil.isConnected() " + NetworkUtil.isConnected());
        if (!NetworkUtil.isConnected()) {
            if (mListener != null) throw new NetworkConnectException("ログインに失敗しました。");
        }
    }

    /**
     * Called by subclasses from Retrofit callbacks; with a null listener both notifications do
     * nothing.
     */
    protected void onSuccess() {
        if (mListener != null) mListener.onSuccess();
    }

    protected void onError(String msg) {
        if (mListener != null) mListener.onError(msg);
    }

    public interface OnFinished {
        void onSuccess();

        void onError(String msg);
    }

}
