/*
 * Shows the page at mArgUrl in a WebViewFragment, stored under that class's tag, once the layout
 * exists.
 */
package jp.cydetro.activity;

import jp.cydetro.R;
import jp.cydetro.fragment.WebViewFragment;
import jp.cydetro.fragment.WebViewFragment_;

import org.androidannotations.annotations.EActivity;

/**
 * 汎用WebViewの表示
 * 各画面のメニューと連携してWebViewを返すのみ
 */
@EActivity(R.layout.activity_sub_system)
public class WebViewActivity extends SubActivityAbstract {
    @Override
    protected void calledAfterViews() {
        replace(WebViewFragment_.builder().mArgUrl(mArgUrl).build(), WebViewFragment.class.getSimpleName());
    }
}
