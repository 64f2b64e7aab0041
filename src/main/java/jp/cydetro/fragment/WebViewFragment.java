/*
 * Shows a web page in a WebView and turns links in a custom callback scheme into calls on the
 * host's listeners. The start URL comes from a fragment argument, which calledAfterInject may
 * rewrite. load() loads it once the views exist and the fragment is shown; otherwise the load
 * waits until onHiddenChanged reveals the fragment. Each load applies JavaScript, DOM storage, a
 * session cookie from preferences and an extended user agent before loadUrl. Every navigation
 * passes through checkCallbackUrl, which routes app and wv callbacks to listeners found in
 * onAttach, opens other schemes outside the app and lets http(s) load, while mIsClicked blocks a
 * second tap until it is cleared.
 */
package jp.cydetro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Locale;

import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.AppEnum;
import jp.cydetro.FusedLocationService;
import jp.cydetro.MyConst;
import jp.cydetro.R;
import jp.cydetro.utility.NetworkUtil;
import jp.cydetro.utility.PermissionUtil;
import jp.cydetro.utility.PrefUtil;
import jp.cydetro.utility.UrlUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.commons.lang3.StringUtils;

/**
 * ウェブビューを提供するフラグメント。
 * コールバックのカスタムスキーマ（cydetro）も実装
 */
@EFragment(R.layout.fragment_webview)
public class WebViewFragment extends BaseFragmentAbstract implements BaseFragmentAbstract.FragmentDisplayInterface
{
    /** コールバック処理用スキーマ名*/
    private static final String CALLBACK_URI_SCHEME = "cydetro";
    /**
     * A "cydetro-http:" link is rewritten to "http:" with the same scheme-specific part and opened
     * outside the WebView. "cydetro-https:" does the same with "https:".
     */
    private static final String CALLBACK_INTENT_HTTP_SCHEME = "cydetro-http";
    private static final String CALLBACK_INTENT_HTTPS_SCHEME = "cydetro-https";
    /**
     * Authority of callback URLs handled natively: checkCallbackUrl looks up their menu type with
     * this authority and the path, then calls a listener.
     */
    private static final String AUTHORITY_APP = "app";
    /**
     * Authority of callback URLs meant for a WebView. calledAfterInject replaces the "//wv/"
     * prefix of such an argument with the stored base URL, and SHOP_RESULT links are switched from
     * the app authority to this one.
     */
    private static final String AUTHORITY_WEBVIEW = "wv";

    // ========================================
    // フィールド
    // ========================================
    @ViewById
    WebView mWebView;

    @ViewById
    ProgressBar mProgressBar;

    /**
     * Each listener is chosen in onAttach, the target fragment first and then the activity. It
     * stays null when neither implements it, and every use checks for null.
     */
    private OnWebViewListener mListener;
    protected OnMenuClickListener mOnMenuClickListener;
    private OnAppListener mOnAppListener;

    /** Activityから引数で渡されるURL  */
    @FragmentArg
    String mArgUrl;
    /** ローディング処理を実行するURL */
    String mUrl;

    /**
     * Shop search URL kept while the location permission and a position fix are pending;
     * onLocation appends the coordinates to it.
     */
    private String mShopResultUrl;

    @StringRes
    String dialog_err_title_search_location, dialog_err_msg_search_location, dialog_err_msg_location_permission;

    /**
     * Double-tap guard. While set, shouldOverrideUrlLoading swallows every navigation. Resume,
     * reshow, routing exceptions, location errors and a refused permission clear it.
     */
    private boolean mIsClicked = false;
    /**
     * Set when the views became ready while the fragment was hidden, so the skipped load() runs on
     * the next reshow.
     */
    private boolean mIsPauseInBackground = false;

    // ========================================
    // アノテーションメソッド
    // ========================================
    @AfterInject
    void calledAfterInject()
    {
        // URLスキーメ変換：Activityから引数で渡されるURLを使う場合
        if (!StringUtils.isEmpty(mArgUrl)) {
            Uri uri = Uri.parse(mArgUrl);
            if (uri != null && uri.getScheme().equals(CALLBACK_URI_SCHEME)
                    && uri.getAuthority().equals(AUTHORITY_WEBVIEW)) {

                String baseUrl = PrefUtil.get(PrefUtil.KeyStr.base_url, "");
                // Example: with a stored base URL ending in a slash, the scheme-specific part
                // "//wv/shop/1" becomes that base URL followed by "shop/1". Any query text is
                // kept, since the scheme-specific part includes it.
                mUrl = uri.getSchemeSpecificPart().replace("//wv/", baseUrl);
            } else {
                // Any other argument, including a plain http(s) URL, is loaded unchanged.
                mUrl = mArgUrl;
            }
        }
    }

    /**
     * Runs from the subclass's onViewChanged after the WebView is bound, so load() can use it
     * here.
     */
    @AfterViews
    void calledAfterViews()
    {
        if (!isFragmentHidden()) {
            // 表示中ならロード処理を実行
            load();
        } else {
            // 非表示の場合は再表示時にロードする
            mIsPauseInBackground = true;
        }
    }

    // ========================================
    // 標準メソッド
    // ========================================
    @Override
    public void onResume()
    {
        super.onResume();

        // ２重クリック判定をリセット
        mIsClicked = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only a reveal acts here: hiding the fragment neither stops the page nor touches the
        // guard.
        if (hidden == false) {
            // ２重クリック判定をリセット
            mIsClicked = false;

            if (mIsPauseInBackground) {
                mIsPauseInBackground = false;

                // 保留していたロード処理を実行
                load();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Runs after the base class's onDestroy, so the WebView is torn down last.
        disposeWebView();
    }

    // ========================================
    // メソッド
    // ========================================

    protected void load()
    {
        //　ネットワークエラー
        if (!NetworkUtil.isConnected()) {
            // Without a connection the WebView is left as it is and the error is handed to
            // onNetworkError.
            onNetworkError();
            return;
        }

        // Stays hidden until setWebView starts a URL, so with an empty mUrl the view is never
        // shown.
        mWebView.setVisibility(View.GONE);

        // Settings, cookie and client are reapplied on every load, including a deferred one.
        initWebView();

        if (!StringUtils.isEmpty(mUrl)) {
            setWebView(mUrl);
        }
    }

    /**
     * 指定URLを読み込む
     *
     * @param url
     */
    protected void setWebView(String url)
    {
        // The view is made visible as soon as loading starts, not when the page finishes.
        mWebView.loadUrl(url);

        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * リロード処理
     */
    @Override
    public void refresh()
    {
        //　クッキーを再設定する
        setCookie();
        // The cookie is rewritten first, so the reload carries the session ID currently in
        // preferences.
        mWebView.reload();
    }

    /**
     * WebViewの初期化
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    protected void initWebView()
    {
        // JavaScriptを有効にする
        mWebView.getSettings().setJavaScriptEnabled(true);
        // DOMストレージを有効にする
        mWebView.getSettings().setDomStorageEnabled(true);

        // Android 4.1以上の場合はファイルURLからのアクセスを制限
        if (android.os.Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
            // Stops file URLs from reaching other origins or other file URLs. These setters exist
            // only from API 16, which is why the version check is needed.
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        // The cookie must be set before the first loadUrl so that the first request already
        // carries it.
        setCookie();

        // UserAgentにアプリの識別子を付加
        String ua = mWebView.getSettings().getUserAgentString();
        // " cydetro" is appended to the platform user agent, so the server can tell requests from
        // this app's WebView apart from a plain browser.
        mWebView.getSettings().setUserAgentString(String.format("%s cydetro", ua));

        // The anonymous client reads the fragment's listener and guard fields at call time, so
        // listeners replaced in a later onAttach take effect.
        mWebView.setWebViewClient(new WebViewClient() {

            /**
             * ページロード完了時の処理
             *
             * @param view
             * @param url
             */
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // タイトルをタブ側へ返す
                if (mListener != null) {
                    mListener.onLoadFinished(view.getTitle());
                }

                // フィンッシュ後の表示処理の呼び出し
                WebViewFragment.this.onPageFinished(view, url);
            }

            /**
             * ロード時
             *
             * @param view
             * @param url
             * @return
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // While an earlier callback is still being handled, every navigation, including
                // http(s), is refused.
                if (mIsClicked) return true;

                // コールバックURLのチェック実行し、結果を２重クリックの判定フラグへセット
                mIsClicked = true;
                // The flag is set before the call so that the reset in checkCallbackUrl's catch
                // block survives the combining line below.
                boolean callback = checkCallbackUrl(url);
                // Only links consumed as callbacks keep the flag, unless their routing failed and
                // cleared it. Ordinary http(s) navigation returns false and leaves it unset, so
                // the page can keep navigating.
                mIsClicked = mIsClicked && callback;

                return callback;
            }

            /**
             * 接続エラー発生時：標準エラー＆サーバーエラー
             *
             * @param view
             * @param errorCode
             * @param description
             * @param failingUrl
             */
            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Negative codes are WebViewClient ERROR_* constants, such as a failed host lookup
                // or a timeout. On those the page at MyConst.URL_ERROR is loaded and onServerError
                // is called with no message.
                if (errorCode < 0) {
                    mWebView.loadUrl(MyConst.URL_ERROR);
                    onServerError(null);
                }
            }
        });
    }

    /**
     * Clears every cookie in the shared CookieManager, then sets only session_id for the stored
     * base URL. Example: session ID "abc" gives "session_id=abc"; a missing ID is printed as the
     * text "null" by String.format.
     */
    private void setCookie()
    {
        // セッションIDのCookie作成
        String baseUrl = PrefUtil.get(PrefUtil.KeyStr.base_url, null);
        String sessionId = PrefUtil.get(PrefUtil.KeyStr.session_id, null);

        // クッキーの設定
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.removeAllCookie();
        cm.setCookie(baseUrl, String.format("session_id=%s", sessionId));
    }

    /**
     * ページロードの完了時に処理を行う場合はこのメソッドを継承してください
     *
     * @param view
     * @param url
     */
    protected void onPageFinished(WebView view, String url)
    {
    }

    /**
     * The null check lets this run when the view has already been released.
     */
    private void disposeWebView()
    {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * コールバックURLかチェックし適切なリスナへ伝達
     *
     * @param url
     * @return
     */
    private boolean checkCallbackUrl(String url)
    {
        // Any exception in routing, such as a URL with no scheme where getScheme() returns null,
        // is logged and reported as handled, so the URL is not loaded. The double-click flag is
        // cleared, as nothing was started.
        try {
            // The branches are tried in order: empty URL, app callback, wv callback, the two http
            // rewrites, then any other non-http(s) scheme. http and https URLs fall through to
            // false and load in the WebView.
            Uri uri = Uri.parse(url);

            // リクエストデータの判定
            if (StringUtils.isEmpty(url)) {
                return false;

            } else if (uri.getScheme().equals(CALLBACK_URI_SCHEME) && uri.getAuthority().equals(AUTHORITY_APP)) {
                // Android固有のコールバック処理

                // スキームのマッチング
                AppEnum.TypeMenu menu = AppEnum.TypeMenu.valueOf(AUTHORITY_APP, uri.getPath());

                switch (menu) {
                    case TOP: {

                        // The first-tab flag is true only when the login_force value read from the
                        // path is 1; any other value passes false.
                        if (mOnMenuClickListener != null) {
                            // コンバージョン時の初回ダイアログフラグの取得
                            int login_force = UrlUtil.getIntParameter(uri.getPath(), "login_force");
                            mOnMenuClickListener.onMenuClick(menu, url, login_force == 1);
                        }
                    }
                    break;

                    case SHOP_RESULT:
                        // 現在地から検索の場合は作成したURLを戻す
                        url = StringUtils.replaceOnce(url, AUTHORITY_APP, AUTHORITY_WEBVIEW);

                        // getLocationに対応
                        String getLocationParam = UrlUtil.getStringParameter(uri.getPath(), "get-location");
                        // Only "on" starts the location flow; any other or missing value hands the
                        // URL straight to the listener.
                        if (TextUtils.equals(getLocationParam, "on")) {
                            mShopResultUrl = url;
                            // パーミッションの要求
                            if (!PermissionUtil.requestLocationPermission(this)) {
                                onRequestPermissionsResult();
                            }

                        } else if (mOnMenuClickListener != null) {
                            // The listener receives SHOP_RESULTS, not the SHOP_RESULT value that
                            // matched this case.
                            mOnMenuClickListener.onMenuClick(AppEnum.TypeMenu.SHOP_RESULTS, url);
                        }

                        break;

                    case SHOP_COUPON:
                        // クーポンタブへ移動
                        if (mOnAppListener != null) {
                            int coupon_id = UrlUtil.getIntParameter(uri.getPath(), "coupon_id");
                            // The ID is stored before onSelectCoupon, so it is already in
                            // preferences when the listener runs.
                            PrefUtil.put(PrefUtil.KeyInt.coupon_id, coupon_id);
                            // 対象タブを選択させる
                            mOnAppListener.onSelectCoupon();
                        }
                        break;

                    case MAP:
                        if (mOnAppListener != null) {
                            // マップ表示
                            double lat = UrlUtil.getDoubleParameter(uri.getPath(), "lat");
                            double lon = UrlUtil.getDoubleParameter(uri.getPath(), "lon");
                            String title = UrlUtil.getStringParameter(uri.getPath(), "title");

                            mOnAppListener.onMap(lat, lon, title);
                        }
                        break;

                    default:
                        if (mOnMenuClickListener != null) {
                            mOnMenuClickListener.onMenuClick(menu, url);
                        }
                        break;
                }

                // Every app callback returns true whether or not a listener exists, so the link
                // never loads in the WebView.
                return true;

            } else if (uri.getScheme().equals(CALLBACK_URI_SCHEME) && uri.getAuthority().equals(AUTHORITY_WEBVIEW)) {
                // WebViewで処理する内容をリスナへ通知
                AppEnum.TypeMenu menu = AppEnum.TypeMenu.valueOf(AUTHORITY_WEBVIEW, uri.getPath());
                if (mOnMenuClickListener != null) {
                    mOnMenuClickListener.onMenuClick(menu, url);
                }

                return true;

            } else if (uri.getScheme().equals(CALLBACK_INTENT_HTTP_SCHEME)) {
                // 外部のアプリ起動
                startActionView("http:" + uri.getSchemeSpecificPart());
                return true;

            } else if (uri.getScheme().equals(CALLBACK_INTENT_HTTPS_SCHEME)) {
                // 外部のアプリ起動
                startActionView("https:" + uri.getSchemeSpecificPart());
                return true;

            } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                // http(s)以外の通常はurlを起動する。
                startActionView(url);
                // Any other scheme, for example tel: or mailto:, is handed to startActionView
                // instead of the WebView.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.save(e);
            mIsClicked = false;
            return true;
        }

        // Reached only for http and https URLs, which the WebView loads itself.
        return false;
    }


    // ========================================
    // 位置情報取得メソッド
    // ========================================

    /**
     * パーミッションの要求への応答処理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // 少し遅らせて位置情報取得処理を実行する
        new Handler().postDelayed(
                () -> onRequestPermissionsResult(),
                200);
    }

    /**
     * Serves both the delayed permission result and the case where no request was needed. With
     * permission it shows progress and asks for a position fix; without it, it shows an alert and
     * clears the guard so links work again.
     */
    private void onRequestPermissionsResult()
    {
        // 権限があるかチェック
        if (PermissionUtil.hasLocationPermission(getContext())) {
            // プログレスダイアログ表示
            showProgressDialog();
            // 現在の緯度・経度を取得
            getLocation(new FusedLocationService.FusedLocationListener() {
                @Override
                public void onLocation(double lat, double lon) {
                    dismissProgressDialog();

                    // コールバックに通知
                    if (mOnMenuClickListener != null) {
                        // パラメータ部を末尾に連結
                        String url = mShopResultUrl + String.format(Locale.US, "lat/%f/lng/%f/", lat, lon);
                        // Example: lat 35.5 and lon 139.25 append "lat/35.500000/lng/139.250000/"
                        // to mShopResultUrl. Locale.US keeps the decimal point a dot whatever the
                        // device language is.
                        mOnMenuClickListener.onMenuClick(AppEnum.TypeMenu.SHOP_RESULTS, url);
                    }
                }

                @Override
                public void onTimeout(String message) {
                    // A timeout and an error are handled alike: the alert shows the message and
                    // the guard is cleared so another search can start.
                    dismissProgressDialog();
                    showAlertDialog(dialog_err_title_search_location,
                            String.format(dialog_err_msg_search_location, message));
                    mIsClicked = false;
                }

                @Override
                public void onError(String message) {
                    dismissProgressDialog();
                    showAlertDialog(dialog_err_title_search_location,
                            String.format(dialog_err_msg_search_location, message));
                    mIsClicked = false;
                }
            });


        } else {
            showAlertDialog(dialog_err_title_search_location, dialog_err_msg_location_permission);
            // ２重クリック判定をリセット
            mIsClicked = false;
        }
    }

    // ========================================
    // アタッチ処理
    // ========================================


    @Override
    public void onAttach(Activity activity)
    {
        // The three listeners are resolved independently, the target fragment winning over the
        // activity. A later attach can replace or clear each of them.
        super.onAttach(activity);

        // ターゲットフラグメント or 親アクティビティがリスナの実装の時かどうかを判定して動作を分岐する
        if ((getTargetFragment() != null) && (getTargetFragment() instanceof OnWebViewListener)) {
            mListener = (OnWebViewListener) getTargetFragment();
        } else if (getActivity() instanceof OnWebViewListener) {
            mListener = (OnWebViewListener) getActivity();
        } else {
            mListener = null;
        }

        // ターゲットフラグメント or 親アクティビティがリスナの実装の時かどうかを判定して動作を分岐する
        if ((getTargetFragment() != null) && (getTargetFragment() instanceof OnMenuClickListener)) {
            mOnMenuClickListener = (OnMenuClickListener) getTargetFragment();
        } else if (getActivity() instanceof OnMenuClickListener) {
            mOnMenuClickListener = (OnMenuClickListener) getActivity();
        } else {
            mOnMenuClickListener = null;
        }

        // ターゲットフラグメント or 親アクティビティがリスナの実装の時かどうかを判定して動作を分岐する
        if ((getTargetFragment() != null) && (getTargetFragment() instanceof OnAppListener)) {
            mOnAppListener = (OnAppListener) getTargetFragment();
        } else if (getActivity() instanceof OnAppListener) {
            mOnAppListener = (OnAppListener) getActivity();
        } else {
            mOnAppListener = null;
        }
    }


    // ========================================
    // ゲッター
    // ========================================
    @Override
    public String getTitle()
    {
        // Returns null once disposeWebView or onDestroyView has cleared the field.
        return mWebView == null ? null : mWebView.getTitle();
    }

    // ========================================
    // イベント用インターフェイス
    // ========================================

    /**
     * ロードイベント発生を通知する為のインターフェイス
     */
    public interface OnWebViewListener
    {
        void onLoadFinished(String title);
    }

    public interface OnMenuClickListener
    {
        void onMenuClick(AppEnum.TypeMenu type, String url);

        /**
         * isFirstTab is true only for a TOP callback whose login_force value is 1.
         */
        void onMenuClick(AppEnum.TypeMenu type, String url, boolean isFirstTab);
    }

    public interface OnAppListener
    {
        /**
         * Coordinates and title come from the MAP callback's lat, lon and title path parameters.
         */
        void onMap(double lat, double lon, String title);

        /**
         * Called after the coupon ID has been saved under KeyInt.coupon_id.
         */
        void onSelectCoupon();
    }

}
