/*
 * Logs the device in using the stored app id and device details, and on success saves the returned
 * session id and base URL to preferences. The saved session id is what ApiBase's interceptor
 * attaches as a cookie, so later calls carry the session only after this succeeds. The app id is
 * read with an empty-string default, so it normally follows AuthGetAppIdApi; with no app id
 * stored, an empty value is still sent.
 */
package jp.cydetro.api;

import android.os.Build;

import jp.melrovio.commons.utility.InfoUtil;
import jp.melrovio.commons.utility.JsonUtil;
import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.MyApplication;
import jp.cydetro.result.RegularResponse;
import jp.cydetro.utility.PrefUtil;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class AuthLoginApi extends ApiBase<RegularResponse> {

    public AuthLoginApi(OnFinished listener) {
        super(listener);
    }

    @Override
    public void exec() throws NetworkConnectException {
        super.exec();

        // Device details are read at call time; Param merges manufacturer and model into one
        // device field.
        Param param = new Param(
                PrefUtil.get(PrefUtil.KeyStr.app_id, ""),
                Build.VERSION.RELEASE,
                android.os.Build.MANUFACTURER,
                android.os.Build.MODEL,
                InfoUtil.getAppVersion(MyApplication.getInstance()));
        getClient().create(IAuthLoginApi.class).exec(JsonUtil.serialize(param)).enqueue(new Callback<RegularResponse>() {
            @Override
            public void onResponse(Call<RegularResponse> call, Response<RegularResponse> response) {
                if (!(response.isSuccessful() && response.body() != null)) {
                    onError(null);
                    return;
                }
                RegularResponse result = response.body();
                if (result.code == RES_CODE_OK) {
                    String sessionId = null, baseUrl = null;
                    // If data is absent the first get throws and both stay null; if only base_url
                    // is missing, sessionId is set but baseUrl stays null.
                    try {
                        sessionId = result.data.get("session_id");
                        baseUrl = result.data.get("base_url");
                    } catch (Exception e) {
                        // ignore
                    }
                    // Both values are required: with either empty nothing is written, so any
                    // earlier session id stays in preferences, and the listener gets
                    // onError(null).
                    if (!StringUtils.isEmpty(sessionId) && !StringUtils.isEmpty(baseUrl)) {
                        PrefUtil.put(PrefUtil.KeyStr.session_id, sessionId);
                        PrefUtil.put(PrefUtil.KeyStr.base_url, baseUrl);
                        onSuccess();
                    } else {
                        onError(null);
                    }
                } else {
                    onError(result.message);
                }
            }

            @Override
            public void onFailure(Call<RegularResponse> call, Throwable e) {
                LogUtil.save(LogUtil.Level.WRN, e.getMessage());
                onError(null);
            }
        });
    }

    private interface IAuthLoginApi {
        @FormUrlEncoded
        @POST("/auth/login/")
        Call<RegularResponse> exec(
                @Field("data") String data);
    }

    private class Param {
        /**
         * Field names become the JSON keys serialized into the data form field.
         */
        String app_id;
        String os_version;
        String device;
        String app_version;
        public Param(String app_id, String os_version, String manufacturer, String model, String app_version) {
            this.app_id = app_id;
            this.os_version = os_version;
            // For example, manufacturer "M" and model "X1" give device "M,X1".
            this.device = String.format("%s,%s", manufacturer, model);
            this.app_version = app_version;
        }
    }


}
