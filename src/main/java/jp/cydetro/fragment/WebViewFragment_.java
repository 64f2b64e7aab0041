/*
 * AndroidAnnotations subclass that wires up what WebViewFragment's annotations ask for. onCreate
 * loads the string resources, copies the URL argument and runs calledAfterInject. onCreateView
 * inflates the layout when the parent supplies none. onViewCreated binds the WebView and progress
 * bar, then runs calledAfterViews. Some UI methods are moved onto the main thread, and
 * FragmentBuilder_ creates instances that carry the URL argument.
 */
package jp.cydetro.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import jp.cydetro.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewFragment_
    extends WebViewFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's mArgUrl setter and injectFragmentArguments_.
     */
    public final static String M_ARG_URL_ARG = "mArgUrl";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is installed only while init_ runs, so the registration in
        // init_ reaches it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, so lookups outside that span bind
     * null views.
     */
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_webview only when the parent returned no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_webview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Bound views are cleared along with the layout, so nothing keeps holding the old view
        // hierarchy.
        mWebView = null;
        mProgressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity; onCreate runs after attach, so one is present here.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dialog_err_title_network = resources_.getString(R.string.dialog_err_title_network);
        dialog_err_msg_network = resources_.getString(R.string.dialog_err_msg_network);
        dialog_err_title_server_connect = resources_.getString(R.string.dialog_err_title_server_connect);
        dialog_err_msg_server_connect = resources_.getString(R.string.dialog_err_msg_server_connect);
        dialog_doing = resources_.getString(R.string.dialog_doing);
        dialog_err_title_search_location = resources_.getString(R.string.dialog_err_title_search_location);
        dialog_err_msg_search_location = resources_.getString(R.string.dialog_err_msg_search_location);
        dialog_err_msg_location_permission = resources_.getString(R.string.dialog_err_msg_location_permission);
        // Arguments are copied before calledAfterInject, so mArgUrl is already set when the URL is
        // rewritten.
        injectFragmentArguments_();
        calledAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and then calls calledAfterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebViewFragment_.FragmentBuilder_ builder() {
        return new WebViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mWebView = ((WebView) hasViews.internalFindViewById(R.id.mWebView));
        mProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.mProgressBar));
        // Runs only after both fields are bound, so load() inside it can use mWebView.
        calledAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(M_ARG_URL_ARG)) {
                mArgUrl = args.getString(M_ARG_URL_ARG);
            }
        }
    }

    @Override
    void showToast(final String msg) {
        // Posts the base call to the main thread with no delay, because toasts must be shown from
        // there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WebViewFragment_.super.showToast(msg);
            }

        }
        , 0);

    }

    @Override
    void showToast(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WebViewFragment_.super.showToast(resId);
            }

        }
        , 0);

    }

    @Override
    public void dismissProgressDialog() {
        // The location callbacks call this, so the dismissal is moved onto the main thread before
        // the base class runs it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WebViewFragment_.super.dismissProgressDialog();
            }

        }
        , 0);

    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WebViewFragment_.FragmentBuilder_, WebViewFragment>
    {


        @Override
        public WebViewFragment build() {
            // The builder's bundle becomes the fragment's arguments, which
            // injectFragmentArguments_ reads back during onCreate.
            WebViewFragment_ fragment_ = new WebViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public WebViewFragment_.FragmentBuilder_ mArgUrl(String mArgUrl) {
            // Stored under M_ARG_URL_ARG. A null or empty URL leaves mUrl unset, so load() never
            // shows the WebView.
            args.putString(M_ARG_URL_ARG, mArgUrl);
            return this;
        }

    }

}
