/*
 * Stand-in for Google Play services (the device's services and Google's servers), not the real
 * library: only the classes and members this app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map without tiles: keeps its type, camera position and markers in plain fields, which
 * getMapType, getCameraPosition and getMarkers read back. The camera starts at 0,0 with zoom 0.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private int mMapType = MAP_TYPE_NORMAL;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0f, 0f);
    private final List<Marker> mMarkers = new ArrayList<>();

    GoogleMap() {
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * No main-thread check in this stub; the Maps SDK throws IllegalStateException off the main
     * thread.
     */
    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.getPosition();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Stand-in only: the markers added so far, in order.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }
}
