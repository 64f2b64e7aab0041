/*
 * Fetches a coupon by id for the logged-in member and exposes it through getShopCoupon after
 * success. The id is wrapped in Param as coupon_id and serialized to JSON in the "data" form
 * field. The reply is sorted into success, error, a one-time login retry, or an
 * internal-server-error case that also clears the stored coupon id.
 */
package jp.cydetro.api;

import jp.melrovio.commons.utility.JsonUtil;
import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.result.ShopCoupon;
import jp.cydetro.result.ShopCouponResponse;
import jp.cydetro.utility.PrefUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * クーポン取得
 */
@SuppressWarnings("NullableProblems")
public class ShopCouponApi extends RequiredLoginApi<ShopCouponResponse>
{
	/**
	 * リクエスト
	 */
	private class Param
	{
		int coupon_id;					// クーポンID

		public Param(int couponId)
		{
			coupon_id = couponId;
		}
	}

	ShopCoupon mShopCoupon = new ShopCoupon();		// 商品クーポン情報

	private ShopCouponApi(OnFinished onFinished)
	{
		super(onFinished);
	}

	Param mParam;

	public ShopCouponApi(OnFinished onFinished, int couponId)
	{
		this(onFinished);

		// パラメータの組み立て
		mParam = new Param(couponId);
	}

	// api class
	private interface IShopCouponApi
	{
		@POST("/shop/coupon/")
		@FormUrlEncoded
		Call<ShopCouponResponse> exec(
				@Field("data") String data
		);
	}

	@Override
	public void exec() throws NetworkConnectException
	{
		super.exec();

		Call<ShopCouponResponse> caller = getClient().create(IShopCouponApi.class).exec(JsonUtil.serialize(mParam));
		caller.enqueue(new Callback<ShopCouponResponse>()
		{
			@Override
			public void onResponse(Call<ShopCouponResponse> call, Response<ShopCouponResponse> response)
			{
				// ヘッダーが正常でない場合
				if(!response.isSuccessful() || response.body() == null)
				{
					onError(null);
					return;
				}

				// body 取得
				ShopCouponResponse body = response.body();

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
					try
					{
						// This replaces the initial empty coupon, so a 200-coded reply with no
						// data leaves mShopCoupon null and is reported below as an error.
						mShopCoupon = body.data;
					}
					catch(Exception e)
					{
					}
					if(mShopCoupon != null)
					{
						// データが存在
						onSuccess();
					}
					else
					{
						// エラー発生
						onError(null);
					}
				}
				else if(body.code == RES_CODE_INTERNAL_SERVER_ERROR)
				{
					// Preferenceデータを削除
					PrefUtil.remove(PrefUtil.KeyInt.coupon_id);

					// エラー発生（message）
					onError(body.message);
				}
				else
				{
					// エラー発生（message）
					onError(body.message);
				}
			}

			@Override
			public void onFailure(Call<ShopCouponResponse> call, Throwable t)
			{
				// Transport failures such as no connection are logged as a warning and reported
				// with a null message, the same as a non-success HTTP status.
				LogUtil.save(LogUtil.Level.WRN, t.getMessage());
				onError(null);
			}
		});
	}

	/**
	 * Returns null after a 200 reply without data, and the empty default before any reply arrives.
	 */
	public ShopCoupon getShopCoupon()
	{
		return mShopCoupon;
	}
}
