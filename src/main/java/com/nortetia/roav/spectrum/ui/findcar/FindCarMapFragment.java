/*
 * Shows a map with the parked car and the user's position and keeps both in view. Once the map is
 * ready, it places a car marker from ParkingLocationStore. It also places a position marker that
 * EventBus location events move and the compass sensor rotates. Camera moves go through
 * refreshMapScale and computeZoom. When the position is under 25 distance units from the car, a
 * worker thread builds 25 frame icons once, and a scheduler then advances them every 100 ms
 * through handler. onVisible and onHidden start and stop the compass and the animation, and the
 * permission and provider checks prompt the user through dialogs.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.Manifest;
import android.content.Context;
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
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nortetia.roav.base.presenter.Presenter;
import com.nortetia.roav.base.ui.BaseFragment;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.location.LocationChangeVo;
import com.nortetia.roav.location.LocationUtils;
import com.nortetia.roav.location.LocationWrapper;
import com.nortetia.roav.spectrum.AppOpenShowDialogManager;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.ui.findcar.event.ParkLocationEvent;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.UiHelper;
import com.nortetia.roav.utils.app.PermissionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindCarMapFragment extends BaseFragment implements
        OnMapReadyCallback, SensorEventListener {

    private static final String TAG = FindCarMapFragment.class.getSimpleName();

    /**
     * Scheduled task for the near-car animation: run fires on the scheduler thread and only posts
     * advanceIcon through handler, so frame changes reach the marker on handler's thread. cancel
     * sets stopped, which also drops a step already posted but not yet run, because advanceIcon
     * checks the flag again.
     */
    class IconAnimator implements Runnable {
        boolean stopped = false;

        final void advanceIcon() {
            if (stopped) {
                return;
            }
            // Frames cycle from 1 to 24: after 24 the index wraps to 0 and is then incremented, so
            // 23 goes to 24 and 24 goes to 1. Frame 0 appears only when refreshPositionAnimation
            // sets it as the start frame.
            if (frameIndex == 24) {
                frameIndex = 0;
            }
            frameIndex += 1;
            currentIcon = positionIcons[frameIndex];
            showStaticIcon();
        }

        public void cancel() {
            stopped = true;
        }

        @Override
        public void run() {
            // Does nothing until initNearbyIcons has filled positionIcons, since advanceIcon
            // indexes into it.
            if (!iconsReady || stopped) {
                return;
            } else {
                handler.post(this::advanceIcon);
            }
        }
    }

    /**
     * Single-use worker that builds positionIcons; a non-null value means the build was already
     * started.
     */
    private ExecutorService executor;
    private IconAnimator iconAnimator;
    boolean mapSatellite = false;
    /**
     * True after refreshMapScale moved the camera itself; while it is true, later location updates
     * move the camera only in the narrow case tested in refreshMapScale.
     */
    private boolean cameraMoved;
    /**
     * Set in onCreate from the device's compass feature; it gates sensor registration, the choice
     * of marker bitmap and anchorY.
     */
    private boolean hasCompass;
    /**
     * Index into positionIcons of the frame currently shown.
     */
    private int frameIndex;
    /**
     * Set by initNearbyIcons on the worker thread after all 25 icons exist.
     */
    private boolean iconsReady;
    private Context context;
    private BitmapDescriptor currentIcon;
    private Location currentLocation;
    @BindView(R.id.location_view)
    ImageView locationView;
    /**
     * Last applied compass heading in degrees, from 0 to 360; the marker rotation is its negative.
     */
    private float bearing;
    private SensorManager sensorManager;
    private Sensor compassSensor;
    private GoogleMap map;
    /**
     * Non-null while the near-car animation runs; cancelAnimation nulls it, and
     * refreshPositionAnimation starts a new one only when it is null.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Keeps onCreate and onVisible from registering the listener twice, and the unregister paths
     * from running twice.
     */
    private boolean sensorRegistered = false;
    private LatLng parkedLatLng;
    private Marker parkedMarker;
    private Marker locationMarker;
    private MarkerOptions markerOptions;
    // bitmap to draw the dynamic marker
    private Bitmap compassMarkerBitmap;
    // bitmap for the static marker when no compass available
    private Bitmap noSensorMarkerBitmap;
    private BitmapDescriptor positionIcons[];
    private SupportMapFragment mapFragment;
    @BindView(R.id.map_type_change_view)
    ImageView mapTypeChangeView;

    /**
     * Time of the last camera move made by refreshMapScale, read only while cameraMoved is true.
     */
    private long lastCameraTime;
    /**
     * Target of that move; it is always set together with cameraMoved, so it is non-null whenever
     * cameraMoved is true.
     */
    private LatLng lastCameraLatLng;
    @BindView(R.id.fragment_google_map)
    FrameLayout mapContainer;
    /**
     * elapsedRealtime at onCreate, the base for isLocationFresh.
     */
    private long startTime;
    /**
     * Vertical anchor of the static position marker: 0.595 for the compass bitmap and 0.5 for the
     * no-sensor bitmap.
     */
    private float anchorY;

    private BitmapDescriptor toDescriptor(Bitmap bitmap) {
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Turns off the map's built-in location layer, since the fragment draws its own position
     * marker. setMyLocationEnabled requires a location permission, so it is called only when one
     * is granted.
     */
    private void disableMyLocation(final GoogleMap map) {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(false);
        }
    }

    private BitmapDescriptor createIcon(int resourceId) {
        Bitmap bitmap = decodeIcon(resourceId);
        return toDescriptor(bitmap);
    }

    private void initIconsAsync() {
        // we asynchronously create icons on a single thread, once; the thread ends after the build
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            executor.submit(this::initNearbyIcons);
            // shutdown lets the submitted build finish and the thread end. Because executor stays
            // non-null, a later call never starts a second build.
            executor.shutdown();
        }
    }

    /**
     * Listens to the orientation sensor at game rate. Its values[0] is the azimuth in degrees,
     * which onSensorChanged turns into the marker rotation.
     */
    private void registerCompass() {
        if (hasCompass && !sensorRegistered) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_GAME);
            sensorRegistered = true;
        }
    }

    /**
     * Called from onHidden, onDestroyView and onDestroy; the flag makes the later calls no-ops.
     */
    private void unregisterCompass() {
        if (hasCompass && sensorRegistered) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
                sensorRegistered = false;
            }
        }
    }

    /**
     * Redraw the parked car marker on the map.
     */
    private void updateParkedMarker() {
        // Removes the previous car marker before adding a new one, so a changed parked place does
        // not leave a stale marker behind.
        if (parkedMarker != null) {
            parkedMarker.remove();
        }

        if (map != null && parkedLatLng != null) {
            Bitmap mapCar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mapcar)
                    .copy(Bitmap.Config.ARGB_8888, true);
            MarkerOptions userMarkerOption = new MarkerOptions();
            userMarkerOption.position(new LatLng(parkedLatLng.latitude, parkedLatLng.longitude));
            userMarkerOption.icon(BitmapDescriptorFactory.fromBitmap(mapCar));
            userMarkerOption.anchor(0.5f, 0.5f);
            userMarkerOption.flat(true);
            // zIndex 1 keeps the car under the position marker, which uses 2.
            userMarkerOption.zIndex(1);

            parkedMarker = map.addMarker(userMarkerOption);
        }
    }

    /**
     * True within the first 5000 ms after onCreate. The prompt checks skip a dialog only when one
     * was already shown and this window is still open.
     */
    private boolean isLocationFresh(){
        return SystemClock.elapsedRealtime()-startTime < 5000;
    }


    /**
     * Requests a single location fix when GPS or network is on. With network on it stops there.
     * Otherwise it may show a dialog that asks to turn location on when GPS is also off, or
     * suggests the high-accuracy mode when only GPS is on.
     */
    private void checkLocationProviders() {
        LocationManager locationManager = (LocationManager) getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                LocationWrapper.requestLocationOnce(getContext());

                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    return;
                }
            }

            // Example: with a dialog already shown and 3 s since onCreate, no dialog appears; at 6
            // s one is shown again.
            if (!AppOpenShowDialogManager.getInstance()
                    .isDialogShown() || !isLocationFresh()) {
                AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    UiHelper.showLocationDialogForFragment(FindCarMapFragment.this,
                            getString(R.string.enable_location_to_find_car), null);
                } else {
                    UiHelper.showLocationDialogInternal(FindCarMapFragment.this,
                            getString(R.string.improve_car_find_accurate),
                            getString(R.string.switch_mode), getString(R.string.enable_high_accurate_location_to_find_car), null);
                }
            }
        }
    }

    /**
     * Shows the my-location button. With both permissions, a tap centers on the user, or asks to
     * turn location on when it is off; without them, a tap starts the system prompt.
     */
    private void setupLocationButton() {
        locationView.setVisibility(View.VISIBLE);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.hasPermission(context, Manifest.permission
                        .ACCESS_FINE_LOCATION) && PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (!LocationWrapper.isLocationEnabled(context)) {
                        UiHelper.showLocationDialogForFragment(FindCarMapFragment.this,
                                getString(R.string.enable_location_to_find_car), null);
                    } else {
                        moveCameraToCurrent();
                    }
                } else {
                    // The system prompt, request code 99; a refusal after "don't ask again" gets
                    // the app's own dialog in onRequestPermissionsResult.
                    FindCarMapFragment.this.requestPermissions(new String[]{Manifest.permission
                            .ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
                }
            }
        });
    }

    /**
     * Runs after the map is requested. With both permissions it goes on to the provider check.
     * Without them it asks, under the same once-or-after-5-s rule as checkLocationProviders, and
     * onRequestPermissionsResult resumes the flow.
     */
    private void requestLocationPermission() {
        if (PermissionUtils.hasPermission(context, Manifest.permission
                .ACCESS_FINE_LOCATION) && PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            checkLocationProviders();
        } else if (!AppOpenShowDialogManager.getInstance()
                .isDialogShown() || !isLocationFresh()) {
            AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
            FindCarMapFragment.this.requestPermissions(new String[]{Manifest.permission
                    .ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
        }
    }

    /**
     * Falls back to the parked place when there is no fix yet, and moves nothing when neither
     * place is known.
     */
    private void moveCameraToCurrent() {
        if (map != null) {
            LatLng latLng;
            if (currentLocation == null) {
                latLng = parkedLatLng;
            } else {
                latLng = new LatLng(currentLocation.getLatitude(),
                        currentLocation.getLongitude());
            }

            AnalyticsTracker.trackEvent("CarFinder", "CarFinder_FindCar_CurrentLocation");

            if (latLng != null) {
                int centerX = mapContainer.getWidth() / 2;
                int centerY = mapContainer.getHeight() / 2;

                Point point = map.getProjection().toScreenLocation(latLng);
                // Manhattan distance in pixels between the target and the map center. Over 10 px
                // the camera only pans; within 10 px the target is already centered, so a repeat
                // tap also zooms to computeZoom. Example: target at (205, 304) and center at (200,
                // 300) give 9, so it zooms.
                int moveDistance = Math.abs(point.x - centerX) + Math.abs(point.y - centerY);
                if (moveDistance > 10) {
                    map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                } else {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, computeZoom()));
                }
            }
        }
    }

    /**
     * Center used for the camera: the plain average of the two coordinates when both are known,
     * otherwise whichever one is known, otherwise null. Example: latitudes 10.0 and 10.2 give
     * 10.1.
     */
    private LatLng getMidPoint() {

        if (parkedLatLng != null || currentLocation != null) {
            if (parkedLatLng == null) {
                return new LatLng(currentLocation.getLatitude(),
                        currentLocation.getLongitude());
            } else if (currentLocation == null) {
                return parkedLatLng;
            } else {
                double centerLat = (currentLocation.getLatitude() + parkedLatLng.latitude) / 2.0;
                double centerLng = (currentLocation.getLongitude() + parkedLatLng.longitude) / 2.0;
                return new LatLng(centerLat, centerLng);
            }
        } else {
            return null;
        }
    }

    /**
     * Picks a zoom so that both points fit, using zoom = 24 - log2(distance) clamped to the range
     * 4 to 16.5. Example: a distance of 1024 gives 24 - 10 = 14. A distance of 0 gives log(0) =
     * -infinity, so zoom becomes +infinity and is clamped to 16.5. With only one point known the
     * result is 16.5.
     */
    private float computeZoom() {
        float zoom;
        if (parkedLatLng != null && currentLocation != null) {
            int distance = (int) LocationUtils.calculateDistance(parkedLatLng.latitude,
                    parkedLatLng.longitude, currentLocation.getLatitude(),
                    currentLocation.getLongitude());

            zoom = (float) (24d - Math.log(distance) / Math.log(2d));
            AppLogger.debug(TAG, "distance" + distance + "zoom" + zoom);
            if (zoom > 16.5f) {
                zoom = 16.5f;
            } else if (zoom < 4.0f) {
                zoom = 4.0f;
            }
        } else {
            zoom = 16.5f;
        }
        return zoom;
    }

    /**
     * Maps any angle above -720 into [0, 360); for example, -90 gives 630 % 360 = 270.
     */
    private float normalizeAngle(float angle) {
        return (angle + 720) % 360;
    }

    /**
     * Chooses how the position marker looks. Near the car it runs the frame animation, building
     * the icons first if needed. Elsewhere it stops the animation and shows the static compass or
     * no-sensor bitmap. Nothing happens without a fix, while hidden, or while the app is in the
     * background.
     */
    final void refreshPositionAnimation() {
        AppLogger.warn("refreshPositionAnimate");
        if (currentLocation != null && visible && VivaApplication.getInstance()
                .isInForeground()) {
            if (isNearParked()) {
                // Until iconsReady is set, the first call starts the icon build; initNearbyIcons
                // posts this method again when done.
                if (iconsReady) {
                    if (scheduler == null) { // fire animation immediately
                        scheduler = Executors.newSingleThreadScheduledExecutor();
                        // After refreshMapScale moved the camera, the animation restarts from
                        // frame 0, shown at once; otherwise it resumes from frameIndex.
                        if (cameraMoved) {
                            frameIndex = 0;
                            currentIcon = positionIcons[frameIndex];
                            showStaticIcon();
                        }
                        currentIcon = positionIcons[frameIndex];
                        iconAnimator = new IconAnimator();
                        // The first step comes after 100 ms and then every 100 ms, so a full
                        // 24-frame cycle takes 2.4 s.
                        scheduler.scheduleAtFixedRate(iconAnimator, 100, 100,
                                TimeUnit.MILLISECONDS);
                    }
                } else {
                    // create the 25 animation icons asynchronously
                    initIconsAsync();
                }
            } else {
                // show the icon immediately (static)
                cancelAnimation();
                currentIcon = hasCompass ?
                        toDescriptor(compassMarkerBitmap) : toDescriptor(noSensorMarkerBitmap);
                if (locationMarker != null) {
                    locationMarker.setIcon(currentIcon);
                    // The static bitmaps use anchorY, while the animation frames are anchored at
                    // the center (see showStaticIcon).
                    locationMarker.setAnchor(0.5f, anchorY);
                }
            }
        }
    }

    private Bitmap decodeIcon(int resourceId) {
        return BitmapFactory.decodeResource(getResources(),
                resourceId).copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Near means a distance below 25 from the car, as measured by LocationUtils.calculateDistance.
     * Callers need a non-null currentLocation, which refreshPositionAnimation checks first.
     */
    private boolean isNearParked() {
        return parkedLatLng != null && LocationUtils
                .calculateDistance(currentLocation.getLatitude(),
                        currentLocation.getLongitude(),
                        parkedLatLng.latitude, parkedLatLng.longitude) < 25;
    }

    private void showStaticIcon() {
        if (locationMarker != null) {
            locationMarker.setIcon(currentIcon);
            locationMarker.setAnchor(0.5f, 0.5f);
        }
    }

    /**
     * shutdownNow stops future runs, and cancel also stops steps already posted to handler.
     * Nulling scheduler lets the next refreshPositionAnimation start a fresh animation.
     */
    private void cancelAnimation() {
        if (scheduler != null) {
            try {
                scheduler.shutdownNow();
            } catch (Exception e) {
                AppLogger.error("cancelRefresh " + e);
            }
        }
        if (iconAnimator != null) {
            iconAnimator.cancel();
        }


        scheduler = null;
    }


    /**
     * Runs once on the executor thread. It sets iconsReady only after every slot is filled, so the
     * array is complete before IconAnimator reads it. It then posts refreshPositionAnimation
     * through handler to start the animation.
     */
    final void initNearbyIcons() {
        AppLogger.warn(TAG, "initNearByIcons");
        int count = 25;
        positionIcons = new BitmapDescriptor[count];
        positionIcons[0] = createIcon(R.drawable.position_0);
        positionIcons[1] = createIcon(R.drawable.position_1);
        positionIcons[2] = createIcon(R.drawable.position_2);
        positionIcons[3] = createIcon(R.drawable.position_3);
        positionIcons[4] = createIcon(R.drawable.position_4);
        positionIcons[5] = createIcon(R.drawable.position_5);
        positionIcons[6] = createIcon(R.drawable.position_6);
        positionIcons[7] = createIcon(R.drawable.position_7);
        positionIcons[8] = createIcon(R.drawable.position_8);
        positionIcons[9] = createIcon(R.drawable.position_9);
        positionIcons[10] = createIcon(R.drawable.position_10);
        positionIcons[11] = createIcon(R.drawable.position_11);
        positionIcons[12] = createIcon(R.drawable.position_12);
        positionIcons[13] = createIcon(R.drawable.position_13);
        positionIcons[14] = createIcon(R.drawable.position_14);
        positionIcons[15] = createIcon(R.drawable.position_15);
        positionIcons[16] = createIcon(R.drawable.position_16);
        positionIcons[17] = createIcon(R.drawable.position_17);
        positionIcons[18] = createIcon(R.drawable.position_18);
        positionIcons[19] = createIcon(R.drawable.position_19);
        positionIcons[20] = createIcon(R.drawable.position_20);
        positionIcons[21] = createIcon(R.drawable.position_21);
        positionIcons[22] = createIcon(R.drawable.position_22);
        positionIcons[23] = createIcon(R.drawable.position_23);
        positionIcons[24] = createIcon(R.drawable.position_24);
        iconsReady = true;
        handler.post(this::refreshPositionAnimation);
    }

    /**
     * Cleared by onHidden and set by onVisible; refreshPositionAnimation does nothing while it is
     * false.
     */
    boolean visible = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_google_map_contianer;
    }

    /**
     * Creates the position marker on the first fix and moves it on later ones. It returns early
     * without a map, so fixes that arrive before onMapReady or after onDestroyView only update
     * currentLocation through onLocationChanged.
     */
    protected void refreshCurrentPosition(Location currentLocation) {
        AppLogger.debug(TAG, "refreshCurrentPosition");
        if (currentLocation == null || map == null) {
            return;
        }
        LatLng latLng = new LatLng(currentLocation.getLatitude() - 0.0000001,
                currentLocation.getLongitude() - 0.0000001);
        if (locationMarker != null) {
            refreshPositionAnimation();
            locationMarker.setPosition(latLng);
        } else {
            if (hasCompass) {
                currentIcon = toDescriptor(compassMarkerBitmap);
            } else {
                currentIcon = toDescriptor(noSensorMarkerBitmap);
            }

            markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(currentIcon);
            markerOptions.anchor(0.5f, anchorY);
            markerOptions.flat(true);
            // Starts at the current compass heading; onSensorChanged rotates it afterwards.
            markerOptions.rotation(-this.bearing);
            // draw on top
            markerOptions.zIndex(2);
            locationMarker = map.addMarker(markerOptions);
            refreshPositionAnimation();
        }
    }

    /**
     * Moves the camera to the midpoint of car and user at computeZoom; a null argument means
     * getMidPoint is used.
     */
    protected void refreshMapScale(LatLng cameraLatLng) {
        if (map != null) {
            if (cameraLatLng == null) {
                cameraLatLng = getMidPoint();
            }
            float cameraZoom = computeZoom();
            if (cameraLatLng != null) {
                AppLogger.debug(TAG, "refreshMapScale" + cameraMoved
                        + "time" + (System.currentTimeMillis() - lastCameraTime) + "latlng"
                        + cameraLatLng);
                // A zoom below the floor of 4 used by computeZoom means the view is far out, so it
                // is treated as not yet moved and gets recentered.
                if (map.getCameraPosition() != null) {
                    if (map.getCameraPosition().zoom < 4.0f) {
                        cameraMoved = false;
                    }
                }
                // && binds tighter than ||. The camera moves if it has not been moved yet, or if,
                // within 5000 ms of the last automatic move, the target is at least 500 away from
                // that move's target. Example: a move 2 s ago to a point now 800 away moves again;
                // the same move 6 s ago leaves the camera where it is.
                if (!cameraMoved || System.currentTimeMillis() - lastCameraTime <= 5000
                        && !(LocationUtils.calculateDistance(
                        lastCameraLatLng.latitude,
                        lastCameraLatLng.longitude,
                        cameraLatLng.latitude,
                        cameraLatLng.longitude) < 500)) {
                    map.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(cameraLatLng, cameraZoom));
                    lastCameraLatLng = cameraLatLng;
                    cameraMoved = true;
                    lastCameraTime = System.currentTimeMillis();
                }
            }
        }
    }


    @Override
    public Presenter createPresenter() {
        return null;
    }

    /**
     * Called from outside when the fragment is shown again; it recenters the camera and resumes
     * the animation and the compass. Without a map or camera position it only sets visible.
     */
    public void onVisible() {
        AppLogger.debug("onVisible");
        visible = true;
        if (map != null) {
            AppLogger.debug(TAG, "cameraPosition");
            CameraPosition cameraPosition = map.getCameraPosition();
            if (cameraPosition != null) {
                AppLogger.debug(TAG, "zoom" + cameraPosition.zoom);
                refreshMapScale(null);
                refreshPositionAnimation();
                registerCompass();
            }

        }

    }

    @OnClick(R.id.map_type_change_view)
    public void changeMapType() {

        if (map != null) {
            mapSatellite = !mapSatellite;
            if (mapSatellite) {
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            mapTypeChangeView.setImageResource(mapSatellite ? R.drawable.satellite_switch : R.drawable.map_switch);
            AnalyticsTracker.trackEvent("CarFinder", "CarFinder_FindCar_ViewMode");
        }
    }

    /**
     * Counterpart of onVisible: it stops the animation and the compass before marking the fragment
     * hidden.
     */
    public void onHidden() {
        cancelAnimation();
        unregisterCompass();
        visible = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * When request code 100 returns with location turned on, a single fix is requested; other
     * codes are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (LocationWrapper.isLocationEnabled(getContext())) {
                LocationWrapper.requestLocationOnce(getContext());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppLogger.debug("FindCarMapFragment", "onCreate");
        super.onCreate(savedInstanceState);

        // Setup, compass registration and EventBus registration run on a fresh start and on
        // restore from saved state alike.
        startTime = SystemClock.elapsedRealtime();
        context = getContext();
        hasCompass = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        compassMarkerBitmap = decodeIcon(R.drawable.location_marker_google);
        noSensorMarkerBitmap = decodeIcon(R.drawable.location_marker_nosersor);
        anchorY = hasCompass ? 0.595f : 0.5f;

        registerCompass();
        // EventBus delivers location and parked-place events from here until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug(TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        cancelAnimation();
        // unregister listeners
        unregisterCompass();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Removes the map fragment and nulls map, so the refresh methods become no-ops, then stops the
     * animation. mapFragment itself is kept and is added again by onViewCreated.
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();

        unregisterCompass();

        if (mapFragment != null) {
            mapFragment.onLowMemory();
        }

        FragmentTransaction mapTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        mapTransaction.remove(mapFragment);
        mapTransaction.commitAllowingStateLoss();

        map = null;
        cancelAnimation();
    }

    /**
     * Stores the fix, then updates the marker before the camera. Null fixes are ignored, so the
     * last known location is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo location) {
        Location currentlocation = location.getLocation();
        AppLogger.debug(TAG, "onLocationChanged:" + currentlocation);
        if (currentlocation != null) {
            this.currentLocation = currentlocation;
            refreshCurrentPosition(currentlocation);
            refreshMapScale(null);
        }
    }

    /**
     * Order matters: parkedLatLng is loaded before refreshMapScale and refreshCurrentPosition, so
     * the midpoint, the zoom and the near-car check include the car. The last known location may
     * be null, in which case the camera centers on the car alone.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setIndoorLevelPickerEnabled(false);

        disableMyLocation(map);
        setupLocationButton();
        mapTypeChangeView.setVisibility(View.VISIBLE);

        //get parked place
        parkedLatLng = ParkingLocationStore.getInstance().getParkedLatLng();
        updateParkedMarker();
        //get last location first
        currentLocation = LocationWrapper.getLastLocation(getContext());
        refreshMapScale(null);
        refreshCurrentPosition(currentLocation);
    }

    /**
     * A new parked place resets cameraMoved, so the following refreshMapScale always recenters on
     * the new pair; the animation check then reruns with the new distance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkedPlaceChange(ParkLocationEvent event) {
        cameraMoved = false;
        parkedLatLng = event.getLocation();
        refreshMapScale(null);
        updateParkedMarker();
        refreshPositionAnimation();
    }

    /**
     * Handles only request code 99, which both prompts use. An empty grantResults, as on a
     * cancelled prompt, leaves granted true and goes on to the provider check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 99: {
                boolean granted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    checkLocationProviders();
                } else if (!(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission
                                .ACCESS_FINE_LOCATION))) {
                    // Refused with no rationale due: the prompt is no longer shown, so the app's
                    // own dialog leads to the settings.
                    UiHelper.showPermissionDialog(getActivity(),
                            getString(R.string.location_permission_need),
                            getString(R.string.this_app_need_location_permission_car_find));
                }
            }
            break;
        }
    }

    /**
     * Turns the azimuth into a heading and rotates the marker by its negative. Changes of 2
     * degrees or less are dropped, so small jitter does not move the marker. Across north, 359 to
     * 1 gives a difference of 358 and still updates.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        final float headingAngle = normalizeAngle(sensorEvent.values[0] * -1);
        if (Math.abs(headingAngle - bearing) > 2) {
            bearing = headingAngle;
            if (locationMarker != null) {
                // rotate the marker to the updated orientation
                locationMarker.setRotation(-bearing);
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // On a fresh start and on restore; the map fragment goes into the fragment_google_map
        // container.
        cameraMoved = false;
        FragmentTransaction mapTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
        }
        mapTransaction.add(R.id.fragment_google_map, mapFragment);
        mapTransaction.commitAllowingStateLoss();
        // The map is requested 500 ms after the commit, and then the permission flow starts;
        // onMapReady runs later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapFragment.getMapAsync(FindCarMapFragment.this);
                requestLocationPermission();
            }
        },500);
    }


}
