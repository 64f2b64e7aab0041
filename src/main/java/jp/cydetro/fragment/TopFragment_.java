/*
 * Subclass of TopFragment that supplies its lifecycle wiring. onCreate loads the error and
 * progress strings, copies the mArgUrl argument and calls calledAfterInject, all before the base
 * onCreate. onCreateView inflates the web view layout, and onViewCreated binds mWebView and
 * mProgressBar and then calls calledAfterViews. No instance state is saved here. Toast and dialog
 * methods are re-dispatched to the UI thread through UiThreadExecutor, and builder() creates
 * instances whose argument bundle carries the URL.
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

public final class TopFragment_
    extends TopFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's mArgUrl setter and injectFragmentArguments_; both sides
     * must use this constant for the URL to arrive.
     */
    public final static String M_ARG_URL_ARG = "mArgUrl";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so the registration in init_ targets it, then puts the
        // previous one back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created or after it is destroyed, rather than throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class takes precedence; fragment_webview is inflated only when the
        // base returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_webview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references stops the fragment from holding the destroyed WebView and
        // progress bar.
        contentView_ = null;
        mWebView = null;
        mProgressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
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
        // Arguments are injected before calledAfterInject, so that hook already sees mArgUrl, and
        // both run before super.onCreate.
        injectFragmentArguments_();
        calledAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment through the notifier registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mWebView = ((WebView) hasViews.internalFindViewById(R.id.mWebView));
        mProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.mProgressBar));
        // Runs after both view fields are assigned, even if either lookup returned null.
        calledAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or no URL key, mArgUrl keeps its current value; a key that is present
        // with a null value sets it to null.
        if (args!= null) {
            if (args.containsKey(M_ARG_URL_ARG)) {
                mArgUrl = args.getString(M_ARG_URL_ARG);
            }
        }
    }

    @Override
    void showToast(final String msg) {
        // Runs the base showToast on the UI thread with an empty id and zero delay, so it can be
        // called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TopFragment_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    void showToast(final int msgResId) {
        // Same UI-thread dispatch, for a string resource id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TopFragment_.super.showToast(msgResId);
            }

        }
        , 0);
    }

    @Override
    public void dismissProgressDialog() {
        // Dismissal is also dispatched to the UI thread, so callers on any thread may end the
        // progress dialog.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TopFragment_.super.dismissProgressDialog();
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TopFragment>
    {


        @Override
        public TopFragment build() {
            // Always creates the subclass, so the argument injection and view binding above apply,
            // and attaches the accumulated bundle.
            TopFragment_ fragment_ = new TopFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mArgUrl(String mArgUrl) {
            // Stores the URL under the shared key and returns this for chaining, as in
            // builder().mArgUrl(url).build().
            args.putString(M_ARG_URL_ARG, mArgUrl);
            return this;
        }

    }

}
