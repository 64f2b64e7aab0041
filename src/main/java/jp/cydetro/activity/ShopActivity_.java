/*
 * Final subclass of ShopActivity that loads the inherited dialog strings and reads the URL and
 * menu extras from the launching Intent. It also restores a saved flag, and after each
 * setContentView it calls calledSubSystemAfterViews. The extras are read before super.onCreate, so
 * calledAfterViews can choose the first fragment from them. The nested builder writes those extras
 * and starts the activity from a Context or either kind of Fragment. setIntent re-reads the extras
 * from a new Intent.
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

import jp.cydetro.AppEnum;
import jp.cydetro.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShopActivity_
        extends ShopActivity
        implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by the builder setters and injectExtras_, and each equals the name of
     * the field it fills.
     */
    public static final String M_ARG_MENU_EXTRA = "mArgMenu";
    public static final String M_ARG_URL_EXTRA = "mArgUrl";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so the registration at the end of init_ is made with
        // it. The old notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        setContentView(R.layout.activity_sub_system);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        dialog_title_finish_app = resources_.getString(R.string.dialog_title_finish_app);
        dialog_msg_finish_app = resources_.getString(R.string.dialog_msg_finish_app);
        dialog_err_title_network = resources_.getString(R.string.dialog_err_title_network);
        dialog_err_msg_network = resources_.getString(R.string.dialog_err_msg_network);
        dialog_err_title_server_connect = resources_.getString(R.string.dialog_err_title_server_connect);
        dialog_err_msg_server_connect = resources_.getString(R.string.dialog_err_msg_server_connect);
        // Extras are read before super.onCreate, so mArgUrl and mArgMenu are set before any view
        // callback.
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

    public static ShopActivity_.IntentBuilder_ intent(Context context) {
        return new ShopActivity_.IntentBuilder_(context);
    }

    public static ShopActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ShopActivity_.IntentBuilder_(fragment);
    }

    public static ShopActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ShopActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No views are bound here. Fragment setup happens in calledAfterViews.
        calledSubSystemAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_ARG_URL_EXTRA)) {
                // A missing key leaves mArgUrl unchanged.
                mArgUrl = extras_.getString(M_ARG_URL_EXTRA);
            }
            if (extras_.containsKey(M_ARG_MENU_EXTRA)) {
                // The enum travels as a Serializable, which is why it is read back with a cast.
                // Without the key, mArgMenu keeps its SHOP_SEARCH default.
                mArgMenu = ((AppEnum.TypeMenu) extras_.getSerializable(M_ARG_MENU_EXTRA));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_.
        outState.putBoolean("mIsCalledAfterViews", mIsCalledAfterViews);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the fields change. The fragment already shown is not replaced here.
        injectExtras_();
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first launch there is no bundle, so the flag keeps its field default.
        if (savedInstanceState == null) {
            return ;
        }
        mIsCalledAfterViews = savedInstanceState.getBoolean("mIsCalledAfterViews");
    }

    /**
     * Builds the Intent for ShopActivity_, with setters for the URL and menu extras.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ShopActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ShopActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context. If the fragment is not attached, that
            // context is null.
            super(fragment.getActivity(), ShopActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ShopActivity_.class);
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

        /**
         * For example, intent(context).mArgMenu(AppEnum.TypeMenu.SHOP_COUPON).start() opens the
         * coupon list first, and mArgUrl is not needed in that case.
         */
        public ShopActivity_.IntentBuilder_ mArgUrl(String mArgUrl) {
            return super.extra(M_ARG_URL_EXTRA, mArgUrl);
        }

        public ShopActivity_.IntentBuilder_ mArgMenu(AppEnum.TypeMenu mArgMenu) {
            return super.extra(M_ARG_MENU_EXTRA, mArgMenu);
        }

    }

}
