/*
 * Checks and requests runtime permissions for the camera, external storage writes and location,
 * from an activity or a fragment. Each public request method hands its permission array and
 * request code to a private requestPermissions overload. Below Marshmallow that overload returns
 * false and asks nothing. Otherwise it builds rationale text with getDescriptionString. When that
 * text exists, a dialog shows first and the system request fires only once the dialog is
 * dismissed; when it doesn't, the request fires at once.
 */
package jp.cydetro.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.cydetro.R;
import jp.cydetro.fragment.dialog.AlertDialogFragment;
import jp.cydetro.fragment.dialog.AlertDialogFragment_;

import org.apache.commons.lang3.StringUtils;

public class PermissionUtil {

    /**
     * isRequestedFromFragment treats any code above PERMISSION_REQUEST_LOCATION as coming from a
     * fragment, so a new code above 3 would be misread.
     */
    public static final int PERMISSION_REQUEST_ALL = 0;
    public static final int PERMISSION_REQUEST_CAMERA = 1;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    public static final int PERMISSION_REQUEST_LOCATION = 3;

    private PermissionUtil() {

    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteExternalStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requires both fine and coarse location; if either is missing the result is false.
     */
    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests camera, storage write and fine location under PERMISSION_REQUEST_ALL, delivering
     * the result to the activity.
     */
    public static boolean requestAllPermission(FragmentActivity activity) {
        return requestPermissions(
                activity,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION
                },
                PERMISSION_REQUEST_ALL
        );
    }

    /**
     * Fragment counterpart that also lists coarse location, so the result reaches the fragment's
     * callback.
     */
    public static boolean requestAllPermission(Fragment fragment) {
        return requestPermissions(
                fragment,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                PERMISSION_REQUEST_ALL
        );
    }

    /**
     * Requests the camera alone under PERMISSION_REQUEST_CAMERA.
     */
    public static boolean requestCameraPermission(FragmentActivity activity) {
        return requestPermissions(
                activity,
                new String[]{
                        Manifest.permission.CAMERA
                },
                PERMISSION_REQUEST_CAMERA
        );
    }

    public static boolean requestWriteExternalStoragePermission(FragmentActivity activity) {
        return requestPermissions(
                activity,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE
        );
    }

    /**
     * Requests fine and coarse location together; only fine location contributes rationale text.
     */
    public static boolean requestLocationPermission(FragmentActivity activity) {
        return requestPermissions(
                activity,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                PERMISSION_REQUEST_LOCATION
        );
    }

    public static boolean requestLocationPermission(Fragment fragment) {
        return requestPermissions(
                fragment,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                PERMISSION_REQUEST_LOCATION
        );
    }

    /**
     * Returns true as soon as the request is started or scheduled; the actual grant arrives later
     * through onRequestPermissionsResult.
     */
    private static boolean requestPermissions(final FragmentActivity activity, final String[] permissions, final int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // Non-null text means a denied permission wants a rationale, so the explanation dialog
        // comes before the system prompt.
        String descriptionMessage = getDescriptionString(activity, permissions);
        if (!TextUtils.isEmpty(descriptionMessage)) {
            showPermissionDescriptionDialog(activity, descriptionMessage, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return true;
    }

    /**
     * Same flow as the activity version, but the dialog is hosted by the fragment's activity and
     * the request goes through the fragment. The fragment must be attached so getActivity() is
     * non-null.
     */
    private static boolean requestPermissions(final Fragment fragment, final String[] permissions, final int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        String descriptionMessage = getDescriptionString(fragment.getActivity(), permissions);
        if (!TextUtils.isEmpty(descriptionMessage)) {
            showPermissionDescriptionDialog(fragment.getActivity(), descriptionMessage, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    fragment.requestPermissions(permissions, requestCode);
                }
            });
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
        return true;
    }

    /**
     * Collects rationale lines for permissions that are not granted and for which the system
     * advises a rationale, which happens after an earlier denial. The lines are joined with
     * newlines into the permission_description format. Returns null when none qualify. Example:
     * with camera and fine location both denied before, the result holds two lines. With camera
     * granted and location never asked, it is null.
     */
    @Nullable
    private static String getDescriptionString(Activity activity, String[] permissions) {
        ArrayList<String> permissionNames = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    // Generated resource ids are positive, so -1 marks no text. Coarse location
                    // has no case, so fine plus coarse yields one location line, not two.
                    int id = -1;
                    switch (permission) {
                        case Manifest.permission.CAMERA:
                            id = R.string.permission_description_camera;
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            id = R.string.permission_description_write_external_storage;
                            break;
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            id = R.string.permission_description_location;
                            break;
                    }
                    if (id > 0) {
                        permissionNames.add(activity.getString(id));
                    }
                }
            }
        }
        if (permissionNames.size() > 0) {
            return activity.getString(R.string.permission_description, StringUtils.join(permissionNames, "\n"));
        }
        return null;
    }

    /**
     * Adds the dialog without a tag and commits allowing state loss, so the commit does not throw
     * if the activity has already saved its state.
     */
    private static void showPermissionDescriptionDialog(FragmentActivity activity, String message, DialogInterface.OnDismissListener listener) {
        AlertDialogFragment dialog = AlertDialogFragment_.builder()
                .title(activity.getString(R.string.permission_description_title))
                .message(message)
                .build();
        dialog.setOnDismissListener(listener);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns true for codes above 3: 3 gives false, 4 gives true.
     */
    public static boolean isRequestedFromFragment(int requestCode) {
        return requestCode > PERMISSION_REQUEST_LOCATION;
    }

}
