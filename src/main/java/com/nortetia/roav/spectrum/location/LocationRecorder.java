/*
 * Records where the car was parked by watching the BLE charger link. A connect clears the stored
 * spot and notifications, stamps a driving start time, aborts any running search and shows a
 * foreground notification on Android O and later. A disconnect stamps a parking time and, if
 * location is on, starts a search under a wake lock. Fixes from EventBus are split into fused and
 * other-provider lists. The search picks either early, from two close accurate fused fixes, or
 * from the lists when the LOCATING_TIME timeout fires. The chosen fix goes to
 * ParkingLocationStore, and a notification and an analytics event report the outcome.
 */
package com.nortetia.roav.spectrum.location;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.bluetooth.ble.BleEventCallback;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.location.LocationChangeVo;
import com.nortetia.roav.location.LocationRequest2;
import com.nortetia.roav.location.LocationUtils;
import com.nortetia.roav.location.LocationWrapper;
import com.nortetia.roav.spectrum.AppForegroundEvent;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.f3component.WakeupLifecycle;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.findcar.ParkingLocationStore;
import com.nortetia.roav.spectrum.ui.findcar.TimeFormatter;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.spectrum.util2.UiHelper;
import com.nortetia.roav.utils.file.FileUtils;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationRecorder implements WakeupLifecycle {
    Context context;
    private BleManager bleManager;
    /**
     * After updateDrivingTimes exactly one of these is nonzero, and a zero startParkingTime
     * suppresses the success notification.
     */
    private long startDrivingTime, startParkingTime;

    /**
     * Created per search with a 20000 ms timeout and not reference counted, so a single release
     * ends it; it is nulled on release so the next search makes a new one.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Start of the current search, used for the Time value sent to analytics.
     */
    private long locatingStartTime;

    /**
     * Fixes from the "fused" provider that passed LocationUtils.isAccurate, in arrival order;
     * cleared when a search starts, not when it ends.
     */
    private ArrayList<Location> googleLocations = new ArrayList<>();
    /**
     * Accurate fixes from every other provider, such as GPS or network; the timeout logic treats
     * the GPS entries specially.
     */
    private ArrayList<Location> noGoogleLocations = new ArrayList<>();
    /**
     * The chosen fix; it is reset to null when a search starts, and null at report time means
     * failure.
     */
    private Location bestLocation;

    private final ParkingLocationStore carFinder;
    private Handler handler;
    /**
     * isConnected mirrors the BLE link, and isLocating is true only between recordLocation and
     * stopLocating and gates onLocationgGet.
     */
    private boolean isConnected = false, isLocating;

    private SharedPrefs settings;

    public LocationRecorder(Context context) {
        this.context = context;
        settings = SharedPrefs.getInstance(this.context, "f4-app");
        // Main looper, so the timeout and location-request tasks run on the same thread as the MAIN
        // EventBus subscribers.
        handler = new Handler(Looper.getMainLooper());
        carFinder = ParkingLocationStore.getInstance();
        // Posted by recordLocation and removed on reconnect or on a save, so it does not judge a
        // search that already ended that way.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                onLocatingTimeout();
            }
        };
    }

    private String getString(int id) {
        return context.getString(id);
    }

    //BLE message handler
    BleEventCallback bleCallback = new BleEventCallback() {

       //Called when the BLE service is bound
       @Override
       public void onServiceBound() {
           // Connection events may predate this listener, so the state is read here. A bound,
           // connected link gets the connect clean-up and notification, but keeps the saved
           // driving times and any running search.
           isConnected = bleManager.isConnected();
           LogHelper.log("RoavLocationread", "onBLEServiceConnected isConnected:" + isConnected);
           if (isConnected) {
               clearNotificationsAndCache();
               showProcessNotification();
           }
       }

       //Called when BLE disconnected
       @Override
       public void onDisconnected(BluetoothDevice device) {
           LogHelper.log("RoavLocationread", "onDis:" + "hasFinishRecord:" + isLocating + "isConnected" + isConnected);
           // Only a known change from connected to disconnected starts a search, so a repeated
           // disconnect, or one before any connection is seen, is ignored.
           if (isConnected) {
               isConnected = false;
               // The search starts first; because isConnected is already false, updateDrivingTimes
               // then stamps the parking time as now and the driving time as 0.
               recordLocation();
               updateDrivingTimes();
           }
       }

       //Called when BLE connected
       @Override
       public void onConnected(BluetoothDevice device) {
           LogHelper.log("RoavLocationread", "onConnected");
           isConnected = true;
           clearNotificationsAndCache();
           updateDrivingTimes();
           // Reconnecting abandons a running search. Removing the timeout keeps it from saving or
           // reporting, and stopLocating leaves the foreground service alone because isConnected
           // is already true.
           handler.removeCallbacks(timeoutRunnable);
           stopLocating();
           showProcessNotification();
       }

       @Override
       public void onConnecting(BluetoothDevice device) {
       }

       @Override
       public void onDisconnecting(BluetoothDevice device) {
       }
    };


    private Runnable timeoutRunnable;

    /**
     * Does nothing once reconnected. Otherwise it picks by list sizes: two or more fused fixes
     * come first, then two or more others, then exactly one of each. Any other mix, such as one
     * fused fix alone, reports failure with bestLocation still null.
     */
    private void onLocatingTimeout() {
        LogHelper.log("RoavLocationread", "timeOutRunnable: " + "isConn" + isConnected + "reLocations:" + googleLocations.size() + "noGoogle:" + noGoogleLocations.size());
        if (!isConnected) {
            if (googleLocations.size() >= 2) {
                saveLocationFromGoogleData();
            } else if (noGoogleLocations.size() >= 2) {
                saveLocationFromNoGoogleData();
            } else if (googleLocations.size() == 1 && noGoogleLocations.size() == 1) {
                // True means the save path already stopped the search and reported; false means
                // the two fixes disagreed, so a failure is reported.
                if (saveLocationFromMultiData()) return;
                stopLocating();
                showRecordResult();
            } else {
                stopLocating();
                showRecordResult();
            }
        }
    }

    /**
     * A GPS fix in the other list wins outright. Otherwise the pair counts only if the fixes are
     * under 100 m apart; the smaller accuracy value wins, and ties go to the non-fused fix. For
     * example, a fused fix at 20 m and a network fix at 35 m, 60 m apart, gives the fused fix.
     */
    private boolean saveLocationFromMultiData() {
        LogHelper.log("RoavLocationread", "saveLocationFromMultiData");
        Location nog = noGoogleLocations.get(0);
        if (LocationManager.GPS_PROVIDER.equals(nog.getProvider())) {
            LogHelper.log("RoavLocationread", "saveLocationFromMultiData save gps");
            bestLocation = nog;
            saveLocationAndShowResult();
            return true;
        } else {
            //one google and one no-google

            Location googleLocation = googleLocations.get(0);
            double distance = LocationUtils.distanceBetween(googleLocation, nog);
            LogHelper.log("RoavLocationread", " google and no google distance :" + distance);
            //最后保存的是这两个位置中精度小的数据
            if (distance < 100) {
                LogHelper.log("RoavLocationread", "saveLocationFromMultiData save no-drift location");
                bestLocation = Float.compare(googleLocation.getAccuracy(), nog.getAccuracy()) >= 0 ? nog : googleLocation;
                saveLocationAndShowResult();
                return true;
            }
        }
        return false;
    }

    /**
     * Walks GPS fixes in arrival order and saves at once when a fix lies within 30 m of the
     * previous one and the better of the two has accuracy under 30 m. For example, A at 40 m then
     * B at 25 m, 20 m apart, makes B last, and B is saved; had B been 35 m, it would only become
     * the running best.
     */
    private void saveLocationFromNoGoogleData() {
        LogHelper.log("RoavLocationread", "saveLocationFromNoGoogleData");
        //找出最近连续两次位置
        Location last = null;
        for (Location gpsLocation : noGoogleLocations) {
            if (!LocationManager.GPS_PROVIDER.equals(gpsLocation.getProvider())) {
                continue;
            }
            if (last == null) {
                last = gpsLocation;
                bestLocation = last;
            } else {
                double distance = LocationUtils.distanceBetween(gpsLocation, last);
                LogHelper.log("RoavLocationread", "gps distance :" + distance);
                if (distance < 30) {
                    //找到了精度最小的
                    if (Float.compare(gpsLocation.getAccuracy(), last.getAccuracy()) < 0) {
                        last = gpsLocation;
                    }
                    //当两个位置之间的精度值小于30米时, 就取精度小的位置
                    if (Float.compare(last.getAccuracy(), 30) < 0) {
                        bestLocation = last;
                        saveLocationAndShowResult();
                        return;
                    }
                }
                // Keeps the most accurate GPS fix seen so far, ties going to the newer one, as the
                // fallback if no close pair qualifies.
                bestLocation = Float.compare(bestLocation.getAccuracy(), gpsLocation.getAccuracy()) < 0 ? bestLocation : gpsLocation;
                last = gpsLocation;
            }
        }

        LogHelper.log("RoavLocationread", "saveLocationFromNoGoogleData no find no-drift gps ");
        // Any GPS fix set bestLocation above, so the loop below runs only when the list holds no
        // GPS fix at all.
        if (bestLocation != null) {
            LogHelper.log("RoavLocationread", "saveLocationFromNoGoogleData most acc gps ");
            saveLocationAndShowResult();
            return;
        }
        // The list holds at least two entries here, so this ends with a non-null choice of the
        // smallest accuracy value.
        for (Location wifiLocation : noGoogleLocations) {
            if (bestLocation == null) {
                bestLocation = wifiLocation;
            } else {
                bestLocation = Float.compare(bestLocation.getAccuracy(), wifiLocation.getAccuracy()) < 0 ? bestLocation : wifiLocation;
            }
        }

        LogHelper.log("RoavLocationread", "saveLocationFromNoGoogleData most acc network ");
        saveLocationAndShowResult();
    }


    /**
     * The loop starts at index 1, so the first fused fix of the search is not a candidate. With
     * two or more entries at least one remains, and ties keep the earlier fix.
     */
    private void saveLocationFromGoogleData() {
        LogHelper.log("RoavLocationread", "saveLocationFromGoogleData");
        int size = googleLocations.size();
        for (int i = 1; i < size; i++) {
            Location googleLocation = googleLocations.get(i);
            if (bestLocation == null) {
                bestLocation = googleLocation;
            } else {
                bestLocation = Float.compare(googleLocation.getAccuracy(), bestLocation.getAccuracy()) < 0 ? googleLocation : bestLocation;
            }
        }
        saveLocationAndShowResult();
    }

    /**
     * update driving time
     */
    private void updateDrivingTimes() {
        // Both times go to device prefs under start_driving_time and start_parking_time, and the
        // one for the state not in effect is 0.
        long time = System.currentTimeMillis();
        startDrivingTime = isConnected ? time : 0;
        startParkingTime = !isConnected ? time : 0;
        LogHelper.log("RoavLocationread", "onChargeStateChange" + "startDrivingTime" + startDrivingTime + "startParkingTime" + startParkingTime);
        DeviceSpHelper.getDevicePrefs(context).putLong("start_driving_time", startDrivingTime).putLong("start_parking_time", startParkingTime).apply();
    }

    private void showSuccessRecordNotification() {
        LogHelper.log("RoavLocationread", "showSuccessRecordNotification");
        // No success notification when the app is in the foreground, the user turned parking
        // notifications off, or no parking time was stamped.
        if (VivaApplication.getInstance().isForeground()
                || !settings.getBoolean("showParkingNotification", true)
                || startParkingTime == 0) {
            return;
        }

        Intent notificationIntent = new Intent(context, HomeActivity.class);
        notificationIntent.putExtra("pageIndex", 1);
        notificationIntent.putExtra("isFromSuccessNotification", true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 matches the PendingIntent of showProcessNotification for the same
        // activity; FLAG_CANCEL_CURRENT cancels an existing match and makes a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        String parkingTime = TimeFormatter.formatTime(startParkingTime);
        String successToRecordLocationStr = String.format(getString(R.string.success_to_record_location), parkingTime);
        UiHelper.showNotification(1, "RoavAutoRecordParked"
                , getString(R.string.parke_mark_success)
                , successToRecordLocationStr, contentIntent);
    }

    /**
     * Shown unless the app is in the foreground or parking notifications are off. Its
     * PendingIntent uses request code 1, which keeps it apart from the code 0 ones of the other
     * notifications.
     */
    private void showFailedRecordNotification() {
        LogHelper.log("RoavLocationread", "showFailedRecordNotice");
        if (VivaApplication.getInstance().isForeground()
                || !settings.getBoolean("showParkingNotification", true)) {
            return;
        }

        // Creates an Intent for the Activity
        Intent notificationIntent = new Intent(context,
                HomeActivity.class);
        notificationIntent.putExtra("pageIndex", 1);
        notificationIntent.putExtra("isFromWeakGps", true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Creates a PendingIntent for the Intent
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 1, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        UiHelper.showNotification(1, "RoavAutoRecordParked"
                , getString(R.string.failed_to_mark)
                , getString(R.string.failed_to_record_location), contentIntent);
    }


    /**
     * Clears bestLocation first, so a disabled location setting reports failure at once and drops
     * the foreground notification.
     */
    private void recordLocation() {
        LogHelper.log("RoavLocationread", "recordLocation");
        bestLocation = null;
        if (LocationWrapper.isLocationEnabled(context)) {
            //show failed page after a period of time
            acquireWakeLock();
            googleLocations.clear();
            noGoogleLocations.clear();

            isLocating = true;
            LocationWrapper.cancelLocationRequest(context);

            LocationWrapper.requestLocationUpdates(context, 1000, 0, true);
            int locatingTime = settings.getInt("LOCATING_TIME", 15 * 1000);
            handler.postDelayed(timeoutRunnable, locatingTime);
            locatingStartTime = System.currentTimeMillis();

        } else {
            showRecordResult();
            cancelProcessNotification();
        }
    }

    private void showProcessNotification() {

        // Shown only on Android O and later when the processStateWhenLocating setting (default
        // true) allows it, as the BleManager foreground service with id 101; a failure to start it
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && SharedPrefs.getInstance(context, "f4-app").getBoolean("processStateWhenLocating", true)) {
            Intent notificationIntent = new Intent(context, HomeActivity.class);
            notificationIntent.putExtra("pageIndex", 1);
            notificationIntent.putExtra("isFromSuccessNotification", true);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentText(context.getString(R.string.device_is_connected))
                    .setContentTitle(context.getString(com.nortetia.roav.cache.R.string.app_name))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(false);

            builder.setSmallIcon(R.mipmap.notification_icon);
            builder.setColor(VivaApplication.getAppContext().getResources().getColor(R.color.bg_main));

            try {
                BleManager.getInstance().startForegroundService(101, builder.build());
            } catch (Exception e) {
            }
        }
    }

    private void cancelProcessNotification() {
        // Also requires a disconnected state, so stopLocating during a reconnect leaves the
        // service running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isConnected) {
            BleManager.getInstance().stopForegroundService(101);
        }
    }

    private void acquireWakeLock() {
        AppLogger.warn("acquireWakeLock need" + (wakeLock == null));
        // An existing lock is reused rather than stacked, and its timeout releases it after 20000
        // ms if stopLocating never runs.
        if (wakeLock == null) {
            PowerManager manager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            if (manager != null) {
                wakeLock = manager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, getClass()
                                .getSimpleName());
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(20000);
                AppLogger.warn("acquireWakeLock success");
            }
        }
    }

    private void releaseWakeLock() {
        AppLogger.warn("releaseWakeLock need" + (wakeLock != null));
        if (wakeLock != null) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    /**
     * Ends the search without clearing the lists or removing the timeout, so callers that stop
     * early remove the timeout themselves.
     */
    private void stopLocating() {
        Log.d("RoavLocationread", "stopLocating");
        isLocating = false;
        scheduleLocationRequestChange();

        releaseWakeLock();

        cancelProcessNotification();
    }

    /**
     * Each call posts a new task, so calls within 500 ms of each other are not merged.
     */
    private void scheduleLocationRequestChange() {
        // re-evaluate the location request after a short delay
        handler.postDelayed(ChangeLocationRequestTask.create(this), 500);
    }


    /**
     * Needs a non-null bestLocation. The accuracy is cut to an int, so 12.7 m is stored as 12;
     * then the timeout is cancelled, the search is stopped and the result is reported.
     */
    private void saveLocationAndShowResult() {
        LogHelper.log("RoavLocationread", "saveLocationAndShowResult final is" + bestLocation);
        LatLng parkedLatLng = new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude());
        carFinder.saveParkedLocationWithAccuracy(parkedLatLng, (int) bestLocation.getAccuracy());
        handler.removeCallbacks(timeoutRunnable);
        stopLocating();
        showRecordResult();
    }

    /**
     * Result P sends the accuracy and the ms elapsed since locatingStartTime, such as 8400 for a
     * fix 8.4 s in; Result F sends nothing else.
     */
    private void showRecordResult() {
        LogHelper.log("RoavLocationread", "showRecordResult");
        Bundle bundle = new Bundle();
        if (bestLocation != null) {
            bundle.putString("Result", "P");
            bundle.putFloat("Accuracy", bestLocation.getAccuracy());
            bundle.putFloat("Time", (float) (System.currentTimeMillis() - locatingStartTime));
            showSuccessRecordNotification();
        } else {
            bundle.putString("Result", "F");
            showFailedRecordNotification();
        }

        AnalyticsTracker.trackEventWithBundle("CarFinder", "CarFinder_LocatingState", bundle);
    }

    /**
     * A new connection makes the old parking spot obsolete, so all of the app's notifications, the
     * stored parking picture and the parked location are cleared.
     */
    private void clearNotificationsAndCache() {

        NotificationManager notifyMgr = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notifyMgr.cancelAll();
        } catch (Exception e) {
        }
        File pictureFile = ParkingLocationStore.getInstance().getPictureFile();
        if (pictureFile != null) {
            FileUtils.deleteFile(pictureFile);
        }
        ParkingLocationStore.getInstance().clearParkedLocation();
    }


    /**
     * Adjusts the background location request to the app state, the connection and the battery saver setting.
     */
    final void changeLocationRequest() {

        LogHelper.log("RoavLocationread", "changeLocationRequest appRun" + AppConfig.debug + ":isConn:" + isConnected);

        // In the foreground a single request is made. In the background, updates stop when
        // disconnected or when batterySaver is set in the multi-process prefs. Otherwise a batched
        // request runs at backGroundLocationRequestInterval, 60000 ms by default, with a maximum
        // wait of five intervals, or 300000 ms.
        if (VivaApplication.getInstance().isForeground()) {
            LocationWrapper.requestLocationOnce(context);
        } else {
            boolean batterySaverEnabled = SharedPrefs.getInstance(context, "f4-app-multi-process", Context.MODE_MULTI_PROCESS)
                    .getBoolean("batterySaver", false);
            if (!isConnected || batterySaverEnabled) {
                LocationWrapper.cancelLocationRequest(context);
                return;
            }
            long interval = settings.getLong("backGroundLocationRequestInterval", 60 * 1000);
            LocationRequest2 locationRequest2 =
                    new LocationRequest2.Builder()
                            .setPriority(0)
                            .setMaxWaitTime(5L * interval)
                            .setInterval(interval)
                            .setBatchEnabled(true).build();
            LocationWrapper.startLocationService(context, locationRequest2);
        }
    }

    /**
     * Assigns bleManager, which stop relies on, and registers for BLE events and for the EventBus
     * subscribers below.
     */
    @Override
    public void start() {
        LogHelper.log("RoavLocationread", "install ");
        bleManager = BleManager.getInstance();
        bleManager.addListener(bleCallback);
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop() {
        LogHelper.log("RoavLocationread", "uninstall");
        bleManager.removeListener(bleCallback);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A foreground or background switch only schedules the delayed location request task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppForeAndBackSwitch(AppForegroundEvent event) {
        LogHelper.log("RoavLocationread", "onAppForeAndBackSwitch:" + event.isForeground());
        scheduleLocationRequestChange();
    }

    /**
     * Ignored outside a search. Inaccurate fixes are dropped, and non-fused ones are only stored.
     * A fused fix triggers an early save when at least three fused fixes exist, it and the
     * previous one both have accuracy of 30 m or less, and they are at most 30 m apart. The more
     * accurate fix wins, ties going to the previous one; accuracies 50, 25 and 20 with the last
     * two 12 m apart save the 20 m fix.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationgGet(LocationChangeVo locationChangeVo) {
        Location location = locationChangeVo.getLocation();
        if (location == null) {
            return;
        }
        if (isLocating) {
            LogHelper.log("RoavLocationread", "onLocationgGetisLocating:" + isLocating + " " + location);
            LogHelper.log("RoavLocationread", "lat:" + location.getLatitude() + "lng:" + location.getLongitude());
            if (!LocationUtils.isAccurate(location)) {
                LogHelper.log("RoavLocationread", "not LocationUtils.hasAccurateLocation(location)");
                return;
            }
            if (!"fused".equals(location.getProvider())) {
                noGoogleLocations.add(location);
                return;
            }

            googleLocations.add(location);
            int size = googleLocations.size();
            if (size >= 3 &&
                    Float.compare(location.getAccuracy(), 30) <= 0) {
                Location reLocation = googleLocations.get(size - 2);
                //筛选出两个最准的位置
                if (Float.compare(reLocation.getAccuracy(), 30) <= 0) {
                    double distance = LocationUtils.distanceBetween(location, reLocation);
                    LogHelper.log("RoavLocationread", "distance:" + distance);
                    if (distance > 30) {
                        return;
                    }


                    bestLocation = (reLocation.getAccuracy() > location.getAccuracy()) ? location : reLocation;

                    saveLocationAndShowResult();
                }
            }

        }
    }
}
