/*
 * Abstract activity that shows a Google map with a marker drawn by hand, which the compass turns,
 * and a locate button that moves the camera to the device's last known position. onCreate picks
 * the marker image and anchor based on whether the device has a compass, then asks the subclass's
 * map fragment for the map; onMapReady stores the map, wires the locate button and reads the last
 * known location. Between onStart and onStop the orientation sensor drives onSensorChanged, which
 * updates the shared direction field and rotates the current marker. Subclasses supply the button,
 * map view and fragment, set carLatLng and lastLocation, and call computeZoom, moveCamera and
 * updateMarker.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.location.LocationUtils;
import com.nortetia.roav.location.LocationWrapper;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.UiHelper;
import com.nortetia.roav.utils.app.PermissionUtils;

public abstract class BaseMapActivity extends BaseRoavVivaActivity implements SensorEventListener, OnMapReadyCallback {

    /**
     * Request code that onRequestPermissionsResult matches to tell this activity's location prompt
     * apart from any other.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 99;
    protected GoogleMap mMap;
    protected LatLng carLatLng;
    protected Location lastLocation;
    /**
     * Checked by moveCamera, which skips animating while it is true and the current zoom is below
     * 4; moveCameraToCar resets it to false.
     */
    protected boolean zoomLimited = false;
    private SensorManager sensorManager;
    private Sensor compassSensor;
    /**
     * Last accepted heading, in the range 0 to 360 exclusive, stored as the negated sensor
     * azimuth; written by onSensorChanged and read as marker rotation by updateMarker.
     */
    private float direction;
    private SupportMapFragment mapFragment;
    private Marker marker;
    private MarkerOptions markerOptions;
    private Bitmap markerBitmap;
    private boolean hasCompass;
    /**
     * Vertical marker anchor, chosen in onCreate to match the image picked there.
     */
    private float markerAnchorV;
    private View locateButton;
    private boolean isFirstFix = false;

    /**
     * Adding 720 keeps the result non-negative for inputs down to -720, because Java's % keeps the
     * sign of the dividend; for example -30 gives 690 % 360 = 330.
     */
    private float normalizeAngle(float angle) {
        return (360 * 2 + angle) % 360;
    }

    private void loadMapAsync() {
        mapFragment = getMapFragment();
        mapFragment.getMapAsync(this);
    }

    private void createMapFragment() {
        mapFragment = new SupportMapFragment();
    }

    private void setupLocateButton() {
        locateButton = getLocateButton();
        locateButton.setVisibility(View.VISIBLE);
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locateCar();
            }
        });
    }

    /**
     * Needs both fine and coarse permission. The system request is always made; a refusal with no
     * rationale due (the prompt is no longer shown) leads to the settings dialog instead.
     */
    private void locateCar() {
        if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Permission alone is not enough; with location services off, the dialog asks the user
            // to turn them on and the camera does not move.
            if (!LocationWrapper.isLocationEnabled(getApplicationContext())) {
                UiHelper.showLocationDialog(this, getString(R.string.enable_location_to_find_car), null);
            } else {
                moveCameraToCar();
            }
        } else {
            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            },
                            PERMISSION_REQUEST_LOCATION);
        }
    }

    /**
     * Does nothing until the map is ready and a last location is known; in this class lastLocation
     * is read only once, in onMapReady.
     */
    private void moveCameraToCar() {
        if (mMap != null && lastLocation != null) {
            zoomLimited = false;
            LatLng position = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            AnalyticsTracker.trackEvent("CarFinder", "CarFinder_FindCar_CurrentLocation");
            //判断是否需要移动. 如果在本地的中心距离不到10个像素, 点则放大
            int centerX = getMapView().getWidth() / 2;
            int centerY = getMapView().getHeight() / 2;
            Point point = mMap.getProjection().toScreenLocation(position);
            // Manhattan distance in pixels from the map view centre: a point at (545, 960) with
            // centre (540, 955) gives 10, which is not above 10, so the camera zooms to 16.5; any
            // larger offset only pans and keeps the current zoom.
            int d = Math.abs(point.x - centerX) + Math.abs(point.y - centerY);
            if (d > 10) {
                mMap.animateCamera(CameraUpdateFactory.newLatLng(position));
            } else {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16.5f));
            }
        }
    }

    protected abstract View getLocateButton();

    protected abstract View getMapView();

    protected abstract SupportMapFragment getMapFragment();

    /**
     * Maps the car-to-user distance to a whole zoom level. The cast to int drops the fraction: 100
     * m gives 25 - ln(5000) ≈ 16.48, which becomes 16; 1000 m gives about 14.18, which becomes 14.
     * A distance of 0 makes ln return negative infinity, and the int cast of +infinity is clamped
     * to 16.5. Missing positions also give 16.5.
     */
    protected float computeZoom() {
        float zoom;
        if (carLatLng == null || lastLocation == null) {
            zoom = 16.5f;
        } else {
            int distanceInMeter = (int) LocationUtils.calculateDistance(carLatLng.latitude, carLatLng.longitude,
                    lastLocation.getLatitude(), lastLocation.getLongitude());
            zoom = (int) (25 - Math.log(distanceInMeter * 50));
            if (zoom > 16.5f) {
                zoom = 16.5f;
            } else if (zoom < 4.0f) {
                zoom = 4.0f;
            }
        }
        return zoom;
    }

    /**
     * Replaces the marker rather than moving it: the old one is removed and a new one is built
     * with the current image, anchor and rotation. Nothing happens before the map is ready or for
     * a null location.
     */
    protected void updateMarker(Location location) {
        if (location != null && mMap != null) {
            LatLng currentPosition = new LatLng(location.getLatitude() - 0.0000001, location.getLongitude() - 0.0000001);
            if (marker != null) {
                marker.remove();
            }
            markerOptions = new MarkerOptions();
            markerOptions.position(currentPosition);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
            markerOptions.anchor(0.5f, markerAnchorV);
            markerOptions.flat(true);
            markerOptions.rotation(-direction);
            marker = mMap.addMarker(markerOptions);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug(simpleName, "onActivityResult recode:" + requestCode + "result:" + resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The compass check decides the marker image, its anchor, and whether onStart, onStop and
        // onDestroy touch the sensor at all.
        hasCompass = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        if (hasCompass) {
            markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_marker_google);
        } else {
            markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_marker_nosersor);
        }
        markerAnchorV = hasCompass ? 0.595f : 0.5f;
        getSupportActionBar().hide();
        createMapFragment();
        loadMapAsync();
        if (!LocationWrapper.isLocationEnabled(getApplicationContext())) {
            UiHelper.showLocationDialog(this, getString(R.string.enable_location_to_find_car), null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sensorManager is assigned only in onStart when a compass exists, so this guard keeps it
        // from being dereferenced while null.
        if (hasCompass) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        //设置google地图的参数
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        // The map's own location layer is switched off because this activity draws its own
        // rotating marker through updateMarker.
        googleMap.setMyLocationEnabled(false);
        setupLocateButton();
        // Read after the map is available so that a tap on the locate button, which only becomes
        // clickable in setupLocateButton, has a location to centre on.
        lastLocation = LocationWrapper.getLastLocation(getApplicationContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_LOCATION:
                // Any denied result returns without requesting a location, after the settings
                // dialog when no rationale is due for both. An empty grantResults array passes the
                // loop and still leads to a request.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        if (!(ActivityCompat
                                .shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                && ActivityCompat
                                .shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))) {
                            UiHelper.showPermissionDialog(this, getString(R.string.location_permission_need),
                                    getString(R.string.this_app_need_location_permission_car_find));
                        }
                        return;
                    }
                }
                // A grant only starts a one-shot location request; the camera is not moved here,
                // so the user taps the locate button again.
                LocationWrapper.requestLocationOnce(getApplicationContext());
                break;
            default:
                break;
        }
    }

    /**
     * Animates unless zoomLimited is set and the camera is currently zoomed out below 4; for
     * example, with zoomLimited true and the current zoom at 3, the call is ignored. A null camera
     * position also lets the move through.
     */
    protected void moveCamera(LatLng latLng, float zoom) {
        if (mMap != null && (!zoomLimited || mMap.getCameraPosition() == null
                || !(mMap.getCameraPosition().zoom < 4.0f))) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of the orientation sensor is the azimuth; negating and normalising an azimuth
        // of 30 gives 330, and the marker rotation of -330 then equals 30 degrees clockwise.
        float angle = normalizeAngle(-1 * event.values[0]);
        // Changes of 2 degrees or less are ignored to avoid constant redraws; the wrap is not
        // considered, so going from 359 to 1 counts as 358 and is applied.
        if (Math.abs(angle - direction) > 2) {
            direction = angle;
            AppLogger.debug(simpleName, "mDirection:" + direction);
            if (marker != null) {
                marker.setRotation(-direction);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasCompass) {
            // Registered at game rate; it must be paired with the unregister call in onStop.
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (hasCompass) {
            sensorManager.unregisterListener(this);
        }
    }
}
