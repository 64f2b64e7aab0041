/*
 * Gives server calls one automatic recovery from a logged-out reply: login authenticates through
 * AuthLoginApi and, on success, reruns the subclass's exec.
 */
package jp.cydetro.api;

import jp.cydetro.result.MyResponse;

/**
 * 未ログイン時の事前認証が必要な API
 */
public abstract class RequiredLoginApi<T extends MyResponse> extends ApiBase<T>
{
	/**
	 * Cleared on the first login attempt and never reset, so each instance retries at most once; a
	 * second logged-out reply ends in onError(null).
	 */
	private boolean mIsFirst = true;

	/**
	 * コンストラクタ
	 * @param onFinished コールバック
	 */
	public RequiredLoginApi(OnFinished onFinished)
	{
		super(onFinished);
	}

	/**
	 * ログイン
	 * 以降の処理を行う前にログイン処理を実施する
	 */
	protected void login()
	{
		// ログインの取得は、1度しか再帰させない
		if(!mIsFirst)
		{
			error();
			return;
		}

		mIsFirst = false;

		// ログインを行う
		try
		{
			new AuthLoginApi(new OnFinished() {
				@Override
				public void onSuccess()
				{
					try
					{
						// 本来やりたかった処理
						exec();
					}
					catch (NetworkConnectException e)
					{
						// EXEC でのエラーは本来の処理結果に従う
						error();
					}
				}

				@Override
				public void onError(String message)
				{
					// ログイン失敗はそのまま返す
					error();
				}
			}).exec();
		}
		catch(NetworkConnectException e)
		{
			error();
		}
	}

	private void error()
	{
		onError(null);
	}
}
