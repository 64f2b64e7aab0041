/*
 * Sends a phone number to the member SMS endpoint for a logged-in member and reports the outcome
 * through the OnFinished callback. The constructor wraps the number in Param, and exec serializes
 * it to JSON in a single "data" form field and enqueues the POST. The callback then sorts the
 * reply into success, error, or a one-time login retry handled by RequiredLoginApi.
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

/**
 * SMS登録認証
 */
@SuppressWarnings("NullableProblems")
public class MemberSmsApi extends RequiredLoginApi<SuccessResponse>
{
	// エラーメッセージ
	private static final String ERROR_MSG = "メール送信に失敗しました。時間をおいて、もう一度試してください。";

	/**
	 * リクエスト
	 */
	private class Param
	{
		String phone;								// 携帯番号

		Param(String phone)
		{
			this.phone = phone;
		}
	}

	ShopCoupon mShopCoupon = new ShopCoupon();		// 商品クーポン情報

	/**
	 * Kept private so every instance is built with a phone number and mParam is set before exec
	 * serializes it.
	 */
	private MemberSmsApi(OnFinished onFinished)
	{
		super(onFinished);
	}

	Param mParam;

	public MemberSmsApi(OnFinished onFinished, String phone)
	{
		this(onFinished);

		// パラメータの組み立て
		mParam = new Param(phone);
	}

	// api class
	private interface IMemberSmsApi
	{
		@SuppressWarnings("SameParameterValue")
		@POST("/member/sms/")
		@FormUrlEncoded
		Call<SuccessResponse> exec(
				@Field("data") String data
		);
	}

	@Override
	public void exec() throws NetworkConnectException
	{
		super.exec();

		Call<SuccessResponse> caller = getClient().create(IMemberSmsApi.class).exec(JsonUtil.serialize(mParam));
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
					// Returning here leaves the result to login(), which either reruns exec after
					// authentication or reports an error.
					return;
				}

				// ステータスコード 200
				if(body.code == RES_CODE_OK)
				{
					if(body.data.success)
					{
						// 成功
						onSuccess();
					}
					else
					{
						// A 200-coded reply whose success flag is false reports the server
						// message, or ERROR_MSG when that message is null.
						onError(StringUtils.defaultString(body.message, ERROR_MSG));
					}
				}
				else
				{
					// エラー発生（message）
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
