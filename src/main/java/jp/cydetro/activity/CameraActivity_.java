/*
 * Subclass that its IntentBuilder_ launches for the camera screen. It reads the two file extras
 * into CameraActivity's fields, requests a full-screen window, binds the layout's views and click
 * handlers, and runs the @UiThread methods on the main thread. During onCreate it makes its own
 * OnViewChangedNotifier current so registration lands there, then sets the layout. setContentView
 * fires the notifier, whose onViewChanged callback fills the view fields, attaches the listeners
 * and finally calls calledAfterViews. IntentBuilder_ builds the launching intent with those extras
 * and can start it from a context, a platform fragment or a support fragment.
 */
package jp.cydetro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import jp.cydetro.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraActivity_ extends CameraActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The extra keys match the CameraActivity field names: the builder writes them and
     * injectExtras_ reads them.
     */
    public final static String M_ARG_FILE_DIR_EXTRA = "mArgFileDir";
    public final static String M_ARG_FILE_NAME_EXTRA = "mArgFileName";
     private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong expected type fails only where the result is used.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Window window_ = getWindow();
        // Set before super.onCreate so the window is created without a status bar.
        window_.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Extras are read here, before any view callback, so calledAfterViews and the click
        // handlers see the intent's file path.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView form ends by notifying, and that notification is what triggers
        // onViewChanged and view binding.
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
        // The notifier swap surrounds init_ and super.onCreate, so registerOnViewChangedListener
        // in init_ attaches to this activity's notifier. The previous notifier is put back before
        // the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here notifies the listener, so views are bound and calledAfterViews
        // runs after super.onCreate.
        setContentView(R.layout.activity_camera);
    }

    public static CameraActivity_.IntentBuilder_ intent(Context context) {
        return new CameraActivity_.IntentBuilder_(context);
    }

    public static CameraActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CameraActivity_.IntentBuilder_(fragment);
    }

    public static CameraActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CameraActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        fl_camera = ((FrameLayout) hasViews.internalFindViewById(R.id.fl_camera));
        mLayoutPicture = ((FrameLayout) hasViews.internalFindViewById(R.id.mLayoutPicture));
        mImagePicture = ((ImageView) hasViews.internalFindViewById(R.id.mImagePicture));
        mProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.mProgressBar));
        mBtnTake = ((Button) hasViews.internalFindViewById(R.id.mBtnTake));
        mBtnRetake = ((Button) hasViews.internalFindViewById(R.id.mBtnRetake));
        mBtnOk = ((Button) hasViews.internalFindViewById(R.id.mBtnOk));
        mBtnChange = ((Button) hasViews.internalFindViewById(R.id.mBtnChange));
        {
            View view = hasViews.internalFindViewById(R.id.mBtnCancel);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CameraActivity_.this.mBtnCancel();
                    }

                }
                );
            }
        }
        // Each button gets a handler only if the layout contains it.
        if (mBtnTake!= null) {
            mBtnTake.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CameraActivity_.this.mBtnTake();
                }

            }
            );
        }
        if (mBtnOk!= null) {
            mBtnOk.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CameraActivity_.this.mBtnOk();
                }

            }
            );
        }
        if (mBtnChange!= null) {
            mBtnChange.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CameraActivity_.this.mBtnChange();
                }

            }
            );
        }
        if (mBtnRetake!= null) {
            mBtnRetake.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CameraActivity_.this.mBtnRetake();
                }

            }
            );
        }
        // Runs last, after every field it uses has been bound.
        calledAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // An absent key leaves the field's initializer default. A key present with a
            // non-String value sets the field to null, because Bundle.getString returns null in
            // that case.
            if (extras_.containsKey(M_ARG_FILE_DIR_EXTRA)) {
                mArgFileDir = extras_.getString(M_ARG_FILE_DIR_EXTRA);
            }
            if (extras_.containsKey(M_ARG_FILE_NAME_EXTRA)) {
                mArgFileName = extras_.getString(M_ARG_FILE_NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so the fields follow the latest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void setTakePictureDisabled() {
        // Hands the call to UiThreadExecutor with no delay, and it runs the CameraActivity body on
        // the main thread, so callers need not be on the main thread themselves.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CameraActivity_.super.setTakePictureDisabled();
            }

        }, 0L);
    }

    @Override
    void showPictureView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CameraActivity_.super.showPictureView();
            }

        }, 0L);
    }

    @Override
    void setPicture() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CameraActivity_.super.setPicture();
            }

        }, 0L);
    }

    /**
     * Collects extras for the launching intent; intent, context and lastOptions are inherited from
     * ActivityIntentBuilder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CameraActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CameraActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CameraActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CameraActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is picked in this order: support fragment, then platform fragment, then
            // Activity context, and the result goes back to whichever started it. A context that
            // is not an Activity can only start the screen, so no result comes back. The options
            // bundle is passed only from API 16 (JELLY_BEAN), where those overloads exist.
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
         * Writes the value under the same key that injectExtras_ reads into mArgFileDir.
         */
        public CameraActivity_.IntentBuilder_ mArgFileDir(String mArgFileDir) {
            return ((CameraActivity_.IntentBuilder_) super.extra(M_ARG_FILE_DIR_EXTRA, mArgFileDir));
        }

        public CameraActivity_.IntentBuilder_ mArgFileName(String mArgFileName) {
            return ((CameraActivity_.IntentBuilder_) super.extra(M_ARG_FILE_NAME_EXTRA, mArgFileName));
        }

    }

}
