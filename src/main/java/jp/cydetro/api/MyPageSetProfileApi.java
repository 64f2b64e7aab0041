/*
 * Uploads an edited profile for the logged-in member: the Profile given to the constructor is
 * serialized to JSON, sent as the single "data" form field, and the reply is mapped to the
 * OnFinished callback. Unlike the other calls here, a 200-coded reply with a false success flag
 * reports the data block's own error text rather than the top-level message.
 */
package jp.cydetro.api;

import jp.melrovio.commons.utility.JsonUtil;
import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.result.Profile;
import jp.cydetro.result.SuccessResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * ユーザープロフィール
 */
@SuppressWarnings("NullableProblems")
public class MyPageSetProfileApi extends RequiredLoginApi<SuccessResponse>
{
	Profile mParam;

	private MyPageSetProfileApi(OnFinished onFinished)
	{
		super(onFinished);
	}

	public MyPageSetProfileApi(OnFinished onFinished, Profile profile)
	{
		this(onFinished);

		// The profile is kept by reference and serialized only when exec runs, so changes made to
		// it before then are what get sent, and a login retry serializes it again.
		mParam = profile;
	}

	// api class
	private interface IMyPageSetProfileApi
	{
		@POST("/mypage/set_profile/")
		@FormUrlEncoded
		Call<SuccessResponse> exec(@Field("data") String data);
	}

	@Override
	public void exec() throws NetworkConnectException
	{
		super.exec();

		Call<SuccessResponse> caller = getClient().create(IMyPageSetProfileApi.class).exec(JsonUtil.serialize(mParam));
		caller.enqueue(new Callback<SuccessResponse>()
		{
			@Override
			public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response)
			{
				// ヘッダーが正常でない場合
				if(!response.isSuccessful() || response.body() == null)
				{
					onError(null);
					return;
				}

				// body 取得
				SuccessResponse body = response.body();

				// 未ログイン状態の場合
				if(!body.isLogin())
				{
					// ログイン処理
					login();
					return;
				}

				// ステータスコード 200
				if(body.code == RES_CODE_OK)
				{
					// 処理結果の確認
					if(body.data.success)
					{
						// 正常終了
						onSuccess();
					}
					else
					{
						// ステータスコードは正常だが、処理結果が「エラー」
						onError(body.data.error);
					}
				}
				else
				{
					// サーバ側・クライアント側いずれかのエラー発生（message）
					onError(body.message);
				}
			}

			@Override
			public void onFailure(Call<SuccessResponse> call, Throwable t)
			{
				LogUtil.save(LogUtil.Level.WRN, t.getMessage());
				onError(null);
			}
		});
	}
}
