/*
 * Submits an exchange request for a gift with a price, a quantity and the recipient's profile, and
 * keeps the URL the server returns. The public constructor builds the Param, which flattens the
 * profile fields and the three numbers into one object serialized into the data form field. A
 * logged-out response hands control to login() without notifying the listener. An OK code reports
 * success even when no url is present.
 */
package jp.cydetro.api;

import jp.melrovio.commons.utility.JsonUtil;
import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.result.Profile;
import jp.cydetro.result.RegularResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ExchangeEntryApi extends RequiredLoginApi<RegularResponse> {

    Param mParam;
    /**
     * Starts empty, so getUrl gives "" before a response or when data is missing; if data.get
     * returns null, the field becomes null.
     */
    String mUrl = new String();

    private ExchangeEntryApi(OnFinished listener) {
        super(listener);
    }

    public ExchangeEntryApi(OnFinished listener, int giftId, int price, int number, Profile profile) {
        this(listener);
        mParam = new Param(giftId, price, number, profile);
    }

    @Override
    public void exec() throws NetworkConnectException {
        super.exec();

        getClient().create(IExchangeEntryApi.class).exec(JsonUtil.serialize(mParam)).enqueue(new Callback<RegularResponse>() {
            @Override
            public void onResponse(Call<RegularResponse> call, Response<RegularResponse> response) {
                if (!(response.isSuccessful() && response.body() != null)) {
                    onError(null);
                    return;
                }

                RegularResponse result = response.body();
                // Checked before the code, so a logged-out response never reaches onError.
                if (!result.isLogin()) {
                    login();
                    return;
                }

                if (result.code == RES_CODE_OK) {
                    try {
                        mUrl = result.data.get("url");
                    } catch (Exception e) {
                        // ignore
                    }
                    onSuccess();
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

    /**
     * Meaningful only after onSuccess; the call runs asynchronously, so reading it right after
     * exec gives the initial empty string.
     */
    public String getUrl() { return mUrl; }

    private interface IExchangeEntryApi {
        @FormUrlEncoded
        @POST("/exchange/entry/")
        Call<RegularResponse> exec(
                @Field("data") String data);
    }

    private class Param extends Profile {
        int gift_id;
        int price;
        int number;
        public Param(int gift_id,int price,int number, Profile profile) {
            // Copies the profile's eight fields through the Profile constructor; a null profile
            // throws NullPointerException here, inside the public constructor.
            super(profile.name, profile.kana, profile.zipcode, profile.prefecture, profile.address, profile.building, profile.phone, profile.mailaddress);
            this.gift_id = gift_id;
            this.price = price;
            this.number = number;
        }
    }

}
