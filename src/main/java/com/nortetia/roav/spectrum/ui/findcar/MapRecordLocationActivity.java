/*
 * Lets the user choose a parking spot on a map and save it. Confirming takes the centre pixel of
 * the map container, converts it to map coordinates, stores the result through
 * ParkingLocationStore and closes the screen. onMapReady and onLocationChanged both read carLatLng
 * and lastLocation, which are fields of the base activity, to decide where the camera goes.
 * Without Google Play services the pin, the locate button and the confirm button are hidden.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.location.LocationChangeVo;
import com.nortetia.roav.location.LocationWrapper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapRecordLocationActivity extends BaseMapActivity {

    private LatLng selectedLocation;
    private View mapContainer;
    private float defaultZoom = 4.0f;
    private View confirmButton;

    void closeScreen(View view) {
        finish();
    }

    final void confirmLocation(View view) {
        saveSelectedLocation();
    }

    /**
     * When the map is not ready, computeMapCenter returns null, so nothing is saved and the screen
     * stays open.
     */
    private void saveSelectedLocation() {
        selectedLocation = computeMapCenter();
        if (selectedLocation != null) {
            ParkingLocationStore.getInstance().saveParkedLocation(selectedLocation);
            finish();
        }
    }

    // map position under the centre of the map container
    private LatLng computeMapCenter() {
        if (mMap == null) {
            return null;
        } else {
            // Example: a container of 1080 by 1920 pixels gives Point(540, 960), and the map
            // coordinates under that point become the saved location.
            int x = mapContainer.getWidth() / 2;
            int y = mapContainer.getHeight() / 2;
            return mMap.getProjection().fromScreenLocation(new Point(x, y));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_location;
    }

    @Override
    protected View getLocateButton() {
        return findViewById(R.id.location_view);
    }

    @Override
    protected SupportMapFragment getMapFragment() {
        return (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_park_here_map);
    }

    @Override
    protected View getMapView() {
        return mapContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(MapRecordClickListener
                .create(this));
        mapContainer = findViewById(R.id.map_container);
        findViewById(R.id.backBtn).setOnClickListener(MapRecordSecondaryClickListener
                .create(this));
        if (!LocationWrapper.isGooglePlayServicesAvailable(this)) {
            findViewById(R.id.car).setVisibility(View.GONE);
            findViewById(R.id.location_view).setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo locationChangeEvent) {
        // Events that arrive before mMap is set are dropped entirely, so lastLocation is not
        // updated until the map exists.
        if (mMap != null) {
            this.lastLocation = locationChangeEvent.getLocation();
            // The camera follows the device at zoom 16.5 only while no parked location is known;
            // once a parked location exists, the framing chosen in onMapReady is kept.
            if (carLatLng == null && this.lastLocation != null) {
                moveCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 16.5f);
            }
            updateMarker(this.lastLocation);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Camera choice: with only a parked spot the camera centres on it, with only a device
        // location it centres on that, with both it uses their midpoint and computeZoom, and with
        // neither the camera does not move.
        carLatLng = ParkingLocationStore.getInstance().getParkedLatLng();
        updateMarker(lastLocation);
        if (carLatLng != null && lastLocation == null) {
            moveCamera(carLatLng, 16.5f);
        } else if (lastLocation != null && carLatLng == null) {
            moveCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 16.5f);
        } else if (lastLocation != null) { // 两个都不为空
            // Midpoint example: a device at (10, 20) and a car at (12, 24) centre the camera on
            // (11, 22).
            moveCamera(new LatLng((lastLocation.getLatitude() + carLatLng.latitude) / 2, (lastLocation.getLongitude
                    () + carLatLng.longitude) / 2), computeZoom());
        }
    }
}
