/*
 * Drives the find-car screen from application events. The constructor registers on the default
 * EventBus and reads the charger state from ChargingMonitor. Main-thread subscribers then push
 * distance, timers, photo and parked location to the FindCarView. Distance is the meters between
 * the latest device fix and the parked LatLng in ParkingLocationStore. Driving and parking start
 * times are redrawn every 10 seconds by a handler loop while the screen is resumed. The owner must
 * call onResume, onPause and onDestroy; onDestroy unregisters from the bus and ends the loop.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.location.LocationChangeVo;
import com.nortetia.roav.location.LocationUtils;
import com.nortetia.roav.location.LocationWrapper;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.ui.findcar.monitor.ChargingMonitor;
import com.nortetia.roav.spectrum.ui.findcar.event.ChargerStateEvent;
import com.nortetia.roav.spectrum.ui.findcar.event.DistanceUnitEvent;
import com.nortetia.roav.spectrum.ui.findcar.event.ParkLocationEvent;
import com.nortetia.roav.spectrum.ui.findcar.event.PhotoExistEvent;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.utils.file.FileUtils;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindCarPresenter {

	private static final String TAG = FindCarPresenter.class.getSimpleName();

	FindCarView view;

	private Context context;
    private SharedPrefs prefs;
	private Location lastLocation;
	private boolean charging;
	/**
	 * Truncated to whole meters, and set to 0 when no parked location exists. onDistanceUnitChange
	 * redisplays this stored value without recomputing it.
	 */
	private int distanceMeters;
	String remoteDeviceName;

	private final Handler handler;
    private final ChargingMonitor chargerTracker;

	/**
	 * Starts from ChargingMonitor and changes only when a ChargerStateEvent carries a different
	 * value.
	 */
	private int chargeState;
	private boolean destroyed;
	private long startDrivingTime;
	private long startParkingTime;

	/**
	 * Set the first time onResume fetches the last known location and never cleared, so that fetch
	 * happens at most once per presenter.
	 */
	private boolean locationRequested;
	private long refreshTimestamp = 0;
	/**
	 * Marks that shareParkedLocation is waiting for a LatLngParsedEvent, so that events nobody
	 * asked for are ignored.
	 */
	private boolean awaitingParse = false;

	public FindCarPresenter(FindCarView view) {
		this.view = view;
		this.context = VivaApplication.getAppContext();
        this.prefs = SharedPrefs.getInstance(context, "f4-app");
		this.remoteDeviceName = prefs.getString("remote_device_name");

		handler = new Handler(Looper.getMainLooper());
		EventBus.getDefault().register(this);
		chargerTracker = ChargingMonitor.getInstance();
		chargeState =  chargerTracker.getChargerState();
		view.setChargerState(chargeState);
		loadStartTimes();
	}

	/**
	 * A null location is ignored, leaving the previous distance on screen.
	 */
	private void updateLocation(Location location) {
		if (location != null) {
			lastLocation = location;
			ParkingLocationStore locationStore = ParkingLocationStore.getInstance();
			LatLng parkedLatLng = locationStore.getParkedLatLng();
			if (parkedLatLng == null){
				distanceMeters = 0;
			} else {
				distanceMeters = (int) LocationUtils.calculateDistance(location.getLatitude(), location.getLongitude(),
						parkedLatLng.latitude, parkedLatLng.longitude);
			}
			view.showDistance(distanceMeters, lastLocation.getAccuracy());
			AppLogger.debug(TAG, "refreshLocation" + location);
		}
	}


	private void loadStartTimes() {
		// 0 means no start time is stored; formatElapsed renders it as zero minutes.
		startDrivingTime = DeviceSpHelper.getDevicePrefs(context).getLong("start_driving_time", 0);
		startParkingTime = DeviceSpHelper.getDevicePrefs(context).getLong("start_parking_time", 0);
		refreshDrivingTimes();
	}

	private void refreshDrivingTimes() {
		view.showDrivingTime(TimeFormatter.formatElapsed(VivaApplication.getAppContext(),startDrivingTime));
		view.showParkingTime(TimeFormatter.formatElapsed(VivaApplication.getAppContext(),startParkingTime));
	}

	private void refreshAll() {
		// Cancelling first keeps a single pending refresh chain; without it, repeated onResume
		// calls would stack parallel loops.
		cancelRefresh();
		refreshDrivingTimes();
		scheduleRefresh();
	}

	private void scheduleRefresh() {
		// 1000 * 10 = 10,000 ms between redraws of the driving and parking durations.
		handler.postDelayed(refreshTask, 1000 * 10);
	}

	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// Stops a run that slipped past onDestroy from drawing to the view or rescheduling
			// itself.
			if (!destroyed) {
				refreshDrivingTimes();
				scheduleRefresh();
			}
		}
	};


	private void recordChargeStartTime() {
		final long currentTimeMillis = System.currentTimeMillis();
		// Exactly one of the two start times is non-zero. For example, when charging starts at now
		// = T, driving starts at T and parking is reset to 0; when charging stops, the reverse
		// happens.
		startDrivingTime = charging ? currentTimeMillis : 0L;
		startParkingTime = charging ? 0L : currentTimeMillis;
		AppLogger.debug(TAG, "onChargeStateChange" + "startDrivingTime" + startDrivingTime
				+ "startParkingTime" + startParkingTime);
	}

	private void cancelRefresh() {
		handler.removeCallbacks(refreshTask);
	}


	public void onDestroy() {
		cancelRefresh();
		EventBus.getDefault().unregister(this);
		handler.removeCallbacks(refreshTask);
		destroyed = true;
	}

	public void onResume() {
		refreshAll();
		// Only in charger state 4 is the last known location fetched directly. Later positions
		// arrive through onLocationChange.
		if (chargeState == 4 && !locationRequested) {
			locationRequested = true;
            Location lastLoc = LocationWrapper.getLastLocation(context);
            updateLocation(lastLoc);
		}
	}

	public void onPause() {
		cancelRefresh();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChargerStateChange(ChargerStateEvent event) {

		AppLogger.debug(TAG, "onChargerStateChange last:" + chargeState + "current:" + event.getState());
		// A repeated state is ignored entirely, so the timers are not reset.
		if (chargeState != event.getState()) {
			int newState = event.getState();
			// Only transitions into or out of state 1, which is treated as charging, restart the
			// timers. For example, 4→1 starts driving and 1→4 starts parking, while 2→3 only
			// updates the stored state.
			if (chargeState == 1 || newState == 1) {
				this.charging = newState == 1;
				recordChargeStartTime();
				refreshDrivingTimes();
				if (charging) {
					// On entering charging, the stored parking photo is deleted and the view is
					// told to reload it.
					File pictureFile = ParkingLocationStore.getInstance().getPictureFile();
					if (pictureFile != null) {
						FileUtils.deleteFile(pictureFile);
					}
					this.view.refreshPhoto();
				}
			}
			chargeState = newState;
			this.view.setChargerState(chargeState);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDistanceUnitChange(DistanceUnitEvent event) {
		// Before any location fix arrives, the distance is shown as 0 with accuracy 0.
		if (this.lastLocation != null) {
			view.showDistance(distanceMeters, lastLocation.getAccuracy());
		} else {
			this.view.showDistance(0, 0);
		}
	}


	/**
	 * The service geocodes the stored parked location and posts LatLngParsedEvent, which
	 * onLatLngParsed turns into the share.
	 */
	public void shareParkedLocation() {
		// Set before starting the service, so that the resulting LatLngParsedEvent is recognised
		// in onLatLngParsed.
		awaitingParse = true;
		context.startService(new Intent(context, FetchAddressIntentService.class));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLatLngParsed(LatLngParsedEvent event) {
		// Clearing the flag first means one request produces at most one showParkedLocation call.
		// The label may be null when no name has been matched to the position.
		if (awaitingParse) {
			awaitingParse = false;
			ParkingLocationStore locationStore = ParkingLocationStore.getInstance();
			LatLng coordinates = locationStore.getParkedLatLng();
			String label = locationStore.getParkedName();
			if (coordinates != null) {
				view.showParkedLocation(coordinates, label);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLocationChange(LocationChangeVo vo) {
		Location location = vo.getLocation();
		if (location != null) {
			updateLocation(location);
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onParkedLatLngChange(ParkLocationEvent event) {
		AppLogger.debug(TAG, "onParkedLatLngChange");
		LatLng latLng = event.getLocation();
		// The distance is recomputed from the system's last known location, not from lastLocation.
		// A null position, as posted by clearParkedLocation, leaves the shown distance unchanged.
		lastLocation = LocationWrapper.getLastLocation(context);
		if (latLng != null && lastLocation != null) {
			distanceMeters = (int) LocationUtils.calculateDistance(lastLocation.getLatitude(), lastLocation.getLongitude(),
					latLng.latitude, latLng.longitude);
			DeviceSpHelper.getDevicePrefs(context).getInt("LOCATING_ACCURATE");
			view.showDistance(distanceMeters,lastLocation.getAccuracy());
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPhotoExistChange(PhotoExistEvent event) {
		view.refreshPhoto();
	}
}
