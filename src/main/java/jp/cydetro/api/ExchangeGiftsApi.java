/*
 * Fetches the list of exchangeable gifts and keeps it for getExchangeGifts. The endpoint takes no
 * parameters, and the response is parsed straight into ExchangeGiftsResponse, whose data is the
 * list. When the body says the session is not logged in, login() is called instead of either
 * listener callback.
 */
package jp.cydetro.api;

import java.util.ArrayList;

import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.result.ExchangeGift;
import jp.cydetro.result.ExchangeGiftsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;

public class ExchangeGiftsApi extends RequiredLoginApi<ExchangeGiftsResponse> {

    /**
     * Replaced only by a non-null data list; an OK response without data still reports success and
     * leaves this empty list.
     */
    ArrayList<ExchangeGift> mExchangeGifts = new ArrayList<>();

    public ExchangeGiftsApi(OnFinished listener) {
        super(listener);
    }

    @Override
    public void exec() throws NetworkConnectException {
        super.exec();

        getClient().create(IExchangeGiftsApi.class).exec().enqueue(new Callback<ExchangeGiftsResponse>() {
            @Override
            public void onResponse(Call<ExchangeGiftsResponse> call, Response<ExchangeGiftsResponse> response) {
                if (!(response.isSuccessful() && response.body() != null)) {
                    onError(null);
                    return;
                }

                ExchangeGiftsResponse result = response.body();
                if (!result.isLogin()) {
                    login();
                    return;
                }

                if (result.code == RES_CODE_OK) {
                    try {
                        if (result.data != null) mExchangeGifts = result.data;
                    } catch (Exception e) {
                        // ignore
                    }
                    onSuccess();
                } else {
                    onError(result.message);
                }
            }

            @Override
            public void onFailure(Call<ExchangeGiftsResponse> call, Throwable e) {
                LogUtil.save(LogUtil.Level.WRN, e.getMessage());
                onError(null);
            }
        });
    }

    /**
     * Returns the same list object the response carried, so changes the caller makes are seen
     * through this object too.
     */
    public ArrayList<ExchangeGift> getExchangeGifts() {
        return mExchangeGifts;
    }

    private interface IExchangeGiftsApi {
        @POST("/exchange/gifts/")
        Call<ExchangeGiftsResponse> exec();
    }

}
