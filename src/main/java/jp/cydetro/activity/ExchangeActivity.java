/*
 * Exchange screen that opens with ExchangeFragment and answers its callbacks by placing web-view
 * fragments in BaseActivity's container.
 */
package jp.cydetro.activity;

import jp.cydetro.MyConst;
import jp.cydetro.R;
import jp.cydetro.fragment.ExchangeFragment;
import jp.cydetro.fragment.ExchangeFragment_;
import jp.cydetro.fragment.WebViewFragment;
import jp.cydetro.fragment.WebViewFragment_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_sub_system)
public class ExchangeActivity extends SubActivityAbstract implements ExchangeFragment.OnExchange {

    @StringRes
    String exchange_title;


    @Override
    protected void calledAfterViews() {
        replace(ExchangeFragment_.builder().build(), ExchangeFragment.class.getSimpleName());
    }

    @Override
    public void onHistory() {
        // Hides the current fragment instead of removing it, so back shows it again with its
        // state. The tag comes from the inherited getCurrentFragmentTag.
        hideAddAndBackStack(
                WebViewFragment_.builder().mArgUrl(MyConst.URL_EXCHANGE_HISTORY).build(),
                WebViewFragment.class.getSimpleName(),
                getCurrentFragmentTag());
    }

    @Override
    public void onFinished(String url) {
        // Replaces the current fragment, which back restores.
        replaceAddToBackStack(
                WebViewFragment_.builder().mArgUrl(url).build(),
                WebViewFragment.class.getSimpleName());
    }
}
