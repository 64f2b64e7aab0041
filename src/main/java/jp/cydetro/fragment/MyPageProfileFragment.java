/*
 * Shows the member's profile in a ProfileView and sends an edited profile back to the server.
 * Loading runs getProfile, then the get API's success callback, then setProfile, which binds the
 * result to the view. Sending checks kana, postal code, phone and mail address in that order and
 * stops at the first failure with an alert. Only when all four pass is the set API called. After a
 * successful save a completion alert is shown, and the listener chosen in onAttach is told once
 * that alert is dismissed.
 */
package jp.cydetro.fragment;

import android.app.Activity;
import android.content.DialogInterface;

import jp.cydetro.R;
import jp.cydetro.api.ApiBase;
import jp.cydetro.api.MyPageGetProfileApi;
import jp.cydetro.api.MyPageSetProfileApi;
import jp.cydetro.api.NetworkConnectException;
import jp.cydetro.result.Profile;
import jp.cydetro.utility.CheckUtil;
import jp.cydetro.view.ProfileView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * プロフィール設定用フラグメント
 *
 * @see jp.cydetro.fragment.MyPageProfileFragment_
 * @see jp.cydetro.view.ProfileView
 */
@EFragment(R.layout.fragment_profile)
public class MyPageProfileFragment extends BaseFragmentAbstract {
    @ViewById
    ProfileView mProfileView;

    /**
     * Receiver of the completion notice. It is set in onAttach and may be null, in which case a
     * successful save only shows the alert.
     */
    protected OnMyPageProfileListener mListener;

    /**
     * プロフィール更新完了を通知するリスナー
     */
    public interface OnMyPageProfileListener {
        void onFinished();
    }

    @StringRes
    String dialog_err_title_input_format;
    /**
     * Format string shared by the postal code, phone and mail checks. mBtnSend fills its
     * placeholder with the label of the field that failed, for example the zipcode label.
     */
    @StringRes
    String dialog_err_msg_input_format;
    @StringRes
    String dialog_title_set_profile;
    @StringRes
    String dialog_msg_set_profile;
    @StringRes
    String dialog_err_title_kana;
    @StringRes
    String dialog_err_msg_kana;

    @StringRes
    String my_page_profile_title;

    /**
     * Kept in a field because setProfile reads the loaded profile back from this same instance
     * after the success callback fires.
     */
    private MyPageGetProfileApi mMyPageGetProfileApi;
    private MyPageSetProfileApi mMyPageSetProfileApi;

    @AfterViews
    void calledAfterViews() {
        getProfile();
    }

    /**
     * The progress dialog is shown before the request, and on success it is dismissed before
     * binding. A NetworkConnectException from building or running the request goes to
     * onNetworkError instead of the callbacks.
     */
    private void getProfile() {
        showProgressDialog();

        try {
            mMyPageGetProfileApi = new MyPageGetProfileApi(new ApiBase.OnFinished() {
                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    setProfile();
                }

                @Override
                public void onError(String error) {
                    onServerError(error);
                }
            });
            mMyPageGetProfileApi.exec();

        } catch (NetworkConnectException e) {
            onNetworkError();
        }

    }

    private void setProfile() {
        // A null profile leaves the view as it is rather than clearing it.
        if (mMyPageGetProfileApi.getProfile() != null) {
            mProfileView.bind(mMyPageGetProfileApi.getProfile());
        }
    }

    @Click
    void mBtnSend() {
        // Ignores the tap while the lock is already held. Each validation failure below releases
        // the lock again, so the user can correct the input and retry.
        if (!lock()) return;

        // The same object read here is both validated and passed to the set API.
        final Profile profile = mProfileView.getProfile();

        if (!CheckUtil.checkKana(profile.kana)) {
            showAlertDialog(dialog_err_title_kana, dialog_err_msg_kana);
            unlock();
            return;
        }

        if (!CheckUtil.checkZipcode(profile.zipcode)) {
            showAlertDialog(dialog_err_title_input_format, String.format(dialog_err_msg_input_format, mProfileView.getLabel(ProfileView.TypeItem.zipcode)));
            unlock();
            return;
        }

        if (!CheckUtil.checkPhone(profile.phone)) {
            showAlertDialog(dialog_err_title_input_format, String.format(dialog_err_msg_input_format, mProfileView.getLabel(ProfileView.TypeItem.phone)));
            unlock();
            return;
        }

        if (!CheckUtil.checkMailAddress(profile.mailaddress)) {
            showAlertDialog(dialog_err_title_input_format, String.format(dialog_err_msg_input_format, mProfileView.getLabel(ProfileView.TypeItem.mailaddress)));
            unlock();
            return;
        }

        // Reached only when all four checks pass.
        showProgressDialog();

        try {
            mMyPageSetProfileApi = new MyPageSetProfileApi(new ApiBase.OnFinished() {
                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    showAlertDialog(dialog_title_set_profile, dialog_msg_set_profile
                        , new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // ダイアログが消された後に完了を通知する
                                if (mListener != null) {
                                    mListener.onFinished();
                                }
                            }
                        });
                }

                @Override
                public void onError(String error) {
                    showServerErrorDialog(error);
                }
            }, profile);
            mMyPageSetProfileApi.exec();

        } catch (NetworkConnectException e) {
            showNetworkErrorDialog();
        }
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard tied to the profile view's window before the fragment pauses.
        hideSoftInputFromWindow(mProfileView.getWindowToken());
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The target fragment takes precedence over the host activity. If neither implements the
        // listener, the field is reset to null so a listener from an earlier attach is not kept.
        if (getTargetFragment() != null && getTargetFragment() instanceof OnMyPageProfileListener) {
            mListener = (OnMyPageProfileListener) getTargetFragment();
        } else if (getActivity() instanceof OnMyPageProfileListener) {
            mListener = (OnMyPageProfileListener) getActivity();
        } else {
            mListener = null;
        }
    }

    @Override
    public String getTitle() {
        return my_page_profile_title;
    }

}
