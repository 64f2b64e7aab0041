/*
 * Fetches the logged-in member's profile with an empty POST and keeps it for getProfile once the
 * OnFinished callback reports success. Replies that say the member is not logged in go through
 * RequiredLoginApi.login, which may rerun exec once after authenticating.
 */
package jp.cydetro.api;

import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.result.Profile;
import jp.cydetro.result.ProfileResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;

/**
 * ユーザープロフィール
 */
@SuppressWarnings("NullableProblems")
public class MyPageGetProfileApi extends RequiredLoginApi<ProfileResponse>
{
	Profile mProfile = new Profile();		// マイページ用プロフィール

	public MyPageGetProfileApi(OnFinished onFinished)
	{
		super(onFinished);
	}

	// api class
	private interface IMyPageGetProfileApi
	{
		@POST("/mypage/get_profile/")
		Call<ProfileResponse> exec();
	}

	@Override
	public void exec() throws NetworkConnectException
	{
		super.exec();

		Call<ProfileResponse> caller = getClient().create(IMyPageGetProfileApi.class).exec();
		caller.enqueue(new Callback<ProfileResponse>()
		{
			@Override
			public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response)
			{
				// ヘッダーが正常でない場合
				if(!response.isSuccessful() || response.body() == null)
				{
					onError(null);
					return;
				}

				// body 取得
				ProfileResponse body = response.body();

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
					// データの取得
					try
					{
						// A null data block keeps the previous profile, an empty Profile at first,
						// and still counts as success, so within this class mProfile is never set
						// to null.
						if(body.data != null)
							mProfile = body.data;
					}
					catch (Exception e)
					{
					}
					// 取得完了
					onSuccess();
				}
				else
				{
					// エラー発生（message）
					onError(body.message);
				}
			}

			@Override
			public void onFailure(Call<ProfileResponse> call, Throwable t)
			{
				LogUtil.save(LogUtil.Level.WRN, t.getMessage());
				onError(null);
			}
		});
	}

	/**
	 * Holds server data only after onSuccess has fired; before that it is the empty default.
	 */
	public Profile getProfile()
	{
		return mProfile;
	}
}
