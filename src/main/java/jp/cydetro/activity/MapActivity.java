/*
 * Shows one place on a map. The title and coordinates arrive as extras, and the title is also used
 * as the action bar title. Once a map is available, the camera is centred on the point at zoom
 * 16.5 with no tilt, and a single titled marker is placed with its info window open. mMap caches
 * the map between calls and is cleared in onDestroy.
 */
package jp.cydetro.activity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import jp.cydetro.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_map)
public class MapActivity extends SubSystemActivityAbstract {

    @Extra
    String mArgTitle;

    @Extra
    double mArgLatitude;
    @Extra
    double mArgLongitude;

    private GoogleMap mMap;

    @Override
    protected void calledAfterViews() {
        setActionBarTitle(mArgTitle);
        try {
            // On first use the map arrives asynchronously. initMap and dropPins dereference mMap,
            // so they run only inside the callback after it is assigned.
            if (mMap == null) {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        initMap();
                        dropPins();
                    }
                });
                // Retains the map fragment across configuration changes.
                mapFragment.setRetainInstance(true);
            } else {
                initMap();
                dropPins();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the cache makes a later calledAfterViews request the map again.
        mMap = null;
        super.onDestroy();
    }

    private void initMap() {

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The builder starts from the current camera, so bearing is kept while target, zoom (16.5)
        // and tilt (0) are overridden.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder(mMap.getCameraPosition()).target(new LatLng(mArgLatitude, mArgLongitude)).zoom(16.5f).tilt(0).build());
        mMap.moveCamera(cameraUpdate);
    }

    private void dropPins() {
        // showInfoWindow opens the title bubble without waiting for a tap.
        mMap.addMarker(new MarkerOptions().position(new LatLng(mArgLatitude, mArgLongitude)).title(mArgTitle)).showInfoWindow();
    }

}
