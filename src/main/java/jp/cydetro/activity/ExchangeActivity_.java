/*
 * Subclass that its IntentBuilder_ launches for the exchange screen. While its own
 * OnViewChangedNotifier is current in onCreate, it fills inherited string fields from resources,
 * reads the mArgUrl extra, restores the mIsCalledAfterViews flag and registers for view changes.
 * Setting the layout then notifies it, and onViewChanged hands off to the inherited
 * calledSubSystemAfterViews. The flag is written back in onSaveInstanceState so it survives
 * recreation. IntentBuilder_ builds the launching intent with the URL extra.
 */
package jp.cydetro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import jp.cydetro.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExchangeActivity_
    extends ExchangeActivity
    implements HasViews, OnViewChangedListener
{

    public final static String M_ARG_URL_EXTRA = "mArgUrl";
     private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // The strings are loaded before super.onCreate, so they are set before any superclass
        // lifecycle code can read them.
        Resources resources_ = this.getResources();
        dialog_title_finish_app = resources_.getString(R.string.dialog_title_finish_app);
        dialog_msg_finish_app = resources_.getString(R.string.dialog_msg_finish_app);
        dialog_err_title_network = resources_.getString(R.string.dialog_err_title_network);
        dialog_err_msg_network = resources_.getString(R.string.dialog_err_msg_network);
        dialog_err_title_server_connect = resources_.getString(R.string.dialog_err_title_server_connect);
        dialog_err_msg_server_connect = resources_.getString(R.string.dialog_err_msg_server_connect);
        exchange_title = resources_.getString(R.string.exchange_title);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        // Registration has to happen inside the notifier swap in onCreate, and it does because
        // init_ is called there.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs with this activity's notifier current, and the previous notifier is restored
        // after super.onCreate. The layout set next triggers onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_sub_system);
    }

    public static ExchangeActivity_.IntentBuilder_ intent(Context context) {
        return new ExchangeActivity_.IntentBuilder_(context);
    }

    public static ExchangeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ExchangeActivity_.IntentBuilder_(fragment);
    }

    public static ExchangeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ExchangeActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_ARG_URL_EXTRA)) {
                // Written to the inherited mArgUrl. An absent key leaves its current value, and a
                // non-String value reads as null.
                mArgUrl = extras_.getString(M_ARG_URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps mArgUrl in step with the newest intent.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the inherited flag under a fixed key that restoreSavedInstanceState_ reads back.
        outState.putBoolean("mIsCalledAfterViews", mIsCalledAfterViews);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first start there is no saved state, so the flag keeps its initial value.
        if (savedInstanceState == null) {
            return ;
        }
        mIsCalledAfterViews = savedInstanceState.getBoolean("mIsCalledAfterViews");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No view fields are bound here. The inherited handler is called each time a content view
        // is set.
        calledSubSystemAfterViews();
    }

    /**
     * Builder for the launching intent; intent, context and lastOptions come from
     * ActivityIntentBuilder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ExchangeActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ExchangeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ExchangeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ExchangeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is tried in order: support fragment, then platform fragment, then an
            // Activity context for a result. Otherwise it falls back to a plain start with no
            // result. Options are passed only from API 16.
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

        public ExchangeActivity_.IntentBuilder_ mArgUrl(String mArgUrl) {
            // Stores the URL under the key that injectExtras_ reads.
            return ((ExchangeActivity_.IntentBuilder_) super.extra(M_ARG_URL_EXTRA, mArgUrl));
        }

    }

}
