/*
 * Asks for a PIN code, sends it with MemberCertifyApi and, once the completion dialog is
 * dismissed, notifies the listener resolved in onAttach. mBtnSend takes the screen lock, rejects
 * empty input with an alert, then shows a progress dialog and runs the request. Server errors and
 * network failures are each shown in their own error dialog.
 */
package jp.cydetro.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import jp.cydetro.R;
import jp.cydetro.api.ApiBase;
import jp.cydetro.api.MemberCertifyApi;
import jp.cydetro.api.NetworkConnectException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.commons.lang3.StringUtils;

/**
 * 会員認証画面
 *
 */
@EFragment(R.layout.fragment_member_certify)
public class MemberCertifyFragment extends BaseFragmentAbstract
{
	/**
	 * 会員認証完了リスナー
	 */
	public interface OnMemberCertifyListener
	{
		/**
		 * 会員認証完了
		 */
		void onCertifyFinished();
	}

	/**
	 * 会員認証完了リスナー
	 */
	protected OnMemberCertifyListener mListener;

	/**
	 * リソース：タイトル
	 */
	@StringRes
	String member_certify_title;
	/**
	 * リソース：必須入力エラー・タイトル
	 */
	@StringRes
	String dialog_err_title_required;
	/**
	 * リソース：必須入力エラー・メッセージ
	 */
	@StringRes
	String dialog_err_msg_required;
	/**
	 * リソース：会員認証完了・ダイアログタイトル
	 */
	@StringRes
	String dialog_title_member_certify;
	/**
	 * リソース：会員認証完了・ダイアログメッセージ
	 */
	@StringRes
	String dialog_msg_member_certify;
	/**
	 * PINコード
	 */
	@ViewById
	EditText mEditPin;

	/**
	 * 会員認証API
	 */
	private MemberCertifyApi mMemberCertifyApi;

	/**
	 * 画面初期化。 <br/>
	 */
	@AfterViews
	void calledAfterViews()
	{
		// 入力項目のフォーカス変更リスナー設定
		mEditPin.setOnFocusChangeListener(this);

		// PINコード入力項目にカーソルを当てる
		mEditPin.requestFocus();
	}

	/**
	 * 送信ボタン押下
	 */
	@Click
	void mBtnSend()
	{
		/*
		 * 排他チェック＆ロック
		 */
		if (!lock())
		{
			// A send is already in progress, so this press is ignored.
			return;
		}

		/*
		 * 必須チェック：入力値
		 */
		String pin = mEditPin.getText().toString();
		// StringUtils.isEmpty treats both null and an empty string as missing; whitespace-only
		// input passes the check.
		if (StringUtils.isEmpty(pin))
		{
			showAlertDialog(dialog_err_title_required, String.format(dialog_err_msg_required, "PINコード"));
			// No request is sent on this path, so the lock is released here to let the user press
			// send again.
			unlock();
			return;
		}

		/*
		 * 会員認証処理
		 */
		// ダイアログ
		showProgressDialog();
		// 会員認証
		try
		{
			// The callback decides the outcome once the request finishes, while a
			// NetworkConnectException thrown by construction or exec is caught below.
			mMemberCertifyApi = new MemberCertifyApi(new ApiBase.OnFinished()
			{
				@Override
				public void onSuccess()
				{
					// ダイアログ
					dismissProgressDialog();
					// 完了ダイアログ表示
					showMessageDialog(dialog_title_member_certify, dialog_msg_member_certify,
							new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									// 会員認証完了リスナー
									if (mListener != null)
									{
										// The listener runs only after the user dismisses the
										// completion dialog, not at the moment the request
										// succeeds.
										mListener.onCertifyFinished();
									}
								}
							});
				}

				@Override
				public void onError(String message)
				{
					// サーバーエラー表示
					showServerErrorDialog(message);
				}
			}, pin);
			mMemberCertifyApi.exec();
		} catch (NetworkConnectException e)
		{
			// ネットワークエラー表示
			showNetworkErrorDialog();
		}
	}

	@Override
	public void onPause()
	{
		// The keyboard is hidden with the PIN field's window token before the fragment pauses.
		hideSoftInputFromWindow(mEditPin.getWindowToken());
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// A target fragment implementing the listener takes precedence over the host activity; if
		// neither implements it, mListener is reset to null and completion goes unreported.
		if (getTargetFragment() != null && getTargetFragment() instanceof OnMemberCertifyListener)
		{
			mListener = (OnMemberCertifyListener) getTargetFragment();
		}
		else if (getActivity() instanceof OnMemberCertifyListener)
		{
			mListener = (OnMemberCertifyListener) getActivity();
		}
		else
		{
			mListener = null;
		}
	}

	@Override
	public String getTitle()
	{
		return member_certify_title;
	}
}
