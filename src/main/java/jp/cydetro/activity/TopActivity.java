/*
 * Runs the top screen: it shows a web page fragment, routes menu taps from that page to other
 * screens or to the QR scanner, and turns a scanned invite QR code into an invite-entry API call.
 * Menu taps arrive through onMenuClick, either directly or after a login API call. The QR path
 * runs through the camera permission check, then the scanner result in onResultQr, then
 * convertQrToInviteCode, which tries the pre-registration URL form before the "#type_id" form.
 * Sub-screens are started for SUB_REQUEST, so a RESULT_FINISH_APP reply from any of them closes
 * this screen as well.
 */
package jp.cydetro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import jp.cydetro.AppEnum;
import jp.cydetro.MyConst;
import jp.cydetro.R;
import jp.cydetro.activity.qr.MyActivity;
import jp.cydetro.api.ApiBase;
import jp.cydetro.api.AuthLoginApi;
import jp.cydetro.api.InviteEntryApi;
import jp.cydetro.api.NetworkConnectException;
import jp.cydetro.fragment.BaseFragmentAbstract;
import jp.cydetro.fragment.TopFragment_;
import jp.cydetro.fragment.WebViewFragment;
import jp.cydetro.utility.PermissionUtil;
import jp.cydetro.utility.PrefUtil;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.res.StringRes;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * トップ画面
 */
@EActivity(R.layout.activity_sub_system)
public class TopActivity extends SubSystemActivityAbstract implements WebViewFragment.OnMenuClickListener {
    @StringRes
    String dialog_title_invite_entry;
    @StringRes
    String dialog_msg_invite_entry;
    @StringRes
    String dialog_err_msg_invite_entry;
    @StringRes
    String dialog_err_title_qr_incorrect;
    @StringRes
    String dialog_err_msg_qr_incorrect;
    @StringRes
    String dialog_err_msg_qr_permission;
    /**
     * Kept in a field so the success callback can read the parsed response from the same instance
     * that ran the request.
     */
    private InviteEntryApi mInviteEntryApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is cleared before the help screen starts, so help opens on its own only on the
        // first launch. The default of true means a missing preference counts as a first launch.
        if (PrefUtil.get(PrefUtil.KeyBool.is_first_launch, true)) {
            PrefUtil.put(PrefUtil.KeyBool.is_first_launch, false);
            HelpActivity_.intent(this).start();
        }
    }

    @Override
    protected void calledAfterViews() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The top fragment is stored under the WebViewFragment tag, which is the tag the TOP menu
        // case looks up to refresh it.
        transaction.replace(R.id.container, TopFragment_.builder().mArgUrl(MyConst.URL_TOP).build(), WebViewFragment.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public void onMenuClick(AppEnum.TypeMenu menu, String url) {
        switch (menu) {
            case TOP:
                // Tapping TOP refreshes the fragment already shown instead of starting a new
                // screen. If that fragment does not implement FragmentDisplayInterface, nothing
                // happens.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName());
                if (fragment instanceof BaseFragmentAbstract.FragmentDisplayInterface) {
                    ((BaseFragmentAbstract.FragmentDisplayInterface) fragment).refresh();
                }
                break;
            case SHOP_SEARCH:
            case SHOP_COUPON:
            case SHOP_RESULTS:
            case SHOP_VIEW:
                ShopActivity_.intent(this).mArgMenu(menu).mArgUrl(url).startForResult(SUB_REQUEST);
                break;
            case EXCHANGE:
                ExchangeActivity_.intent(this).startForResult(SUB_REQUEST);
                break;
            case HELP:
                HelpActivity_.intent(this).startForResult(SUB_REQUEST);
                break;
            case QR:
                // When requestCameraPermission returns false, the scanner step runs at once;
                // otherwise it waits for onRequestPermissionsResult.
                if (!PermissionUtil.requestCameraPermission(this)) {
                    onRequestPermissionsResult();
                }
                break;
            // Any other menu opens a generic WebViewActivity for the given url.
            default:
                WebViewActivity_.intent(this).mArgUrl(url).startForResult(SUB_REQUEST);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for requests made by a fragment keep the normal dispatch. Any other result does
        // not read grantResults; the permission is checked again 200 ms later on this thread's
        // handler instead.
        if (PermissionUtil.isRequestedFromFragment(requestCode)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            new Handler().postDelayed(this::onRequestPermissionsResult, 200);
        }
    }

    private void onRequestPermissionsResult() {
        // Decides by the current permission state, so the immediate path and the delayed path both
        // end here. If the permission is granted, the scanner opens for QR_REQUEST; otherwise the
        // permission error dialog is shown.
        if (PermissionUtil.hasCameraPermission(this)) {
            startActivityForResult(new Intent(this, MyActivity.class), QR_REQUEST);
        } else {
            showAlertDialog(dialog_err_title_qr_incorrect, dialog_err_msg_qr_permission);
        }
    }

    @Override
    public void onMenuClick(final AppEnum.TypeMenu menu, final String url, boolean isNeedAuth) {
        // When isNeedAuth is set, the login API runs first and the menu is routed only after it
        // succeeds. A server error shows its message, and a NetworkConnectException from building
        // or running the call shows the network error instead.
        if (isNeedAuth) {
            try {
                new AuthLoginApi(new ApiBase.OnFinished() {
                    @Override
                    public void onSuccess() {
                        TopActivity.this.onMenuClick(menu, url);
                    }

                    @Override
                    public void onError(String message) {
                        TopActivity.this.showServerErrorDialog(message);
                    }
                }).exec();
            } catch (NetworkConnectException e) {
                onNetworkError(null);
            }
        } else {
            this.onMenuClick(menu, url);
        }
    }

    @OnActivityResult(SUB_REQUEST)
    void onResultSubActivity(int resultCode) {
        // RESULT_FINISH_APP is passed on to the caller and this screen closes too, so a chain of
        // screens can close together.
        if (resultCode == RESULT_FINISH_APP) {
            setResult(RESULT_FINISH_APP);
            finish();
        }
    }

    @OnActivityResult(QR_REQUEST)
    void onResultQr(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Assumes the scanner returns an extras bundle holding EXTRA_URL whenever the result is
            // RESULT_OK.
            String qr = data.getExtras().getString(MyActivity.EXTRA_URL);
            // A null result means the text matched neither invite format, so the error dialog is
            // shown and no request is made.
            String[] inviteCode = convertQrToInviteCode(qr);
            if (inviteCode == null) {
                showAlertDialog(dialog_err_title_qr_incorrect, dialog_err_msg_qr_incorrect);
                return;
            }
            try {
                mInviteEntryApi = new InviteEntryApi(new ApiBase.OnFinished() {
                    @Override
                    public void onSuccess() {
                        // A non-empty url in the response opens as a shop view. Otherwise the
                        // response message is shown, as a normal dialog when success is set and as
                        // an alert when it is not, with a default string when the message is
                        // empty.
                        String jumpUrl = mInviteEntryApi.getInviteEntry().url;
                        if (!StringUtils.isEmpty(jumpUrl)) {
                            TopActivity.this.onMenuClick(AppEnum.TypeMenu.SHOP_VIEW, jumpUrl);
                        } else {
                            String msg = TopActivity.this.mInviteEntryApi.getInviteEntry().message;
                            if (TopActivity.this.mInviteEntryApi.getInviteEntry().success) {
                                showMessageDialog(dialog_title_invite_entry, StringUtils.defaultIfEmpty(msg, dialog_msg_invite_entry));
                            } else {
                                showAlertDialog(dialog_title_invite_entry, StringUtils.defaultIfEmpty(msg, dialog_err_msg_invite_entry));
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        TopActivity.this.showServerErrorDialog(message);
                    }
                }, inviteCode[1], inviteCode[0]);
                mInviteEntryApi.exec();
            } catch (NetworkConnectException e) {
                onNetworkError(null);
            }
        }
    }

    /**
     * 招待用QRコードの文字列からAPIリクエスト用の招待種別とIDを取得（招待時QRコード処理）
     *
     * @param qr QRコードの文字列（「#」以降が 種別_ID の形式）
     * @return 配列0：招待種別、配列1：ID　取得できない場合はnullを返却
     */
    public String[] convertQrToInviteCode(String qr) {
        // The pre-registration URL form is tried first; the "#" form is parsed only when that
        // gives null.
        String[] inviteCode = convertPreQrToInviteCode(qr);
        if (inviteCode != null) {
            return inviteCode;
        }
        // The text after the first "#" is split on "_", with adjacent separators counting as one.
        // For example, "...#m_123" gives ["m","123"], while text with no "#" gives an empty array
        // and returns null.
        inviteCode = StringUtils.split(StringUtils.substringAfter(qr, "#"), "_");
        if (inviteCode.length == 2) {
            String type = "";
            if (StringUtils.equals(inviteCode[0], "m")) {
                type = "member";
            } else if (StringUtils.equals(inviteCode[0], "s")) {
                type = "shop";
            }
            // Only "m" and "s" map to a type. Any other prefix, as in "#x_5", leaves an empty
            // type, which the check below turns into null. "#s_1_2" has three parts and returns
            // null earlier.
            inviteCode[0] = type;
        } else {
            return null;
        }
        if (StringUtils.isEmpty(inviteCode[0]) || StringUtils.isEmpty(inviteCode[1])) {
            inviteCode = null;
        }
        return inviteCode;
    }

    /**
     * 事前登録用URLの文字列からAPIリクエスト用の招待種別とIDを取得（招待時QRコード処理）
     *
     * @param qr QRコードの文字列
     * @return 配列0：招待種別、配列1：ID　取得できない場合はnullを返却
     */
    private String[] convertPreQrToInviteCode(String qr) {
        Uri uri = Uri.parse(qr);
        // StringUtils.split drops empty segments, so the path "/shop/basic/120" gives three parts.
        // A null path gives null, which the check below rejects.
        String path[] = StringUtils.split(uri.getPath(), "/");

        if (uri != null
                && StringUtils.equals(uri.getAuthority(), "pre.app-host.example")
                && path != null && path.length == 3
                && StringUtils.equals(path[0], "shop")
                && StringUtils.equals(path[1], "basic")
                ) {
            // toInt gives 0 for text that is not a number; 0 is below 1, so it ends as -1 and no
            // result is returned.
            int shopId = NumberUtils.toInt(path[2]);
            // 範囲外のショップIDは一部のみ新しいIDへ読み替え、それ以外は無効
            if ((shopId < 1 || shopId > 348)) {
                if (shopId == 376) {
                    shopId = 387;
                } else if (shopId == 382) {
                    shopId = 390;
                } else if (shopId == 383) {
                    shopId = 391;
                } else {
                    shopId = -1;
                }
            }
            if (shopId > 0) {
                return new String[]{"pre_shop", String.valueOf(shopId)};
            }
        }
        return null;
    }

}
