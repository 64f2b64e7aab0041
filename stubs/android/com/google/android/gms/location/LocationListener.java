/*
 * Stand-in for Google Play services (the device's services and Google's servers), not the real
 * library: only the classes and members this app calls.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
