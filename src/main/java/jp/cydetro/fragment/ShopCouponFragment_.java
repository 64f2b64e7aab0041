/*
 * Subclass of ShopCouponFragment that supplies its lifecycle wiring. onCreate loads the dialog
 * strings and restores saved fields. onCreateView inflates the coupon layout, and onViewCreated
 * triggers onViewChanged, which binds the view fields and button listeners and then calls
 * calledAfterViews. onSaveInstanceState and restoreSavedInstanceState_ round-trip the same seven
 * fields under matching keys. Several base methods are re-dispatched to the UI thread through
 * UiThreadExecutor, and instances come from builder(), whose build() attaches the collected
 * argument bundle.
 */
package jp.cydetro.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.cydetro.R;
import jp.cydetro.result.ShopCoupon;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShopCouponFragment_
    extends ShopCouponFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Per-instance notifier: onCreate installs it so the listener registration in init_ lands
     * here, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of this fragment; it is null before onCreateView and after onDestroyView, and
     * internalFindViewById returns null in both cases.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was installed before; it is put back after
        // super.onCreate, so the swap lasts only for this creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the strings and restored fields are already set
        // when the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before the view exists or after it is destroyed yield null instead of throwing;
        // the null checks in onViewChanged depend on this.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class takes precedence, and the layout is inflated only when
        // it returns null; attachToRoot is false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_shop_coupon, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Every bound view field is cleared once the view is gone, so the fragment keeps no
        // references into the discarded hierarchy.
        super.onDestroyView();
        contentView_ = null;
        mLayout = null;
        mTextTitle = null;
        mTextComment = null;
        mTextMission = null;
        mTextExpire = null;
        mTextSms = null;
        mBtnCamera = null;
        mBtnUpload = null;
        mBtnSms = null;
        mImagePicture = null;
        mLayoutPicture = null;
        mCheckOpen = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, which holds while onCreate runs; the strings are
        // re-read on every creation, so they follow the current configuration.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dialog_err_title_network = resources_.getString(R.string.dialog_err_title_network);
        dialog_err_msg_network = resources_.getString(R.string.dialog_err_msg_network);
        dialog_err_title_server_connect = resources_.getString(R.string.dialog_err_title_server_connect);
        dialog_err_msg_server_connect = resources_.getString(R.string.dialog_err_msg_server_connect);
        dialog_doing = resources_.getString(R.string.dialog_doing);
        dialog_title_coupon_picture = resources_.getString(R.string.dialog_title_coupon_picture);
        dialog_msg_coupon_picture = resources_.getString(R.string.dialog_msg_coupon_picture);
        dialog_err_msg_coupon_picture = resources_.getString(R.string.dialog_err_msg_coupon_picture);
        dialog_err_title_shop_coupon_picture = resources_.getString(R.string.dialog_err_title_shop_coupon_picture);
        dialog_err_msg_shop_coupon_picture = resources_.getString(R.string.dialog_err_msg_shop_coupon_picture);
        dialog_err_msg_shop_coupon_permission = resources_.getString(R.string.dialog_err_msg_shop_coupon_permission);
        // Restoring last lets saved values overwrite field defaults; a null bundle on first
        // creation leaves the fields untouched.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment through the notifier registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mLayout));
        mTextTitle = ((TextView) hasViews.internalFindViewById(R.id.mTextTitle));
        mTextComment = ((TextView) hasViews.internalFindViewById(R.id.mTextComment));
        mTextMission = ((TextView) hasViews.internalFindViewById(R.id.mTextMission));
        mTextExpire = ((TextView) hasViews.internalFindViewById(R.id.mTextExpire));
        mTextSms = ((TextView) hasViews.internalFindViewById(R.id.mTextSms));
        mBtnCamera = ((Button) hasViews.internalFindViewById(R.id.mBtnCamera));
        mBtnUpload = ((Button) hasViews.internalFindViewById(R.id.mBtnUpload));
        mBtnSms = ((Button) hasViews.internalFindViewById(R.id.mBtnSms));
        mImagePicture = ((ImageView) hasViews.internalFindViewById(R.id.mImagePicture));
        mLayoutPicture = ((LinearLayout) hasViews.internalFindViewById(R.id.mLayoutPicture));
        mCheckOpen = ((CheckBox) hasViews.internalFindViewById(R.id.mCheckOpen));
        // Listeners are attached only when the layout actually contains the button; a missing id
        // leaves the field null and skips that button.
        if (mBtnSms != null) {
            mBtnSms.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShopCouponFragment_.this.mBtnSms();
                }
            });
        }
        if (mBtnCamera != null) {
            mBtnCamera.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShopCouponFragment_.this.mBtnCamera();
                }
            });
        }
        if (mBtnUpload != null) {
            mBtnUpload.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShopCouponFragment_.this.mBtnUpload();
                }
            });
        }
        // Called last so every view field and click listener is already in place when the base
        // class's post-view setup runs.
        calledAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match restoreSavedInstanceState_ exactly; mShopCoupon is stored as a
        // Serializable and mCropUri as a Parcelable, and the restore casts each back to that type.
        outState.putInt("mCouponId", mCouponId);
        outState.putBoolean("mIsCertified", mIsCertified);
        outState.putSerializable("mShopCoupon", mShopCoupon);
        outState.putParcelable("mCropUri", mCropUri);
        outState.putDouble("mLatitude", mLatitude);
        outState.putDouble("mLongitude", mLongitude);
        outState.putBoolean("mIsCalledAfterViews", mIsCalledAfterViews);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // Keys missing from the bundle yield the Bundle defaults: 0, false, 0.0 or null.
        mCouponId = savedInstanceState.getInt("mCouponId");
        mIsCertified = savedInstanceState.getBoolean("mIsCertified");
        mShopCoupon = ((ShopCoupon) savedInstanceState.getSerializable("mShopCoupon"));
        mCropUri = ((Uri) savedInstanceState.getParcelable("mCropUri"));
        mLatitude = savedInstanceState.getDouble("mLatitude");
        mLongitude = savedInstanceState.getDouble("mLongitude");
        mIsCalledAfterViews = savedInstanceState.getBoolean("mIsCalledAfterViews");
    }

    /**
     * The base handling runs first; after that only request codes 3 and 6709 are dispatched, and
     * every other code is ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // routes the picture result and the crop result to their handlers
        switch (requestCode) {
            case 3:
                onResult(resultCode, data);
                break;
            case 6709:
                onResultCrop(resultCode, data);
                break;
        }
    }

    @Override
    void showToast(final String msg) {
        // Runs the base showToast on the UI thread through UiThreadExecutor with an empty id and
        // zero delay, so it can be called from background work; msg is final so the Runnable can
        // capture it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopCouponFragment_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    void showToast(final int msgResId) {
        // Same UI-thread dispatch as the String overload, for a string resource id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopCouponFragment_.super.showToast(msgResId);
            }

        }
        , 0);
    }

    @Override
    public void dismissProgressDialog() {
        // Dismissal is routed through the UI thread too, so callers on any thread may end the
        // progress dialog.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopCouponFragment_.super.dismissProgressDialog();
            }

        }
        , 0);
    }

    @Override
    void setShopCoupon() {
        // Routed through the UI thread like the methods above; the base implementation runs on
        // that thread, not necessarily inside this call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopCouponFragment_.super.setShopCoupon();
            }

        }
        , 0);
    }

    @Override
    void setCropImage() {
        // Same UI-thread dispatch for showing the cropped image.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopCouponFragment_.super.setCropImage();
            }

        }
        , 0);
    }

    /**
     * Builder whose arguments, collected by FragmentBuilder, are attached by build() to a new
     * instance of this subclass.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ShopCouponFragment>
    {


        @Override
        public ShopCouponFragment build() {
            // Instantiates the subclass rather than ShopCouponFragment, so the lifecycle wiring
            // above is in effect.
            ShopCouponFragment_ fragment_ = new ShopCouponFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
