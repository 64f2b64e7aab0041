/*
 * Reports whether device location is switched on by reading secure system settings through the
 * application context. The setting it reads depends on the API level, and any case not proven off
 * counts as on.
 */
package jp.cydetro.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import jp.cydetro.MyApplication;

public class LocationUtil {

    private LocationUtil() {

    }

    @SuppressLint("InlinedApi")
    public static boolean isEnabled() {
        Context context = MyApplication.getInstance().getApplicationContext();
        // Below KitKat, a null or empty allowed-providers list means no provider is enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String status = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(status)) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From KitKat on, the location mode decides; OFF, or a missing setting caught below,
            // yields false.
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                    return false;
                }
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }
        }
        // Reached only when no off-condition matched.
        return true;
    }

}
