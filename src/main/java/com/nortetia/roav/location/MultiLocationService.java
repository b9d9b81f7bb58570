/*
 * Runs location requests as a started service, combining the fused, GPS and network engines.
 * onStartCommand reads a start_action extra: 0 applies the config and starts, 1 stops, and 2 stops
 * and ends the service. Engines report to onLocation, which keeps only better fixes, publishes
 * them through EventBus and LocationWrapper, and may stop the network and GPS engines after an
 * accurate fix. When config.isStayStill() is true, a timer checks for stale fixes and restarts the
 * request on the main thread.
 */
package com.nortetia.roav.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MultiLocationService extends Service implements LocationCallback {
    private static final String TAG = "RoavLocationMultiLocation";
    private long interval = 2000;
    private int mode;
    /**
     * Maximum age, in ms of elapsedRealtime, of the last fix before the timer restarts requests.
     */
    private long timeout;
    private boolean isRequesting = false;
    private ScheduledExecutorService timer;
    private long timerInterval;
    private Location lastLocation;
    private Handler mainHandler;
    private LocationRequest2 config;
    private Handler workerHandler;
    private GoogleLocationEngine googleEngine;
    private GpsLocationEngine gpsEngine;
    private NetworkLocationEngine networkEngine;
    /**
     * Set at the end of onCreate and cleared in onDestroy; null while no service runs.
     */
    private static MultiLocationService instance;

    static MultiLocationService getInstance() {
        return instance;
    }

    private void applyConfig(Intent intent) {
        // Expects the parcelable extra to be present; config is used directly below.
        config = intent.getParcelableExtra("LOCATION_REQUEST_CONFIG");
        mode = config.getMode();
        interval = config.getInterval();
        timeout = config.getTimeout();

        googleEngine.applyConfig(config);
        gpsEngine.applyConfig(config);
        networkEngine.setRequestConfig(config);
    }

    private boolean needsRefresh(long currentTime) {
        // Modes 1 and 3, or no Play services, judge freshness by the GPS engine, else by the fused
        // engine. Example: timeout 10000, last fix 5000, now 16000: 11000 > 10000, so a refresh is
        // due.
        if (mode == 1 || mode == 3 || !LocationWrapper.isGooglePlayServicesAvailable(getApplicationContext())) {
            return currentTime - gpsEngine.getLastFixTime() > timeout;
        } else {
            return currentTime - googleEngine.getLastFixTime() > timeout;
        }
    }

    private void publishLocation(Location location) {
        // Corrected before caching, so the cache, LocationWrapper and subscribers all get the same
        // corrected object.
        LocationUtils.correctLocation(location);

        this.lastLocation = location;
        LocationWrapper.setLastLocation(lastLocation);
        EventBus.getDefault().post(new LocationChangeVo(location));
    }

    private void stopRequest() {
        Logger.log(TAG, "cancelRequestAction isRequest" + isRequesting);
        if (isRequesting) {
            isRequesting = false;
            googleEngine.stop();
            gpsEngine.stop();
            networkEngine.cancelNetworkRequest();
            stopTimer();
        }
    }

    private boolean isBetterLocation(Location location) {
        // Null never wins; any fix wins when nothing is cached or LocationUtils.isAccurate accepts
        // it.
        boolean isBetterLocation = false;
        if (location == null) {
            isBetterLocation = false;
        } else if (lastLocation == null || LocationUtils.isAccurate(location)) {
            isBetterLocation = true;
        } else if (lastLocation.getAccuracy() + LocationUtils.distanceBetween(lastLocation, location) > location.getAccuracy()) {
            isBetterLocation = true;
        }
        return isBetterLocation;
    }

    private void stopTimer() {
        if (timer != null) {
            Logger.logDebug("cancelTimer");
            // shutdownNow interrupts a running check and drops pending ones; the field is then
            // cleared so startTimer makes a new executor.
            timer.shutdownNow();
        }
        timer = null;
    }

    private void startRequest() {
        Logger.log(TAG, "startRequestAction isRequest" + isRequesting);
        // Engines ignore start() while running and startTimer replaces the timer field, so a
        // running request is stopped first.
        if (isRequesting) {
            stopRequest();
        }
        isRequesting = true;
        googleEngine.start();
        gpsEngine.start();
        startTimer();
        if (mode != 3) {
            networkEngine.startNetworkRequest();
        }
    }

    private void startTimer() {
        final boolean isStayStill = config.isStayStill();
        if (isStayStill) {
            timer = Executors.newSingleThreadScheduledExecutor();
            // With interval 2000 the check runs every 4000 ms, the first one at once.
            timerInterval = 2 * interval;
            timer.scheduleAtFixedRate(PeriodicCheckTask.create(this), 0, timerInterval, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onLocation(Location location) {
        if (null != location) {
            String provider = location.getProvider();
            if (isBetterLocation(location)) {
                publishLocation(location);
                // Network fixes never stop other engines; they are only published.
                if (!LocationManager.NETWORK_PROVIDER.equals(provider)) {
                    if (LocationUtils.isAccurate(location)) {
                        // In mode 2 every engine keeps running after an accurate fix.
                        if (mode != 2) {
                            // 结束地址请求
                            networkEngine.cancelNetworkRequest();
                            // An accurate fix from a provider other than GPS also stops GPS; a GPS
                            // fix keeps it running.
                            if (!LocationManager.GPS_PROVIDER.equals(provider)) {
                                gpsEngine.stop();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 定时检查定位是否超时，超时则在主线程重新发起请求
     */
    final void onPeriodicCheck() {
        Logger.log(TAG, "cur:" + SystemClock.elapsedRealtime() + "lastGPS:" + gpsEngine.getLastFixTime() + "lastGoogleInitTime" + googleEngine.getLastFixTime() + "timeout:" + timeout);
        if (isRequesting) {
            if (needsRefresh(SystemClock.elapsedRealtime())) {
                // Posting moves the restart onto the main thread rather than the thread running
                // this check.
                mainHandler.post(RestartRequestTask.create(MultiLocationService.this));
            }
        }
    }

    final void restartRequest() {
        // Stopping first also cancels this timer; startRequest makes a new one.
        stopRequest();
        startRequest();
    }

    /**
     * 依次取缓存位置、Google最后位置、系统最后位置
     */
    @SuppressLint("MissingPermission")
    Location getLastKnownLocation() {
        Location location = null;
        if (null != lastLocation) {
            location = lastLocation;
        } else {
            // A fused last location is returned but not cached; only the system fallback is stored
            // in lastLocation.
            if (null == (location = googleEngine.getLastLocation())) {
                lastLocation = LocationUtils.getBestLastKnownLocation(getApplicationContext());
                location = lastLocation;
            }
        }
        return location;
    }


    private final ContentObserver locationObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LocationManager lm = (LocationManager) MultiLocationService.this.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return;
            }
            boolean isEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Logger.log(TAG, "ContentObserver change enable:" + isEnabled);

            Location location = getLastKnownLocation();
            if (null != location) {
                EventBus.getDefault().post(new LocationChangeVo(location));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Watches the secure setting for allowed providers, so toggling location services triggers
        // onChange.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, locationObserver);

        mainHandler = new Handler(Looper.getMainLooper());

        // One worker thread shared by all three engines; their start and stop tasks run there in
        // posting order.
        HandlerThread thread = new HandlerThread("MultiLocationThread");
        thread.start();
        workerHandler = new Handler(thread.getLooper());

        googleEngine = new GoogleLocationEngine(getApplicationContext(), this, workerHandler);
        gpsEngine = new GpsLocationEngine(getApplicationContext(), this, workerHandler);
        networkEngine = new NetworkLocationEngine(getApplicationContext(), this, workerHandler);

        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        getContentResolver().unregisterContentObserver(locationObserver);
        // Stop tasks posted here still run, since quitSafely processes messages already due before
        // the looper ends.
        stopRequest();
        workerHandler.getLooper().quitSafely();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null == intent) {
            // START_STICKY restarts can deliver a null intent; nothing is started then.
            return super.onStartCommand(intent, flags, startId);
        }
        int action = intent.getIntExtra("start_action", 0);
        Logger.log(TAG, "onStartCommand action:" + action);
        switch (action) {
            case 0:
                applyConfig(intent);
                startRequest();
                break;
            case 1:
                stopRequest();
                break;
            case 2:
                stopRequest();
                stopSelf();
                break;
            default:
                break;
        }
        // Sticky, so the system may recreate the service after it is killed.
        return START_STICKY;
    }
}
