/*
 * Concrete subclass of TopActivity that loads the dialog strings into the inherited fields, keeps
 * the mIsCalledAfterViews flag across recreation, sends activity results to the annotated handlers
 * and offers an intent builder. In onCreate, the view-change notifier is swapped in while init_
 * registers this activity, then put back. The setContentView call that follows fires
 * onViewChanged, which calls calledSubSystemAfterViews, so screen setup runs only once the layout
 * exists.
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

public final class TopActivity_ extends TopActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was in place, so that one can be restored
        // after super.onCreate. In the meantime, the registration in init_ goes to this activity's
        // own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The strings are loaded before super.onCreate, so they are set before any TopActivity
        // code reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so TopActivity.onCreate runs before any views
        // exist; this call is what triggers onViewChanged.
        setContentView(jp.cydetro.R.layout.activity_sub_system);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong expected view type fails only where the result is
        // used.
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
        this.dialog_title_invite_entry = resources_.getString(jp.cydetro.R.string.dialog_title_invite_entry);
        this.dialog_msg_invite_entry = resources_.getString(jp.cydetro.R.string.dialog_msg_invite_entry);
        this.dialog_err_msg_invite_entry = resources_.getString(jp.cydetro.R.string.dialog_err_msg_invite_entry);
        this.dialog_err_title_qr_incorrect = resources_.getString(jp.cydetro.R.string.dialog_err_title_qr_incorrect);
        this.dialog_err_msg_qr_incorrect = resources_.getString(jp.cydetro.R.string.dialog_err_msg_qr_incorrect);
        this.dialog_err_msg_qr_permission = resources_.getString(jp.cydetro.R.string.dialog_err_msg_qr_permission);
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so every way of setting the layout reaches
        // onViewChanged.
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

    public static TopActivity_.IntentBuilder_ intent(Context context) {
        return new TopActivity_.IntentBuilder_(context);
    }

    public static TopActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new TopActivity_.IntentBuilder_(fragment);
    }

    public static TopActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new TopActivity_.IntentBuilder_(supportFragment);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case calls the handler annotated for that request code: onResultSubActivity for
        // SUB_REQUEST and onResultQr for QR_REQUEST. Any other code reaches only the superclass.
        switch (requestCode) {
            case  1:
                onResultSubActivity(resultCode);
                break;
            case  2:
                onResultQr(resultCode, data);
                break;
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        calledSubSystemAfterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TopActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TopActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity is used as the context, so the fragment must be attached
            // when the builder is made.
            super(fragment.getActivity(), TopActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), TopActivity_.class);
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
                        // A plain Context cannot receive a result, so requestCode is dropped and
                        // the activity is just started. Options are passed only from JELLY_BEAN
                        // on.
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
