/*
 * Home-screen page for finding the parked car. It displays state, distance and park time pushed by
 * FindCarPresenter through the FindCarView callbacks, hosts FindCarMapFragment in map_container,
 * and launches the park timer, photo and location-record screens. onCreateView fills the static
 * views, onViewCreated creates the presenter, binds clicks and adds the map fragment, and
 * onDestroyView tears these down. onShowPage and onHidePage pass visibility on to the map fragment
 * and the presenter, and report analytics durations measured from shared timestamps.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.base.util.FileUtils;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.ui.findcar.monitor.ChargingMonitor;
import com.nortetia.roav.spectrum.ui.view.FinCarMapContainer;
import com.nortetia.roav.spectrum.ui.view.NormalFindView;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import java.io.File;

public class FindCarFragment extends HomeSubFragment implements FindCarView {

    private static final String TAG = FindCarFragment.class.getSimpleName();

    /**
     * Static and public, set in onCreateView and reset to null in onDestroyView, so other readers
     * see null outside that window.
     */
    public static FinCarMapContainer mapContainer;
    public static NormalFindView normalFindView;
    private FindCarMapFragment findCarMapFragment;
    private ParkingLocationStore parkRecordManager;
    @BindView(R.id.find_locating)
    RelativeLayout scanningViewContainer;
    @BindView(R.id.scanning_view)
    ImageView scanningView;
    /**
     * Read from ChargingMonitor only in onShowPage, and used by reportStateDuration to choose the
     * event; chargerState tracks the updates from the presenter instead.
     */
    private int carState;
    private int chargerState;
    private FindCarPresenter presenter;
    /**
     * Start of the interval being measured; reset by onShowPage and by every reportStateDuration
     * call.
     */
    private long stateStartTime;
    private long launchTime;

    // Linear interpolation for the scanning animation
    static float linearInterpolation(float input) {
        // Identity function, used as the animation interpolator so the scan rotation turns at a
        // constant speed.
        return input;
    }


    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Reports the time since stateStartTime and then restarts the clock: showing the page at t=0
     * and changing state at t=5000 reports 5000 ms. Only states 1 and 4 send an event, but the
     * clock is reset for every state.
     */
    private void reportStateDuration() {
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - stateStartTime;
        stateStartTime = currentTime;
        switch (carState) {
            case 1:
                AnalyticsTracker.trackEventWithDuration("CarFinder", "CarFinder_Driving_Duration", duration);
                break;
            case 4:
                AnalyticsTracker.trackEventWithDuration("CarFinder", "CarFinder_FindCar_Duration", duration);
                break;
            default:
                break;
        }
    }

    private void bindClickListeners() {
        normalFindView.setOnAlertClockClick(this::onAlertClick);
        normalFindView.setOnTakePictureClick(this::onTakePictureClick);
        normalFindView.setOnLocateClick(this::onLocateClick);
        normalFindView.findViewById(R.id.park_share).setOnClickListener(v -> presenter.shareParkedLocation());
    }


    void onAlertClick(View view) {
        openParkTimer();
    }

    private void openParkTimer() {
        // Missing preference reads as 0, which makes the difference positive.
        long parkTime = SharedPrefs
                .getInstance(VivaApplication.getInstance().getApplicationContext(), "f4-app")
                .getLong("park_time", 0);
        long now = System.currentTimeMillis();
        long distance = now - parkTime;
        // Only a stored park time at or after now opens the clock screen; an unset or past time
        // opens the time-setting screen.
        if (distance <= 0) {
            Intent intent = new Intent(getActivity(), TimeClockActivity.class);
            startActivity(intent);
        } else {
            //打开设置时间的activity
            Intent intent = new Intent(getActivity(), TimeSettingActivity.class);
            startActivity(intent);
        }
        if (ChargingMonitor.getInstance().getChargerState() == 1) {
            AnalyticsTracker.trackEvent("CarFinder", "CarFinder_Driving_ParkAlert");
        }
    }

    void onTakePictureClick(View view) {
        takePicture();
    }

    /**
     * Does nothing without a mounted SD card or a picture file from the store. An existing photo
     * is shown; otherwise the host, cast to HomeActivity, checks the camera permission and takes
     * one.
     */
    private void takePicture() {
        boolean sdCardExist = FileUtils.isSdCardMounted();
        if (sdCardExist) {
            File file = parkRecordManager.getPictureFile();
            if (file != null) {
                if (file.exists()) {
                    Intent intent = new Intent(getActivity(), RecordPictureActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ((HomeActivity) activity).checkCameraPermissionAndTakePicture();
                    }
                }
                if (ChargingMonitor.getInstance().getChargerState() == 1) {
                    AnalyticsTracker.trackEvent("CarFinder", "CarFinder_Driving_Take Photo");
                }
            }
        }
    }

    void onLocateClick(View view) {
        openLocationRecord();
    }

    private void openLocationRecord() {
        Intent intent = new Intent(getActivity(), MapRecordLocationActivity.class);
        startActivity(intent);
    }

    /**
     * Any running animation is cancelled first, so repeated switches into state 3 restart the
     * rotation instead of stacking it.
     */
    private void startScanAnimation() {
        Animation animation = scanningView.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.locate_rotate);
        animation.setInterpolator(FindCarFragment::linearInterpolation);
        scanningView.startAnimation(animation);
    }

    /**
     * Uses the activity's fragment manager, matching showMapFragment. commitAllowingStateLoss lets
     * this run from onDestroyView after state has been saved.
     */
    private void hideMapFragment() {
        AppLogger.warn(TAG, "hideMapFragment:" + (findCarMapFragment == null) + ":isadd" );
        if (findCarMapFragment != null) {
            if (!findCarMapFragment.isAdded()) {
                AppLogger.warn(TAG, "no add");
            } else {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(findCarMapFragment);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * The fragment instance is kept in the field and reused; it is added only if not already
     * attached, so repeated calls do not add it twice.
     */
    private void showMapFragment() {
        AppLogger.warn(TAG, "showMapFragment");
        if (findCarMapFragment == null) {
            findCarMapFragment = new FindCarMapFragment();
        }
        if (findCarMapFragment.isAdded()) {
            AppLogger.warn(TAG, "findcarMapFragment isAdd");
        } else {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.map_container, findCarMapFragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_findcar;
    }

    @Override
    public void setChargerState(int state) {
        // Only real changes act; chargerState starts at 0, so the first call with any other state
        // reports the previous duration and updates the view.
        if (chargerState != state) {
            AppLogger.debug(TAG, "onChargerStateChange" + chargerState);
            reportStateDuration();
            chargerState = state;
            normalFindView.setState(chargerState);
            // State 3 is the only one that shows the scanning overlay and starts its rotation.
            scanningViewContainer
                    .setVisibility(chargerState == 3 ? View.VISIBLE
                            : View.GONE);
            if (chargerState == 3) {
                startScanAnimation();
            }
        }
    }


    @Override
    public void showDistance(int distance, float accuracy) {
        normalFindView.setCurrentDistance(distance, accuracy);
    }

    @Override
    public void showParkedLocation(LatLng latLng, String name) {
        String shareString;
        // The text holds a maps query URL built from latitude and longitude joined by "+"; a
        // non-null name is appended in parentheses, for example " (Level 2)".
        if (name == null) {
            shareString = "This is my car's location:https://www.google.com/maps?q=" + latLng.latitude + "+"
                    + latLng.longitude;
        } else {
            shareString = "This is my car's location:https://www.google.com/maps?q=" + latLng.latitude + "+"
                    + latLng.longitude + " (" + name + ")";
        }
        AppLogger.debug(TAG, "shareString :" + shareString);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, shareString);
        share.setType("text/plain");
        // Sent straight as an ACTION_SEND plain-text intent, with no chooser wrapped around it.
        startActivity(share);
    }

    @Override
    public void showParkingTime(String lastParkTime) {
        normalFindView.setLastParkTime(lastParkTime);
    }

    @Override
    public void showDrivingTime(String drivingTime) {

    }

    @Override
    public void onShowPage() {
        if (findCarMapFragment != null && findCarMapFragment.isAdded()) {
            findCarMapFragment.onVisible();
        }
        presenter.onResume();
        AnalyticsTracker.trackEvent("CarFinder", "CarFinder_Launch");
        carState = ChargingMonitor.getInstance().getChargerState();
        switch (carState) {
            case 2:
                AnalyticsTracker.trackEvent("CarFinder", "CarFinder_FindCarNA_Launch");
                break;
            case 4:
                AnalyticsTracker.trackEvent("CarFinder", "CarFinder_FindCar_Launch");
                break;
            case 1:
                AnalyticsTracker.trackEvent("CarFinder", "CarFinder_Driving_Launch");
                break;
            default:
                break;
        }
        // Both timestamps share one value, so the first state duration and the total page duration
        // are both measured from this show.
        launchTime = stateStartTime = System.currentTimeMillis();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
        if (findCarMapFragment != null && findCarMapFragment.isAdded()) {
            findCarMapFragment.onHidden();
        }
        presenter.onPause();

        // The last state interval is closed first, then the total time since onShowPage is
        // reported.
        reportStateDuration();
        AnalyticsTracker.trackEventWithDuration("CarFinder", "CarFinder_Duration",
                System.currentTimeMillis() - launchTime);


    }

    @Override
    public void refreshPhoto() {
        normalFindView.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parkRecordManager = ParkingLocationStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mapContainer = view.findViewById(R.id.map_container);
        // The container is given the display height in pixels from getScreenHeight.
        mapContainer.setScreenHeight(getScreenHeight());
        normalFindView = view.findViewById(R.id.normal_find_view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is created in onViewCreated, so it can be null if the view was never fully
        // created.
        if (presenter != null) {
            presenter.onDestroy();
        }
        hideMapFragment();
        if (normalFindView != null) {
            normalFindView.cancelAnimation();
        }
        mapContainer = null;
        normalFindView = null;
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs on a fresh creation and on restore alike.
        presenter = new FindCarPresenter(this);
        bindClickListeners();
        showMapFragment();
    }
}
