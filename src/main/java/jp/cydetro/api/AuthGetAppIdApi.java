/*
 * Asks the server for an app id and, when one comes back, stores it in preferences before
 * reporting success. The request posts the serialized Param as a single form field named data. The
 * response is accepted only when the HTTP call succeeded, a body was parsed, its code equals
 * RES_CODE_OK and an app_id entry is non-empty. Other paths report onError, passing the server
 * message only for a non-OK code.
 */
package jp.cydetro.api;

import jp.melrovio.commons.utility.JsonUtil;
import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.result.RegularResponse;
import jp.cydetro.utility.PrefUtil;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class AuthGetAppIdApi extends ApiBase<RegularResponse> {

    public AuthGetAppIdApi(OnFinished listener) {
        super(listener);
    }

    @Override
    public void exec() throws NetworkConnectException {
        super.exec();
        Param param = new Param();
        getClient().create(IAuthGetAppIdApi.class).exec(JsonUtil.serialize(param)).enqueue(new Callback<RegularResponse>() {
            @Override
            public void onResponse(Call<RegularResponse> call, Response<RegularResponse> response) {
                if (!(response.isSuccessful() && response.body() != null)) {
                    onError(null);
                    return;
                }
                RegularResponse result = response.body();
                if (result.code == RES_CODE_OK) {
                    String appId = null;
                    // A missing data map throws here and leaves appId null, which falls through to
                    // onError(null).
                    try {
                        appId = result.data.get("app_id");
                    } catch (Exception e) {
                        // ignore
                    }
                    if (!StringUtils.isEmpty(appId)) {
                        // Saved before onSuccess so the listener can rely on it; AuthLoginApi
                        // reads this same key and sends it as app_id.
                        PrefUtil.put(PrefUtil.KeyStr.app_id, result.data.get("app_id"));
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

    public interface IAuthGetAppIdApi {
        @FormUrlEncoded
        @POST("/auth/get_app_id/")
        Call<RegularResponse> exec(
                @Field("data") String data);
    }

    private class Param {
        /**
         * The only field, serialized into the data form field under the key os.
         */
        int os = 2;
    }
}
