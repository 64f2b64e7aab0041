package jp.cydetro.api;

/**
 * ネットワーク接続エラーの Exception
 */
public class NetworkConnectException extends Exception
{
	// Serialize ID
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * @param msg エラーメッセージ
	 */
	public NetworkConnectException(String msg)
	{
		// Thrown by exec() when the request cannot be started.
		super(msg);
	}
}
