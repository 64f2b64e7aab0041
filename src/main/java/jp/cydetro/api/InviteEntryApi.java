/*
 * Sends an invite code together with a from value and keeps the InviteEntry the server returns.
 * The public constructor builds the Param serialized into the data form field, and the result is
 * read through getInviteEntry after onSuccess. A logged-out response triggers login() and skips
 * the listener; any other non-OK code passes the server message to onError.
 */
package jp.cydetro.api;

import jp.melrovio.commons.utility.JsonUtil;
import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.result.InviteEntry;
import jp.cydetro.result.InviteEntryResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class InviteEntryApi extends RequiredLoginApi<InviteEntryResponse> {

    Param mParam;
    /**
     * Holds an empty InviteEntry until a successful response replaces it.
     */
    InviteEntry mInviteEntry = new InviteEntry();

    private InviteEntryApi(OnFinished listener) {
        super(listener);
    }

    public InviteEntryApi(OnFinished listener, String invite_code, String from){
        this(listener);
        mParam = new Param(invite_code, from);
    }

    @Override
    public void exec() throws NetworkConnectException {
        super.exec();

        getClient().create(IInviteEntryApi.class).exec(JsonUtil.serialize(mParam)).enqueue(new Callback<InviteEntryResponse>() {
            @Override
            public void onResponse(Call<InviteEntryResponse> call, Response<InviteEntryResponse> response) {
                if (!(response.isSuccessful() && response.body() != null)) {
                    onError(null);
                    return;
                }

                InviteEntryResponse result = response.body();
                if (!result.isLogin()) {
                    login();
                    return;
                }

                if (result.code == RES_CODE_OK) {
                    // Data is taken as is, with no null check, so an OK response without data
                    // makes getInviteEntry return null after success.
                    mInviteEntry = result.data;
                    onSuccess();
                } else {
                    onError(result.message);
                }
            }

            @Override
            public void onFailure(Call<InviteEntryResponse> call, Throwable e) {
                LogUtil.save(LogUtil.Level.WRN, e.getMessage());
                onError(null);
            }
        });
    }

    /**
     * Before the callback has run, this returns the initial empty instance.
     */
    public InviteEntry getInviteEntry() {
        return mInviteEntry;
    }

    private interface IInviteEntryApi {
        @FormUrlEncoded
        @POST("/invite/entry/")
        Call<InviteEntryResponse> exec(
                @Field("data") String data);
    }

    private class Param {
        /**
         * Field names are the JSON keys sent inside the data form field.
         */
        String invite_code;
        String from;
        public Param(String invite_code, String from) {
            this.invite_code = invite_code;
            this.from = from;
        }
    }

    private static final String ERROR_MSG = "読み取り対象外のQRコードです。サポメン紹介もしくは店舗のQRコードを読み取ってください。";

}
