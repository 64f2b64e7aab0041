/*
 * Reports whether an active network exists and is connected, using the application's
 * ConnectivityManager.
 */
package jp.cydetro.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.cydetro.MyApplication;

public class NetworkUtil {

    private NetworkUtil() {

    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device is offline, so false is returned without further
        // queries.
        if (cm.getActiveNetworkInfo() != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo.isConnected();
        } else {
            return false;
        }
    }

}
