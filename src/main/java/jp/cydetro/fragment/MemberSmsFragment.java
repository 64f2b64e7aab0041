/*
 * Asks for a phone number, sends it with MemberSmsApi and, on success, closes the progress dialog
 * and notifies the listener resolved in onAttach. mBtnSend takes the screen lock, rejects empty
 * input with an alert and runs the request. Server errors and network failures are each shown in
 * an error dialog.
 */
package jp.cydetro.fragment;

import android.app.Activity;
import android.widget.EditText;

import jp.cydetro.R;
import jp.cydetro.api.ApiBase;
import jp.cydetro.api.MemberSmsApi;
import jp.cydetro.api.NetworkConnectException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.commons.lang3.StringUtils;

/**
 * 会員SMS送信画面
 *
 */
@EFragment(R.layout.fragment_member_sms)
public class MemberSmsFragment extends BaseFragmentAbstract
{
	/**
	 * 会員SMS送信完了リスナー
	 */
	public interface OnMemberSmsListener
	{
		/**
		 * 会員SMS送信完了
		 */
		void onSmsFinished();
	}

	/**
	 * 会員SMS送信完了リスナー
	 */
	protected OnMemberSmsListener mListener;

	/**
	 * リソース：タイトル
	 */
	@StringRes
	String member_sms_title;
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
	 * 電話番号
	 */
	@ViewById
	EditText mEditPhone;

	/**
	 * 会員SMS送信API
	 */
	private MemberSmsApi mMemberSmsApi;

	/**
	 * 画面初期化。 <br/>
	 */
	@AfterViews
	void calledAfterViews()
	{
		// 入力項目のフォーカス変更リスナー設定
		mEditPhone.setOnFocusChangeListener(this);

		// 電話番号入力項目にカーソルを当てる
		mEditPhone.requestFocus();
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
			// A send is already under way, so the press is ignored.
			return;
		}

		/*
		 * 必須チェック：入力値
		 */
		String phone = mEditPhone.getText().toString();
		// Null and empty input count as missing; spaces alone pass.
		if (StringUtils.isEmpty(phone))
		{
			showAlertDialog(dialog_err_title_required, String.format(dialog_err_msg_required, "電話番号"));
			// Nothing was sent, so the lock is released to allow another attempt.
			unlock();
			return;
		}

		/*
		 * SMS送信処理
		 */
		// ダイアログ
		showProgressDialog();
		// SMS送信
		try
		{
			mMemberSmsApi = new MemberSmsApi(new ApiBase.OnFinished()
			{
				@Override
				public void onSuccess()
				{
					// ダイアログ
					dismissProgressDialog();
					// 会員SMS送信完了リスナー
					if (mListener != null)
					{
						// No completion dialog is shown on this screen: the listener is notified
						// as soon as the request succeeds.
						mListener.onSmsFinished();
					}
				}

				@Override
				public void onError(String message)
				{
					// サーバーエラー表示
					showServerErrorDialog(message);
				}
			}, phone);
			mMemberSmsApi.exec();
		} catch (NetworkConnectException e)
		{
			// ネットワークエラー表示
			showNetworkErrorDialog();
		}
	}

	@Override
	public void onPause()
	{
		// The keyboard is hidden with the phone field's window token before the fragment pauses.
		hideSoftInputFromWindow(mEditPhone.getWindowToken());
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// A target fragment implementing the listener wins over the activity; with neither,
		// mListener is null and success goes unreported.
		if (getTargetFragment() != null && getTargetFragment() instanceof OnMemberSmsListener)
		{
			mListener = (OnMemberSmsListener) getTargetFragment();
		}
		else if (getActivity() instanceof OnMemberSmsListener)
		{
			mListener = (OnMemberSmsListener) getActivity();
		}
		else
		{
			mListener = null;
		}
	}

	@Override
	public String getTitle()
	{
		return member_sms_title;
	}
}
