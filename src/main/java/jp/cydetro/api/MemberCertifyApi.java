/*
 * Submits a PIN to certify the member and reports whether the server accepted it. The PIN goes in
 * a Param serialized into the data form field. Acceptance needs both an OK code and a true success
 * flag in the data. A rejected PIN reports the server message, or ERROR_MSG when that message is
 * null, and a logged-out response calls login() with no listener callback.
 */
package jp.cydetro.api;

import jp.melrovio.commons.utility.JsonUtil;
import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.result.ShopCoupon;
import jp.cydetro.result.SuccessResponse;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class MemberCertifyApi extends RequiredLoginApi<SuccessResponse> {

    Param mParam;
    ShopCoupon mShopCoupon = new ShopCoupon();


    private MemberCertifyApi(OnFinished listener) {
        super(listener);
    }

    public MemberCertifyApi(OnFinished listener, String pin) {
        this(listener);
        mParam = new Param(pin);
    }

    @Override
    public void exec() throws NetworkConnectException {
        super.exec();

        getClient().create(IMemberCertifyApi.class).exec(JsonUtil.serialize(mParam)).enqueue(new Callback<SuccessResponse>() {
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
                        // defaultString swaps in ERROR_MSG only for a null message; an empty
                        // message is passed through as is.
                        onError(StringUtils.defaultString(result.message, ERROR_MSG));
                    }
                } else {
                    // Unlike the rejected-PIN branch, a null message reaches the listener as null
                    // here.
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

    private interface IMemberCertifyApi {
        @FormUrlEncoded
        @POST("/member/certify/")
        Call<SuccessResponse> exec(
                @Field("data") String data);
    }

    private class Param {
        String pin;
        public Param(String pin) {
            this.pin = pin;
        }
    }

    /**
     * Fallback text for a rejected PIN when the server sends no message.
     */
    private static final String ERROR_MSG = "PINコードに誤りがあります。確認して、もう一度入力してください。";

}
