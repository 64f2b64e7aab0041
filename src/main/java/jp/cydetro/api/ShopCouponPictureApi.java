/*
 * Uploads a coupon photo for the logged-in member as a multipart POST and keeps the URLs the
 * server returns. The constructor fixes the coupon id, open flag, coordinates and file path. Exec
 * then builds a text/plain "data" part holding the JSON of Param and a "file" part from the path,
 * and maps the reply onto the OnFinished callback. After success, getUrl and getPicUrl return the
 * two URLs.
 */
package jp.cydetro.api;

import java.io.File;

import jp.melrovio.commons.utility.JsonUtil;
import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.result.RegularResponse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * クーポン画像登録
 */
public class ShopCouponPictureApi extends RequiredLoginApi<RegularResponse>
{
	/**
	 * リクエスト
	 */
	private class Param
	{
		int coupon_id;					// クーポンID
		int open_flag;					// 公開フラグ
		double lat;						// 緯度
		double lng;						// 経度

		public Param(int couponId, int openFlag, double lat, double lng)
		{
			this.coupon_id = couponId;
			this.open_flag = openFlag;

			this.lat = lat;
			this.lng = lng;
		}
	}

	String mUrl = new String();			// URL
	String mPicUrl;					// 写真のURL
	Param mParam;					// リクエストパラメータ
	String mFilePath;				// ファイルパス


	public ShopCouponPictureApi(OnFinished onFinished, int id, boolean isOpen, String path, double lat, double lng)
	{
		super(onFinished);

		// The server receives the open flag as an integer: true becomes 1, false becomes 0.
		mParam = new Param(id, isOpen? 1: 0, lat, lng);
		mFilePath = path;
	}

	// api class
	private interface IShopCouponPictureApi
	{
		@Multipart
		@SuppressWarnings("SameParameterValue")
		@POST("/shop/coupon_picture/")
		Call<RegularResponse> exec(
				@Part("data") RequestBody data,
				@Part MultipartBody.Part file);
	}

	@Override
	public void exec() throws NetworkConnectException
	{
		super.exec();

		// ファイル処理
		RequestBody data = RequestBody.create(MediaType.parse("text/plain"), JsonUtil.serialize(mParam));
		File file = new File(mFilePath);
		// OkHttp reads the file while writing the request, so the path must still point to a
		// readable file at that time, and again if a login retry reruns exec.
		RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
		MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), reqFile);

		Call<RegularResponse> caller = getClient().create(IShopCouponPictureApi.class).exec(data, filePart);
		caller.enqueue(new Callback<RegularResponse>() {
			@Override
			public void onResponse(Call<RegularResponse> call, Response<RegularResponse> response)
			{
				// ヘッダーが正常でない場合
				if(!response.isSuccessful() || response.body() == null)
				{
					onError(null);
					return;
				}

				// body 取得
				RegularResponse body = response.body();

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
					// URLの取得
					try
					{
						// If reading either key throws, any URL not yet read keeps its earlier
						// value and onSuccess still fires.
						mUrl = body.data.get("url");
						mPicUrl = body.data.get("pic_url");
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
			public void onFailure(Call<RegularResponse> call, Throwable t)
			{
				LogUtil.save(LogUtil.Level.WRN, t.getMessage());
				onError(null);
			}
		});
	}

	/**
	 * An empty string before any reply sets it, whereas getPicUrl returns null in that state.
	 */
	public String getUrl()
	{
		return mUrl;
	}

	public String getPicUrl()
	{
		return mPicUrl;
	}
}
