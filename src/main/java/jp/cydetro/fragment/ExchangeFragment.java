/*
 * Exchanges the member's points for a gift. It loads the current points, the saved delivery
 * profile and the gift list, then lets the user pick a gift, a price and a count, validates the
 * profile and sends the exchange entry. Loading is a chain of three API calls (member info, then
 * profile, then gifts) under one progress dialog, which the gift call closes on success; any
 * failure closes it through onServerError() or onNetworkError(). Each pick only changes the
 * selection fields and then decides again whether the exchange button is enabled. Results go to an
 * OnExchange listener chosen in onAttach().
 */
package jp.cydetro.fragment;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import jp.cydetro.R;
import jp.cydetro.api.ApiBase;
import jp.cydetro.api.ExchangeEntryApi;
import jp.cydetro.api.ExchangeGiftsApi;
import jp.cydetro.api.MemberInfoApi;
import jp.cydetro.api.MyPageGetProfileApi;
import jp.cydetro.api.NetworkConnectException;
import jp.cydetro.fragment.dialog.InputListDialogFragment;
import jp.cydetro.result.ExchangeGift;
import jp.cydetro.result.Price;
import jp.cydetro.result.Profile;
import jp.cydetro.utility.CheckUtil;
import jp.cydetro.view.ProfileView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

@EFragment(R.layout.fragment_exchange)
public class ExchangeFragment extends BaseFragmentAbstract {

    @StringRes
    String exchange_title;
    @StringRes
    String exchange_select_gift;
    @StringRes
    String exchange_select_price;
    @StringRes
    String exchange_select_number;
    @StringArrayRes
    String[] exchange_numbers;
    @StringRes
    String exchange_point;

    @StringRes
    String dialog_title_exchange;
    @StringRes
    String dialog_msg_exchange;

    @StringRes
    String dialog_err_title_required;
    @StringRes
    String dialog_err_msg_required;
    @StringRes
    String dialog_err_title_kana;
    @StringRes
    String dialog_err_msg_kana;
    @StringRes
    String dialog_err_title_input_format;
    @StringRes
    String dialog_err_msg_input_format;

    @ViewById
    TextView mTextCurrentPoint;
    @ViewById
    TextView mTextGift;
    @ViewById
    TextView mTextPrice;
    @ViewById
    TextView mTextNumber;
    @ViewById
    ProfileView mProfileView;
    @ViewById
    Button mBtnExchange;

    private MemberInfoApi mMemberInfoApi;
    private ExchangeGiftsApi mExchangeGiftsApi;
    private MyPageGetProfileApi mMyPageGetProfileApi;
    private ExchangeEntryApi mExchangeEntryApi;

    /**
     * Gift list from the API; mGifts holds the titles in the same order, so one list position
     * indexes both arrays.
     */
    private ArrayList<ExchangeGift> mExchangeGifts;
    private String[] mGifts;
    private String[] mPrices;
    /**
     * -1 means no gift has been chosen; the gift picker compares against this value to ignore a
     * second pick of the same gift.
     */
    private int mSelectedGiftPosition = -1;
    private Integer mSelectedGiftId;
    /**
     * Null until a price is chosen; getTotalPoint() treats null as zero points, which keeps the
     * button disabled.
     */
    private Price mSelectedPrice;

    /**
     * Either the target fragment or the host activity, chosen in onAttach(); it is null when
     * neither implements OnExchange, and then success and history taps do nothing.
     */
    protected OnExchange mListener;

    @AfterViews
    void calledAfterViews() {
        mSelectedGiftPosition = -1;
        mSelectedGiftId = null;
        mSelectedPrice = null;
        // The price picker stays disabled until a gift is chosen, because the prices come from the
        // chosen gift.
        mTextPrice.setEnabled(false);
        // Runs before member info has loaded: with no price the total is 0, so the && stops before
        // mMemberInfoApi is read.
        setExchangeEnabled();

        getMemberInfo();
    }

    /**
     * MemberInfoの取得
     */
    private void getMemberInfo() {
        // The dialog opened here stays up through the profile and gift calls; only success of
        // getExchangeGifts() or an error handler closes it.
        showProgressDialog();
        try {
            mMemberInfoApi = new MemberInfoApi(new ApiBase.OnFinished() {

                @Override
                public void onSuccess() {
                    setCurrentPoint();
                    // The calls are chained so that each one starts only after the previous one
                    // succeeds: member info, then profile, then gifts.
                    getProfile();
                }

                @Override
                public void onError(String errorMessage) {
                    onServerError(errorMessage);
                }
            });
            mMemberInfoApi.exec();
        } catch (NetworkConnectException e) {
            onNetworkError();
        }
    }

    /**
     * 現在保有ポイントを設定
     */
    private void setCurrentPoint() {
        // Formats the loaded point balance into the exchange_point template.
        mTextCurrentPoint.setText(String.format(exchange_point, mMemberInfoApi.getCurrentPoint()));
    }

    /**
     * ExchangeGiftsの取得
     */
    private void getExchangeGifts() {
        try {
            mExchangeGiftsApi = new ExchangeGiftsApi(new ApiBase.OnFinished() {

                @Override
                public void onSuccess() {
                    // Last step of the loading chain, so the progress dialog closes here and the
                    // tap lock reopens.
                    dismissProgressDialog();
                    setExchangeGifts();
                }

                @Override
                public void onError(String errorMessage) {
                    onServerError(errorMessage);
                }
            });
            mExchangeGiftsApi.exec();
        } catch (NetworkConnectException e) {
            onNetworkError();
        }
    }

    /**
     * 景品リストを設定
     */
    private void setExchangeGifts() {
        mExchangeGifts = mExchangeGiftsApi.getExchangeGifts();
        // Builds the title array that the gift picker shows; an empty gift list gives an empty
        // picker.
        mGifts = new String[mExchangeGifts.size()];
        for (int i = 0; i < mGifts.length; i++) {
            mGifts[i] = mExchangeGifts.get(i).title;
        }
    }

    /**
     * プロファイル取得
     */
    private void getProfile() {
        try {
            mMyPageGetProfileApi = new MyPageGetProfileApi(new ApiBase.OnFinished() {

                @Override
                public void onSuccess() {
                    setProfile();
                    getExchangeGifts();
                }

                @Override
                public void onError(String errorMessage) {
                    onServerError(errorMessage);
                }
            });
            mMyPageGetProfileApi.exec();
        } catch (NetworkConnectException e) {
            onNetworkError();
        }
    }

    private void setProfile() {
        // With no saved profile the view keeps its current contents.
        if (mMyPageGetProfileApi.getProfile() != null) {
            mProfileView.bind(mMyPageGetProfileApi.getProfile());
        }
    }

    @Click
    void mTextGift() {
        showListDialog(exchange_select_gift, mGifts, new InputListDialogFragment.OnDialogItemClickListener() {

            @Override
            public void onDialogItemClick(int p) {
                // Picking the current gift again does nothing, so a chosen price survives; a new
                // gift clears the price and rebuilds the price labels.
                if (mSelectedGiftPosition != p) {
                    mSelectedGiftPosition = p;
                    mSelectedGiftId = mExchangeGifts.get(p).id;
                    mTextGift.setText(mExchangeGifts.get(p).title);
                    mSelectedPrice = null;
                    mTextPrice.setText(null);
                    // The price was just cleared, so the total becomes 0 and the button stays
                    // disabled until a new price is chosen.
                    updateTotalPoint();
                    ArrayList<Price> prices = mExchangeGifts.get(p).prices;
                    mPrices = new String[prices.size()];
                    for (int i = 0; i < mPrices.length; i++) {
                        // Each label shows the price and its point cost, e.g. price 1000 and point
                        // 500 fill the two %d slots in that order.
                        mPrices[i] = String.format("%d 円（%d ポイント）", prices.get(i).price, prices.get(i).point);
                    }
                    mTextPrice.setEnabled(true);
                }

            }

            @Override
            public void onDialogItemClick(InputListDialogFragment.AllDialogItem.DialogItem p) {
            }

            @Override
            public void onDialogItemClick(String content) {
            }
        });
    }

    @Click
    void mTextPrice() {
        showListDialog(exchange_select_price, mPrices, new InputListDialogFragment.OnDialogItemClickListener() {

            @Override
            public void onDialogItemClick(int p) {
                // Uses the saved gift position, which is valid because this picker is enabled only
                // after a gift has been picked.
                mSelectedPrice = mExchangeGifts.get(mSelectedGiftPosition).prices.get(p);
                mTextPrice.setText(mPrices[p]);
                updateTotalPoint();
            }

            @Override
            public void onDialogItemClick(InputListDialogFragment.AllDialogItem.DialogItem p) {
            }

            @Override
            public void onDialogItemClick(String content) {
            }
        });
    }

    @Click
    void mTextNumber() {
        showListDialog(exchange_select_number, exchange_numbers, new InputListDialogFragment.OnDialogItemClickListener() {

            // The number picker reports the chosen string rather than a position; getNumber()
            // parses the text later.
            @Override
            public void onDialogItemClick(String p) {
                mTextNumber.setText(p);
                updateTotalPoint();
            }

            @Override
            public void onDialogItemClick(int p) {
            }

            @Override
            public void onDialogItemClick(InputListDialogFragment.AllDialogItem.DialogItem p) {
            }
        });
    }

    /**
     * 総ポイント変更時の更新
     */
    private void updateTotalPoint() {
        setExchangeEnabled();
    }

    /**
     * 交換ボタンの有効、無効設定
     */
    private void setExchangeEnabled() {
        // Enabled only when 0 < total <= current points; e.g. a 500-point price times 3 gives
        // 1500, which is enabled with 2000 points but not with 1000.
        boolean enabled = 0 < getTotalPoint() && getTotalPoint() <= mMemberInfoApi.getCurrentPoint();
        mProfileView.setEnabled(enabled);
        mBtnExchange.setEnabled(enabled);
    }

    private int getNumber() {
        // Empty or non-numeric text, such as before a count is chosen, parses to 0, which makes
        // the total 0.
        return NumberUtils.toInt(mTextNumber.getText().toString());
    }

    private int getTotalPoint() {
        return mSelectedPrice != null ? mSelectedPrice.point * getNumber() : 0;
    }

    @Click
    void mBtnExchange() {
        // Closes the tap lock. Each failed check below shows an alert and reopens it, while a
        // request that is sent keeps it closed until the progress dialog is dismissed.
        if (!lock()) return;
        final int number = getNumber();
        final Profile profile = mProfileView.getProfile();

        // Profile fields are checked in a fixed order and only the first failure is shown: name,
        // kana, kana format, zip code, prefecture, address, phone, mail address.
        if (StringUtils.isEmpty(profile.name)) {
            showAlertDialog(dialog_err_title_required, String.format(dialog_err_msg_required, mProfileView.getLabel(ProfileView.TypeItem.name)));
            unlock();
            return;
        }

        if (StringUtils.isEmpty(profile.kana)) {
            showAlertDialog(dialog_err_title_required, String.format(dialog_err_msg_required, mProfileView.getLabel(ProfileView.TypeItem.kana)));
            unlock();
            return;
        }

        // The kana must also pass CheckUtil.checkKana; a failure here shows the kana-specific
        // message rather than the required-field one.
        if (!CheckUtil.checkKana(profile.kana)) {
            showAlertDialog(dialog_err_title_kana, dialog_err_msg_kana);
            unlock();
            return;
        }

        if (StringUtils.isEmpty(profile.zipcode)) {
            showAlertDialog(dialog_err_title_required, String.format(dialog_err_msg_required, mProfileView.getLabel(ProfileView.TypeItem.zipcode)));
            unlock();
            return;
        } else if (!CheckUtil.checkZipcode(profile.zipcode)) {
            showAlertDialog(dialog_err_title_input_format, String.format(dialog_err_msg_input_format, mProfileView.getLabel(ProfileView.TypeItem.zipcode)));
            unlock();
            return;
        }

        if (StringUtils.isEmpty(profile.prefecture)) {
            showAlertDialog(dialog_err_title_required, String.format(dialog_err_msg_required, mProfileView.getLabel(ProfileView.TypeItem.prefecture)));
            unlock();
            return;
        }

        if (StringUtils.isEmpty(profile.address)) {
            showAlertDialog(dialog_err_title_required, String.format(dialog_err_msg_required, mProfileView.getLabel(ProfileView.TypeItem.address)));
            unlock();
            return;
        }

        if (StringUtils.isEmpty(profile.phone)) {
            showAlertDialog(dialog_err_title_required, String.format(dialog_err_msg_required, mProfileView.getLabel(ProfileView.TypeItem.phone)));
            unlock();
            return;
        } else if (!CheckUtil.checkPhone(profile.phone)) {
            showAlertDialog(dialog_err_title_input_format, String.format(dialog_err_msg_input_format, mProfileView.getLabel(ProfileView.TypeItem.phone)));
            unlock();
            return;
        }

        if (StringUtils.isEmpty(profile.mailaddress)) {
            showAlertDialog(dialog_err_title_required, String.format(dialog_err_msg_required, mProfileView.getLabel(ProfileView.TypeItem.mailaddress)));
            unlock();
            return;
        } else if (!CheckUtil.checkMailAddress(profile.mailaddress)) {
            showAlertDialog(dialog_err_title_input_format, String.format(dialog_err_msg_input_format, mProfileView.getLabel(ProfileView.TypeItem.mailaddress)));
            unlock();
            return;
        }

        // Errors from here on are shown in local dialogs rather than passed to the host; those
        // alerts close the progress dialog and reopen the lock only when they are dismissed.
        showProgressDialog();
        try {
            mExchangeEntryApi = new ExchangeEntryApi(new ApiBase.OnFinished() {

                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    if (mListener != null) {
                        // Passes the URL returned by the entry call to the listener.
                        mListener.onFinished(mExchangeEntryApi.getUrl());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    showServerErrorDialog(errorMessage);
                }
            }, mSelectedGiftId, mSelectedPrice.price, number, profile);
            mExchangeEntryApi.exec();
        } catch (NetworkConnectException e) {
            showNetworkErrorDialog();
        }
    }

    @Click
    void mBtnHistory() {
        if (mListener != null) {
            mListener.onHistory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The target fragment, as set by BaseFragmentAbstract.goSubFragment(), takes priority over
        // the host activity.
        if (getTargetFragment() != null && getTargetFragment() instanceof OnExchange) {
            mListener = (OnExchange) getTargetFragment();
        } else if (getActivity() instanceof OnExchange) {
            mListener = (OnExchange) getActivity();
        } else {
            mListener = null;
        }
    }

    @Override
    public String getTitle() {
        return exchange_title;
    }

    public static interface OnExchange {
        public void onFinished(String url);
        public void onHistory();
    }
}
