/*
 * Final subclass of HelpActivity that carries out its annotation-driven setup. During onCreate it
 * loads the inherited dialog strings from resources, restores a saved flag and registers itself
 * for view-change notices. Once the content view is set, it binds the pager and close button,
 * hooks the button click to mButtonClose, and then calls calledSubSystemAfterViews. The static
 * intent methods return a builder that starts this activity from a Context, a platform Fragment or
 * a support Fragment.
 */
package jp.cydetro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.cydetro.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HelpActivity_
        extends HelpActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Owned by this activity. Each setContentView overload fires it, and onViewChanged runs in
     * response.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is installed as the current one, registerOnViewChangedListener in
        // init_ adds this activity to it. The previous notifier is put back after super.onCreate
        // so that later registrations do not land here.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // Called after the old notifier is restored. The override notifies onViewChangedNotifier_
        // directly, so view binding still happens.
        setContentView(R.layout.activity_help);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Must run inside the replaceNotifier window opened in onCreate, or the listener would be
        // registered with a different notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These inherited fields are filled before super.onCreate, so the base class can use them
        // from its first lifecycle callback.
        dialog_title_finish_app = resources_.getString(R.string.dialog_title_finish_app);
        dialog_msg_finish_app = resources_.getString(R.string.dialog_msg_finish_app);
        dialog_err_title_network = resources_.getString(R.string.dialog_err_title_network);
        dialog_err_msg_network = resources_.getString(R.string.dialog_err_msg_network);
        dialog_err_title_server_connect = resources_.getString(R.string.dialog_err_title_server_connect);
        dialog_err_msg_server_connect = resources_.getString(R.string.dialog_err_msg_server_connect);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change triggers a rebind. Calling setContentView again looks the views up
        // again and calls calledSubSystemAfterViews again.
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

    /**
     * Typical use is HelpActivity_.intent(this).start().
     */
    public static HelpActivity_.IntentBuilder_ intent(Context context) {
        return new HelpActivity_.IntentBuilder_(context);
    }

    public static HelpActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new HelpActivity_.IntentBuilder_(fragment);
    }

    public static HelpActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new HelpActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either lookup returns null if the layout lacks that id. Only the button is null-checked
        // before use.
        mPager = ((ViewPager) hasViews.internalFindViewById(R.id.mPager));
        mButtonClose = ((Button) hasViews.internalFindViewById(R.id.mButtonClose));
        if (mButtonClose!= null) {
            mButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HelpActivity_.this.mButtonClose();
                }
            });
        }
        // Called last, after both view fields are assigned.
        calledSubSystemAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_.
        outState.putBoolean("mIsCalledAfterViews", mIsCalledAfterViews);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first launch there is no bundle, so the flag keeps its field default.
        if (savedInstanceState == null) {
            return ;
        }
        mIsCalledAfterViews = savedInstanceState.getBoolean("mIsCalledAfterViews");
    }

    /**
     * Collects the intent and options, then launches HelpActivity_ from whichever host it was
     * created with.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<HelpActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HelpActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context. If the fragment is not attached, that
            // context is null.
            super(fragment.getActivity(), HelpActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), HelpActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

    }

}
