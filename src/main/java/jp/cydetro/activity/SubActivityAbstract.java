/*
 * Base for sub-screen activities that host fragments. It turns menu selections reported by
 * WebViewFragment into launches of other activities or into fragment transactions, logging in
 * first when that is required. The action-bar title follows the visible fragment through two
 * paths: fragment-resume callbacks, and back-stack changes, which are listened to only between
 * onStart and onStop. The visible fragment is found by checking a fixed list of tags.
 */
package jp.cydetro.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import jp.cydetro.AppEnum;
import jp.cydetro.api.ApiBase;
import jp.cydetro.api.AuthLoginApi;
import jp.cydetro.api.NetworkConnectException;
import jp.cydetro.fragment.BaseFragmentAbstract;
import jp.cydetro.fragment.ExchangeFragment;
import jp.cydetro.fragment.MyPageProfileFragment;
import jp.cydetro.fragment.MyPageProfileFragment_;
import jp.cydetro.fragment.WebViewFragment;
import jp.cydetro.fragment.WebViewFragment_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * サブ画面のFragmentを含むActivityのベースクラス
 */
@EActivity
public abstract class SubActivityAbstract extends SubSystemActivityAbstract implements
        FragmentManager.OnBackStackChangedListener
        , WebViewFragment.OnMenuClickListener
        , WebViewFragment.OnWebViewListener {
    /**
     * getCurrentFragmentTag checks these in this order; only fragments added under these tags can
     * count as current, so no other fragment drives the title on back-stack changes.
     */
    private static final String[] TAGS = {
            ExchangeFragment.class.getSimpleName()
            , WebViewFragment.class.getSimpleName()
    };

    /**
     * Filled from the launching intent's extra of the same name.
     */
    @Extra String mArgUrl;


    // ***************************************************
    // Override OnWebViewListener
    // ***************************************************
    @Override
    public void onLoadFinished(String title) {
        // Once loading ends, the page title reported by the WebView replaces the action-bar title.
        setActionBarTitle(title);
    }


    // ***************************************************
    // Override OnMenuClickListener
    // ***************************************************
    @Override
    public void onMenuClick(AppEnum.TypeMenu menu, String arg) {
        if (null == menu) return;

        switch (menu) {
            case TOP:
                goTopActivity();
                break;
            case SHOP_SEARCH:
            case SHOP_COUPON:
            case SHOP_RESULTS:
            case SHOP_VIEW:
                // If a shop screen is already open, a new WebView is stacked over the current
                // fragment instead of opening another ShopActivity.
                if (this instanceof ShopActivity) {
                    this.hideAddAndBackStack(
                            WebViewFragment_
                                    .builder()
                                    .mArgUrl(arg)
                                    .build()
                            , WebViewFragment.class.getSimpleName()
                            , getCurrentFragmentTag()
                    );
                } else {
                    // Otherwise ShopActivity starts with the menu and the initial URL and reports
                    // back under SUB_REQUEST.
                    ShopActivity_
                            .intent(this)
                            .mArgMenu(menu)
                            .mArgUrl(arg)     // 初期WebViewのURL
                            .startForResult(SUB_REQUEST);
                }
                break;

            case EXCHANGE:
                ExchangeActivity_.intent(this).startForResult(SUB_REQUEST);
                break;

            case HELP:
                HelpActivity_.intent(this).startForResult(SUB_REQUEST);
                break;

            case PROFILE:
                // Unlike the WebView branches, this call is given no current tag.
                this.replaceAddToBackStack(MyPageProfileFragment_.builder().build(), MyPageProfileFragment.class.getSimpleName());
                break;

            default:
                // Any other menu, including one not listed here, opens arg as a URL in a new
                // WebView fragment over the visible one.
                this.hideAddAndBackStack(
                        WebViewFragment_
                                .builder()
                                .mArgUrl(arg)
                                .build()
                        , WebViewFragment.class.getSimpleName()
                        , getCurrentFragmentTag()
                );
                break;
        }
    }

    @Override
    public void onMenuClick(final AppEnum.TypeMenu menu, final String arg, boolean isLoginRequired) {
        // Login runs first; only its success performs the menu action, and a failure shows a
        // dialog instead.
        if (isLoginRequired) {
            try {
                // ログイン処理
                (new AuthLoginApi(new ApiBase.OnFinished() {

                    @Override
                    public void onSuccess() {
                        // Re-enters the two-argument overload with the captured menu and arg.
                        onMenuClick(menu, arg);
                    }

                    @Override
                    public void onError(String message) {
                        showServerErrorDialog(message);
                    }
                })).exec();
            } catch (NetworkConnectException e) {
                // ネットワークエラー表示
                this.onNetworkError(null);
            }
        } else {
            onMenuClick(menu, arg);
        }


    }


    // ***************************************************
    // Overide Activity Lifecycle
    // ***************************************************
    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so the title follows back-stack changes
        // only while the activity is started.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }


    // ***************************************************
    // Overide FragmentLifecycleCallbacks
    // ***************************************************
    @Override
    public void onFragmentResumed(Fragment fragment) {
        super.onFragmentResumed(fragment);
        // Only BaseFragmentAbstract fragments supply a title; any other fragment leaves the
        // current title in place.
        if (fragment != null && fragment instanceof BaseFragmentAbstract) {
            String title = ((BaseFragmentAbstract) fragment).getTitle();
            setActionBarTitle(title);
        }
    }


    // ***************************************************
    // Overide OnBackStackChangedListener
    // ***************************************************
    @Override
    public void onBackStackChanged() {
        // Uses the visible tagged fragment, so when none is visible the title stays as it was.
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof BaseFragmentAbstract) {
            setActionBarTitle(((BaseFragmentAbstract) fragment).getTitle());
        }
    }


    // ***************************************************
    // private Fragment manage
    // ***************************************************
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(getCurrentFragmentTag());
    }

    /**
     * 表示中のFragmentのタグを返す
     *
     * @return 表示中のFragmentのタグ。該当なしの場合はnull
     */
    protected String getCurrentFragmentTag() {
        // Returns the first tag whose fragment exists and is visible; a fragment that is added but
        // hidden is skipped.
        for (int i = 0; i < TAGS.length; i++) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            if (f != null && f.isVisible()) {
                return TAGS[i];
            }
        }
        return null;
    }
}
