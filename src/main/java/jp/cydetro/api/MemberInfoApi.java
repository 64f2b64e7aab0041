/*
 * Loads the member's information and exposes it through getMemberInfo, plus two shortcuts for the
 * current point balance and the certified flag. The request has no parameters. On an OK code the
 * data replaces the stored MemberInfo, and success is reported only when that data is non-null. A
 * logged-out response calls login() instead of the listener.
 */
package jp.cydetro.api;

import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.result.MemberInfo;
import jp.cydetro.result.MemberInfoResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;

public class MemberInfoApi extends RequiredLoginApi<MemberInfoResponse> {

    /**
     * Starts as an empty MemberInfo so the getters have an object to read before a response; an OK
     * response with null data sets it to null.
     */
    MemberInfo mMemberInfo = new MemberInfo();

    public MemberInfoApi(OnFinished listener) {
        super(listener);
    }

    @Override
    public void exec() throws NetworkConnectException {
        super.exec();

        getClient().create(IMemberInfoApi.class).exec().enqueue(new Callback<MemberInfoResponse>() {
            @Override
            public void onResponse(Call<MemberInfoResponse> call, Response<MemberInfoResponse> response) {
                if (!(response.isSuccessful() && response.body() != null)) {
                    onError(null);
                    return;
                }

                MemberInfoResponse result = response.body();
                if (!result.isLogin()) {
                    login();
                    return;
                }

                if (result.code == RES_CODE_OK) {
                    try {
                        mMemberInfo = result.data;
                    } catch (Exception e) {
                        // ignore
                    }
                    // Null data leads to onError with the server message even though the code was
                    // OK.
                    if (mMemberInfo != null) {
                        onSuccess();
                    } else {
                        onError(result.message);
                    }
                } else {
                    onError(result.message);
                }
            }

            @Override
            public void onFailure(Call<MemberInfoResponse> call, Throwable e) {
                LogUtil.save(LogUtil.Level.WRN, e.getMessage());
                onError(null);
            }
        });
    }

    public MemberInfo getMemberInfo() {
        return mMemberInfo;
    }

    /**
     * Reads the stored MemberInfo, so before success it returns the initial instance's value.
     */
    public int getCurrentPoint() {
        return mMemberInfo.current_point;
    }

    public boolean isCertified() {
        return mMemberInfo.certified_flag;
    }

    private interface IMemberInfoApi {
        @POST("/member/info/")
        Call<MemberInfoResponse> exec();
    }

}
