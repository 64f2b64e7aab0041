/*
 * Registers a device token with the server for the logged-in member. The token is wrapped in a
 * Param serialized into the data form field and posted. The call is accepted when the code is OK
 * and the data's success flag is true. A false flag reports the data's own error text, a non-OK
 * code reports the top-level message, a logged-out response calls login() without notifying the
 * listener, and nothing from the response is kept.
 */
package jp.cydetro.api;

import jp.melrovio.commons.utility.JsonUtil;
import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.result.SuccessResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class MemberRegistDeviceTokenApi extends RequiredLoginApi<SuccessResponse> {

    Param mParam;

    private MemberRegistDeviceTokenApi(OnFinished listener) {
        super(listener);
    }

    public MemberRegistDeviceTokenApi(OnFinished listener, String device_token) {
        this(listener);
        mParam = new Param(device_token);
    }

    @Override
    public void exec() throws NetworkConnectException {
        super.exec();

        getClient().create(IMemberRegistDeviceTokenApi.class).exec(JsonUtil.serialize(mParam)).enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                if (!(response.isSuccessful() && response.body() != null)) {
                    onError(null);
                    return;
                }

                SuccessResponse result = response.body();
                if (!result.isLogin()) {
                    login();
                    return;
                }

                if (result.code == RES_CODE_OK) {
                    if (result.data.success) {
                        onSuccess();
                    } else {
                        // The error text comes from data here, rather than from result.message as
                        // in the other branches.
                        onError(result.data.error);
                    }
                } else {
                    onError(result.message);
                }
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable e) {
                LogUtil.save(LogUtil.Level.WRN, e.getMessage());
                onError(null);
            }
        });
    }

    private interface IMemberRegistDeviceTokenApi {
        @FormUrlEncoded
        @POST("/member/regist_device_token/")

        Call<SuccessResponse> exec(
                @Field("data") String data);
    }

    private class Param {
        /**
         * Key under which the token is sent in the JSON of the data field.
         */
        String device_token;
        public Param(String device_token) {
            this.device_token = device_token;
        }
    }

}
