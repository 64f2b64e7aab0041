/*
 * Concrete subclass of WebViewActivity that loads its dialog strings, copies the mArgUrl extra
 * into the inherited field, keeps the mIsCalledAfterViews flag across recreation and offers an
 * intent builder that writes that extra. onCreate fills in the strings and the url before
 * super.onCreate. The layout set after that fires onViewChanged, which runs
 * calledSubSystemAfterViews, so the fragment is built with the url already in place.
 */
package jp.cydetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewActivity_ extends WebViewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by the builder's mArgUrl method and by injectExtras_; the two must use the
     * same name.
     */
    public final static String M_ARG_URL_EXTRA = "mArgUrl";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is held here and restored after super.onCreate, so the
        // registration in init_ goes to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate triggers onViewChanged and, with it, the view
        // setup.
        setContentView(jp.cydetro.R.layout.activity_sub_system);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        this.dialog_title_finish_app = resources_.getString(jp.cydetro.R.string.dialog_title_finish_app);
        this.dialog_msg_finish_app = resources_.getString(jp.cydetro.R.string.dialog_msg_finish_app);
        this.dialog_err_title_network = resources_.getString(jp.cydetro.R.string.dialog_err_title_network);
        this.dialog_err_msg_network = resources_.getString(jp.cydetro.R.string.dialog_err_msg_network);
        this.dialog_err_title_server_connect = resources_.getString(jp.cydetro.R.string.dialog_err_title_server_connect);
        this.dialog_err_msg_server_connect = resources_.getString(jp.cydetro.R.string.dialog_err_msg_server_connect);
        // The url extra is read here, before super.onCreate and before the layout is set, so
        // calledAfterViews already sees it.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebViewActivity_.IntentBuilder_ intent(Context context) {
        return new WebViewActivity_.IntentBuilder_(context);
    }

    public static WebViewActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new WebViewActivity_.IntentBuilder_(fragment);
    }

    public static WebViewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new WebViewActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // The field is overwritten only when the key is present, so an intent without the
            // extra keeps any earlier value. A key present with a null value sets the field to
            // null.
            if (extras_.containsKey(M_ARG_URL_EXTRA)) {
                this.mArgUrl = extras_.getString(M_ARG_URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extras again keeps mArgUrl in step with a replacement intent; this method
        // itself does not rebuild the fragment.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saving the flag lets a recreated activity tell whether the after-view setup already ran.
        savedInstanceState.putBoolean("mIsCalledAfterViews", mIsCalledAfterViews);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // getBoolean returns false when the key is absent.
        mIsCalledAfterViews = savedInstanceState.getBoolean("mIsCalledAfterViews");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        calledSubSystemAfterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WebViewActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WebViewActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity is used as the context, so the fragment must be attached
            // when the builder is made.
            super(fragment.getActivity(), WebViewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), WebViewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The start path depends on what the builder was made from: a support fragment first,
            // then a platform fragment, then an Activity context. Only these three paths get a
            // result back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive a result, so requestCode is dropped.
                        // Options are passed only from JELLY_BEAN on.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public WebViewActivity_.IntentBuilder_ mArgUrl(String mArgUrl) {
            // Stores the url under M_ARG_URL_EXTRA, which injectExtras_ reads back in the started
            // activity, and returns the builder for chaining.
            return super.extra(M_ARG_URL_EXTRA, mArgUrl);
        }

    }

}
