/*
 * Web view fragment that, once its page has loaded, calls the page's init script with the API base
 * URL, the stored session id and the coupon id, and repeats that call on every later resume.
 */
package jp.cydetro.fragment;

import android.webkit.WebView;

import jp.cydetro.MyConst;
import jp.cydetro.R;
import jp.cydetro.utility.PrefUtil;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_webview)
public class TopFragment extends WebViewFragment {
    /**
     * Set after the first page load; until then onResume skips init, so the script only runs
     * against a loaded page.
     */
    private boolean mPageFinished = false;

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        init();
        mPageFinished = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPageFinished) {
            init();
        }
    }

    /**
     * 初期処理
     */
    private void init() {
        String sessionId = PrefUtil.get(PrefUtil.KeyStr.session_id, null);
        // passes the API base URL, session id and coupon id to the page script
        int couponId = PrefUtil.get(PrefUtil.KeyInt.coupon_id, Integer.MIN_VALUE);
        mWebView.loadUrl(String.format("javascript:init('%s', '%s', %d);",
                MyConst.URL_API_BASE + "/", sessionId,
                couponId != Integer.MIN_VALUE ? couponId : null));
    }
}
