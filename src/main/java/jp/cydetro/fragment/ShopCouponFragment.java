/*
 * Walks the member through a shop coupon's photo mission: it loads membership status and the
 * coupon, takes a photo through CameraActivity, crops it square and uploads it with the device
 * location. The coupon id comes from preferences. On first display calledAfterViews chains
 * getMemberInfo, getShopCoupon and setShopCoupon, while later view recreations redraw from saved
 * instance state instead. The camera path runs permission check, location fix, camera, crop and
 * then setCropImage, and uploadPicture sends coupon.jpg with the stored coordinates and the public
 * checkbox state. The listener chosen in onAttach receives the title, SMS taps and the finished
 * upload's URL.
 */
package jp.cydetro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import jp.melrovio.commons.utility.AssetsUtil;
import jp.melrovio.commons.utility.FileUtil;
import jp.melrovio.commons.utility.LogUtil;
import jp.cydetro.FusedLocationService;
import jp.cydetro.MyApplication;
import jp.cydetro.R;
import jp.cydetro.activity.CameraActivity;
import jp.cydetro.activity.CameraActivity_;
import jp.cydetro.api.ApiBase;
import jp.cydetro.api.MemberInfoApi;
import jp.cydetro.api.NetworkConnectException;
import jp.cydetro.api.ShopCouponApi;
import jp.cydetro.api.ShopCouponPictureApi;
import jp.cydetro.result.ShopCoupon;
import jp.cydetro.utility.PermissionUtil;
import jp.cydetro.utility.PrefUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.commons.io.FileUtils;

/**
 * @see jp.cydetro.fragment.ShopCouponFragment_
 */
@EFragment(R.layout.fragment_shop_coupon)
public class ShopCouponFragment extends BaseFragmentAbstract
        implements BaseFragmentAbstract.FragmentDisplayInterface {

    @ViewById
    RelativeLayout mLayout;

    private OnShopCouponListener mListener;
    /**
     * onLoadFinished receives getTitle(), which is null until a coupon has loaded. onFinished
     * receives the URL returned by the upload.
     */
    public interface OnShopCouponListener {
        void onFinished(String url);
        void onLoadFinished(String title);
        void onSms();
    }

    @ViewById
    LinearLayout mLayoutPicture;
    @ViewById
    TextView mTextTitle;
    @ViewById
    ImageView mImagePicture;
    @ViewById
    TextView mTextComment;
    @ViewById
    TextView mTextMission;
    @ViewById
    TextView mTextExpire;
    @ViewById
    Button mBtnCamera;
    @ViewById
    CheckBox mCheckOpen;
    @ViewById
    Button mBtnUpload;
    @StringRes
    String dialog_err_title_shop_coupon_picture;
    @StringRes
    String dialog_err_msg_shop_coupon_picture;
    @StringRes
    String dialog_err_msg_shop_coupon_permission;
    @StringRes
    String dialog_err_msg_coupon_picture;

    @ViewById
    TextView mTextSms;
    @ViewById
    Button mBtnSms;


    /**
     * Saved across recreation together with the fields below, so a rebuilt view can be redrawn
     * without another request.
     */
    @InstanceState
    boolean mIsCertified = false;
    /**
     * Read from preferences in calledAfterViews, where Integer.MIN_VALUE means no coupon was
     * stored.
     */
    @InstanceState
    int mCouponId;
    @InstanceState
    ShopCoupon mShopCoupon = null;
    /**
     * Filled by the location callback just before the camera starts, and sent with the upload.
     */
    @InstanceState
    double mLatitude;
    @InstanceState
    double mLongitude;

    @StringRes
    String dialog_title_coupon_picture;
    @StringRes
    String dialog_msg_coupon_picture;

    private MemberInfoApi mMemberInfoApi;
    private ShopCouponApi mShopCouponApi;
    private ShopCouponPictureApi mShopCouponPictureApi;
    /**
     * Fixed file names inside FILE_DIR: the raw camera shot and its square crop. The crop name
     * also names the asset used when no crop file exists.
     */
    private static final String CAMERA_PICTURE_NAME = "camera.jpg"
                              , CROPPED_PICTURE_NAME = "coupon.jpg";
    /**
     * Resolved once, when the class is initialised.
     */
    private static final String FILE_DIR = FileUtil.getPath();

    /**
     * Output of the last successful crop. When it is non-null, the preview and upload controls are
     * shown again after recreation.
     */
    @InstanceState
    Uri mCropUri = null;

    @AfterViews
    void calledAfterViews() {
        // A first display, or the first one after refresh, loads from the server. Otherwise the
        // saved coupon and crop are redrawn without a request.
        if (!mIsCalledAfterViews) {
            mLayout.setVisibility(View.GONE);
            mCouponId = PrefUtil.get(PrefUtil.KeyInt.coupon_id, Integer.MIN_VALUE);
            // For example, after a successful upload removes coupon_id, the lookup returns
            // Integer.MIN_VALUE and the screen reports an error instead of loading.
            if (mCouponId == Integer.MIN_VALUE) {
                onServerError(dialog_err_msg_coupon_picture);
                return;
            }
            // The progress dialog opened here stays up across both requests and is dismissed in
            // setShopCoupon.
            showProgressDialog();
            getMemberInfo();
        } else {
            setShopCoupon();
            if (mCropUri != null) {
                setCropImage();
            }
        }
    }

    /**
     * Set true only at the end of setShopCoupon, so a failed load leaves it false and the next
     * view creation loads again.
     */
    @InstanceState
    boolean mIsCalledAfterViews = false;
    @Override
    public void refresh() {
        // The next calledAfterViews then repeats the full load.
        mIsCalledAfterViews = false;
    }

    private void getMemberInfo() {
        try {
            mMemberInfoApi = new MemberInfoApi(new ApiBase.OnFinished() {
                @Override
                public void onSuccess() {
                    // The certification flag is stored before the coupon request, so setShopCoupon
                    // can choose between the picture section and the SMS prompt.
                    mIsCertified = mMemberInfoApi.isCertified();
                    getShopCoupon();
                }

                @Override
                public void onError(String error) {
                    onServerError(error);
                }
            });
            mMemberInfoApi.exec();
        } catch (NetworkConnectException e) {
            onNetworkError();
        }
    }
    private void getShopCoupon() {
        try {
            mShopCouponApi = new ShopCouponApi(new ApiBase.OnFinished() {
                @Override
                public void onSuccess() {
                    // May be null. setShopCoupon then leaves the coupon texts and image untouched
                    // but still reveals the layout.
                    mShopCoupon = mShopCouponApi.getShopCoupon();
                    setShopCoupon();
                }

                @Override
                public void onError(String error) {
                    onServerError(error);
                }
            }, mCouponId);
            mShopCouponApi.exec();
        } catch (NetworkConnectException e) {
            onNetworkError();
        }
    }

    @UiThread
    void setShopCoupon() {
        // On a first load mShopCoupon is already set, so the listener gets the shop title. A null
        // coupon passes null.
        if (mListener != null) mListener.onLoadFinished(getTitle());

        if (mIsCertified) {
            mLayoutPicture.setVisibility(View.VISIBLE);
            mTextSms.setVisibility(View.GONE);
            mBtnSms.setVisibility(View.GONE);
        } else {
            mLayoutPicture.setVisibility(View.GONE);
            mTextSms.setVisibility(View.VISIBLE);
            mBtnSms.setVisibility(View.VISIBLE);
        }

        if (mShopCoupon != null) {
            mTextTitle.setText(mShopCoupon.title);
            mTextComment.setText(mShopCoupon.comment);
            mTextMission.setText(mShopCoupon.mission);
            mTextExpire.setText(mShopCoupon.expire_date);
            mBtnCamera.setEnabled(true);
            // The check box and upload button stay hidden until a crop exists; setCropImage
            // reveals them.
            mCheckOpen.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            // Skips Picasso's memory cache and the fade-in for the coupon image.
            Picasso.with(MyApplication.getInstance().getApplicationContext()).load(mShopCoupon.picture)
                    .skipMemoryCache().noFade().into(mImagePicture);
        }

        // Shown only now, having been hidden at the start of a first load.
        mLayout.setVisibility(View.VISIBLE);
        dismissProgressDialog();

        mIsCalledAfterViews = true;
    }

    @Click
    void mBtnSms() {
        if (mListener != null) mListener.onSms();
    }

    @Click
    void mBtnCamera() {
        if (!lock()) return;

        // If requestAllPermission returns false, the check runs at once. Otherwise it runs from
        // the permission callback below.
        if (!PermissionUtil.requestAllPermission(this)) {
            onRequestPermissionsResult();
        }
    }

    /**
     * requestCode and the result arrays are ignored. After 200 ms the private check reads the
     * current permission state directly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 少し遅らせてから権限を確認する
        new Handler().postDelayed(
                        () -> onRequestPermissionsResult(), 200);
    }
    private void onRequestPermissionsResult() {
        // Both camera and location permission are required, and either one missing stops here with
        // an alert.
        if (!PermissionUtil.hasCameraPermission(getContext()) || !PermissionUtil.hasLocationPermission(getContext())) {
            showAlertDialog(dialog_err_title_shop_coupon_picture, dialog_err_msg_shop_coupon_permission);
            return;
        }

        showProgressDialog();
        getLocation(new FusedLocationService.FusedLocationListener() {
            @Override
            public void onLocation(double latitude, double longitude) {
                // Stored before the camera starts, so the upload carries the position taken when
                // the camera was opened.
                mLatitude = latitude;
                mLongitude = longitude;

                CameraActivity_.intent(ShopCouponFragment.this)
                        .mArgFileDir(FILE_DIR)
                        .mArgFileName(CAMERA_PICTURE_NAME)
                        .startForResult(CameraActivity.CAMERA_REQUEST);

                dismissProgressDialog();

            }

            @Override
            public void onTimeout(String error) {
                dismissProgressDialog();
                // The error text is placed into the message's format placeholder; onError below
                // does the same.
                showAlertDialog(dialog_err_title_shop_coupon_picture, String.format(dialog_err_msg_shop_coupon_picture, error));
            }

            @Override
            public void onError(String error) {
                dismissProgressDialog();
                showAlertDialog(dialog_err_title_shop_coupon_picture, String.format(dialog_err_msg_shop_coupon_picture, error));
            }
        });
    }

    @OnActivityResult(CameraActivity.CAMERA_REQUEST)
    void onResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A successful shot goes straight to cropping. Any other result deletes the camera
            // file.
            beginCrop(Uri.fromFile(FileUtils.getFile(FILE_DIR, CAMERA_PICTURE_NAME)));
        } else {
            FileUtil.delete(CAMERA_PICTURE_NAME);
        }
    }
    @OnActivityResult(Crop.REQUEST_CROP)
    void onResultCrop(int resultCode, Intent data) {
        handleCrop(resultCode, data);
    }
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(FileUtils.getFile(FILE_DIR, CROPPED_PICTURE_NAME));
        // Writes a square crop to coupon.jpg. The result returns to this fragment under
        // Crop.REQUEST_CROP.
        Crop.of(source, destination).asSquare().start(getActivity(), this);
    }
    private void handleCrop(int resultCode, Intent data) {
        // The raw shot is deleted whatever the crop result. A cancelled crop keeps any earlier
        // mCropUri and preview.
        FileUtil.delete(CAMERA_PICTURE_NAME);

        if (resultCode == Activity.RESULT_OK) {
            mCropUri = Crop.getOutput(data);
            setCropImage();

        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop errors are only logged, and the screen keeps its previous state.
            LogUtil.save(LogUtil.Level.ERR, Crop.getError(data).getMessage());
        }
    }
    @UiThread
    void setCropImage() {
        if (mCropUri != null) {
            // Skipping the memory cache means a new crop written to the same coupon.jpg path is
            // read again rather than served from memory.
            Picasso.with(MyApplication.getInstance().getApplicationContext()).load(mCropUri)
                    .skipMemoryCache().noFade().into(mImagePicture);

            mCheckOpen.setVisibility(View.VISIBLE);
            mBtnUpload.setVisibility(View.VISIBLE);
            // Switches the camera button to its retake look once a photo exists.
            mBtnCamera.setBackgroundResource(R.drawable.selector_button_retake);
        }
    }
    @Click
    void mBtnUpload() {
        uploadPicture();
    }
    public void uploadPicture() {
        if (!lock()) return;
        showProgressDialog();

        // Callable directly as well as from mBtnUpload, under the same lock.
        File pictureFile = FileUtils.getFile(FILE_DIR, CROPPED_PICTURE_NAME);
        String filePath = pictureFile.getPath();
        // If no crop file exists, the bundled asset of the same name is written there and uploaded
        // instead. A write failure is only logged, and the request still goes out with this path.
        if (!pictureFile.exists()) {
            try {
                // ファイルが無い場合はアセットの画像を書き出す
                FileUtils.writeByteArrayToFile(pictureFile, AssetsUtil.readBytes(CROPPED_PICTURE_NAME));
            } catch (IOException e) {
                LogUtil.save(e);
            }
        }

        try {
            mShopCouponPictureApi = new ShopCouponPictureApi(new ApiBase.OnFinished() {
                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    // Removing the coupon id means the next first display of this screen reports
                    // an error instead of reloading the same coupon.
                    PrefUtil.remove(PrefUtil.KeyInt.coupon_id);
                    FileUtil.delete(CROPPED_PICTURE_NAME);

                    if (mListener != null) mListener.onFinished(mShopCouponPictureApi.getUrl());
                }

                @Override
                public void onError(String error) {
                    showServerErrorDialog(error);
                }
            }, mCouponId, mCheckOpen.isChecked(), filePath, mLatitude, mLongitude);
            mShopCouponPictureApi.exec();

        } catch (NetworkConnectException e) {
            showNetworkErrorDialog();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The target fragment is used first, then the host activity; otherwise the listener is
        // null.
        if (getTargetFragment() != null && getTargetFragment() instanceof OnShopCouponListener) {
            mListener = (OnShopCouponListener) getTargetFragment();
        } else if (getActivity() instanceof OnShopCouponListener) {
            mListener = (OnShopCouponListener) getActivity();
        } else {
            mListener = null;
        }
    }

    @Override
    public String getTitle() {
        // Null until a coupon is loaded or restored.
        if (mShopCoupon != null) return mShopCoupon.shop_title;
        else                     return null;
    }
}
