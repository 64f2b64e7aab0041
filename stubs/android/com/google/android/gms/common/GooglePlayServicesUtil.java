/*
 * Stand-in for Google Play services (the device's services and Google's servers), not the real
 * library: only the classes and members this app calls.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * The stand-in counts as installed and up to date on every device.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
