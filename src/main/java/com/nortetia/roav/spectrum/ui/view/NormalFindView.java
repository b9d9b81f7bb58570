/*
 * Panel that shows the car's parking state, its distance and accuracy, and the last parking time,
 * with picture, alert-clock and locate buttons and an arrow that slides the panel. Button clicks
 * reach the owning screen through three small forwarding listeners and the dispatch methods, which
 * call whatever listener was passed to the matching setOn method. The arrow, expand,
 * onTouchOutside and setState all slide the panel through toggleSlider, which animates the bottom
 * margin and flips expanded only when the animation ends. setState swaps icons, texts and
 * visibility for states 1 to 4, and setCurrentDistance formats figures in the unit chosen in
 * ParkingLocationStore.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.views.charts.ChartUtils;
import com.nortetia.roav.spectrum.ui.findcar.FindCarFragment;
import com.nortetia.roav.spectrum.ui.findcar.ParkingLocationStore;
import com.nortetia.roav.spectrum.ui.findcar.TimeFormatter;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;

public class NormalFindView extends RelativeLayout {

    private static final String TAG = NormalFindView.class.getSimpleName();

    private final View parkTimeContainer;
    private final TextView driveStateExplain;
    private final TextView driveStateText;
    private final ParkingLocationStore config;
    private final View noFindContent;
    private final View distanceContent;
    private final ImageView pictureButton;
    private final TextView lastParkTimeText;
    private final TextView currentDistanceText;
    private final ImageView parkIcon;
    private final TextView accText;
    private final ImageView hideSwitch;
    private final TextView lastAccText;
    private final View locateDivider;
    private final ImageView locateButton;
    private final Context context;
    /**
     * True after a slide to the -50 dp margin and false at the -1 dp rest margin; it flips only in
     * onAnimationEnd, so during a slide it still holds the state being left.
     */
    boolean expanded = false;
    /**
     * Set when a slide starts and cleared when it ends; toggleSlider ignores calls while it is
     * true, so quick repeated taps cannot start overlapping animations.
     */
    private boolean animating = false;
    private ValueAnimator sliderAnimator;
    /**
     * Starts at -1, which matches none of the states setState handles, so the first setState call
     * always updates the views.
     */
    private int state = -1;
    private int distance;
    private OnClickListener alertClockClickListener;
    private OnClickListener locateClickListener;
    private OnClickListener takePictureClickListener;

    public NormalFindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.view_park_gps, this);

        pictureButton = findViewById(R.id.picture_take);
        pictureButton.setOnClickListener(TakePictureListener.create(this));

        // The clock-alert view is not kept in a field; its clicks go straight through
        // AlertClockListener.
        findViewById(R.id.clock_alert).setOnClickListener(AlertClockListener.create(this));
        locateButton = findViewById(R.id.map_location);
        locateButton.setOnClickListener(LocateListener.create(this));
        distanceContent = findViewById(R.id.distance_content);
        noFindContent = findViewById(R.id.no_find_content);
        lastAccText = findViewById(R.id.last_acc);
        hideSwitch = findViewById(R.id.hide_switch);
        accText = findViewById(R.id.acc);
        locateDivider = findViewById(R.id.map_location_divider);

        hideSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSlider();
            }
        });


        lastParkTimeText = findViewById(R.id.last_park_time);
        currentDistanceText = findViewById(R.id.current_distance);
        parkIcon = findViewById(R.id.park_icon);
        driveStateText = findViewById(R.id.drive_state);
        driveStateExplain = findViewById(R.id.drive_state_explain);
        parkTimeContainer = findViewById(R.id.park_time_container);
        // config must be assigned before the updatePictureButton call at the end of the
        // constructor, which reads it.
        config = ParkingLocationStore.getInstance();

        // Placeholder texts shown until setCurrentDistance is first called; the unit is read only
        // here, so a later unit change appears only after setCurrentDistance runs.
        if(ParkingLocationStore.getInstance().getDistanceUnit() == ParkingLocationStore.UNIT_FEET){
            currentDistanceText.setText("0 feet");
            lastAccText.setText("± 0 feet");
        }else{
            currentDistanceText.setText("0 meters");
            lastAccText.setText("± 0 meters");
        }

        updatePictureButton();
    }

    /**
     * Uses the singular string only for exactly 1; 0 and every other value get the plural.
     */
    private String getMeterUnit(int distance) {
        return distance == 1 ? context.getString(R.string.meter_low) : context.getString(R.string.meters);
    }

    /**
     * Called by LocateListener; clicks are dropped while no locate listener is set.
     */
    void dispatchLocateClick(View view) {
        if(locateClickListener != null) {
            locateClickListener.onClick(view);
        }
    }

    /**
     * Same singular/plural rule as getMeterUnit, for feet.
     */
    private String getFootUnit(int distance) {
        return distance == 1 ? context.getString(R.string.foot) : context.getString(R.string.feet_lowcase);
    }

    void dispatchAlertClockClick(View v) {
        if (alertClockClickListener != null) {
            alertClockClickListener.onClick(v);
        }
    }

    final void dispatchTakePictureClick(View v) {
        if (takePictureClickListener != null) {
            takePictureClickListener.onClick(v);
        }
    }

    /**
     * Shows the camera icon until ParkingLocationStore reports a stored picture, then the image
     * icon; refresh runs this again.
     */
    private void updatePictureButton() {
        if (config.hasPicture()) {
            pictureButton.setImageResource(R.drawable.icon_image_selector);
        } else {
            pictureButton.setImageResource(R.drawable.icon_camera_selector);
        }
    }

    /**
     * Every slide starts here: the margin animation and the arrow rotation start together, both
     * lasting 500 ms, unless a slide is already running.
     */
    private void toggleSlider() {
        if (!animating) {
            animating = true;
            animateSlider();
            rotateArrow();
        }
    }

    /**
     * Turns the arrow from 0 to 180 degrees around its centre when opening and back when closing;
     * setFillAfter keeps the end angle, since a view animation otherwise snaps back when it
     * finishes.
     */
    private void rotateArrow() {
        float from = expanded ? 180 : 0;
        float to = expanded ? 0 : 180;
        RotateAnimation animation = new RotateAnimation(from, to,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        hideSwitch.startAnimation(animation);
    }

    // Slides the panel by animating its bottom margin between the two offsets
    private void animateSlider() {
        // The cast requires a RelativeLayout parent; this one params object is changed on every
        // frame and again at the end.
        final RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        int offsetY = ChartUtils.dpToPx(context, -50);
        int normalY = ChartUtils.dpToPx(context, -1);
        // Example: while closed (expanded false) the margin runs from -1 dp to -50 dp; while open
        // it runs back from -50 dp to -1 dp, both converted to pixels by ChartUtils.dpToPx.
        float startY = expanded ? offsetY : normalY;
        final float endY = expanded ? normalY : offsetY;


        sliderAnimator = ValueAnimator.ofFloat(startY, endY);
        sliderAnimator.setDuration(500);
        sliderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float y = (float) animation.getAnimatedValue();

                // Each frame's value is applied through a post to the view's handler; getHandler
                // returns null while the view is detached, and that frame is then skipped.
                Handler handler = getHandler();
                if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutParams.bottomMargin = (int) y;
                            requestLayout();
                        }
                    });
            }
        });

        sliderAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator.cancel on a running animator also calls onAnimationEnd, so
                // cancelAnimation still flips expanded, clears animating and puts the panel at
                // endY.
                expanded = !expanded;
                animating = false;

                // Setting the final margin directly puts the panel exactly at endY even when
                // posted frames were skipped.
                layoutParams.bottomMargin = (int) endY;
                requestLayout();

                // When the map container exists, it receives the 132 dp offset in pixels plus
                // endY, which is the -1 dp or -50 dp end margin in pixels.
                if(FindCarFragment.mapContainer != null){
                    FindCarFragment.mapContainer.setNoHandlerY((int)(ChartUtils.dpToPx(getContext(), 132) + endY));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        sliderAnimator.start();
    }


    /**
     * Only the picture icon is updated here; the distance, time and state texts change through
     * their own setters.
     */
    public void refresh() {
        updatePictureButton();
    }

    /**
     * Opens the panel only if it is closed; during a slide expanded still shows the old state, and
     * toggleSlider drops the call.
     */
    public void expand() {
        if (!expanded) {
            toggleSlider();
        }
    }

    /**
     * The map was touched: an expanded panel collapses.
     */
    public void onTouchOutside() {
        if (expanded) {
            toggleSlider();
        }
    }

    /**
     * Does nothing before the first slide, while sliderAnimator is still null.
     */
    public void cancelAnimation(){
        if(sliderAnimator != null) {
            sliderAnimator.cancel();
        }
    }

    public void setCurrentDistance(int distance, float accuracy) {
        this.distance = distance;

        // Combines the accuracy stored at record time (10 when the preference is missing) with the
        // current accuracy as the root of the sum of squares, truncated: 10 and 5.0 give sqrt(125)
        // ≈ 11.18, shown as 11.
        int recordAccuracy = DeviceSpHelper.getDevicePrefs(getContext()).getInt("record_location_accuracy", 10);
        int resultAccuracy = (int) Math.sqrt(recordAccuracy * recordAccuracy + accuracy * accuracy);

        String distanceText;
        String accuracyText;

        // Distances arrive in meters; in feet mode both figures go through
        // TimeFormatter.metersToFeet, and the singular/plural choice uses the converted values.
        if (ParkingLocationStore.getInstance().getDistanceUnit() == ParkingLocationStore.UNIT_METERS) {
            distanceText = distance + " " + getMeterUnit(distance);
            accuracyText = " ± " + resultAccuracy + " " + getMeterUnit(resultAccuracy);
        } else {
            int resultDistance = TimeFormatter.metersToFeet(distance);
            int feetAccuracy = TimeFormatter.metersToFeet(resultAccuracy);
            distanceText = resultDistance + " " + getFootUnit(resultDistance);
            accuracyText = " ± " + feetAccuracy + " " + getFootUnit(feetAccuracy);
        }

        currentDistanceText.setText(distanceText);
        lastAccText.setText(accuracyText);
    }

    public void setLastParkTime(String lastParkTime) {
        // The prefix resource is joined to lastParkTime with no separator, then a space and the
        // ago string follow.
        String parkingText = getResources().getString(R.string.last_parking_time) + lastParkTime + " " + context.getString(R.string.ago);
        lastParkTimeText.setText(parkingText);
    }

    /**
     * The listener is read at click time, so it can be set or replaced at any point after
     * construction; null turns the button's action off.
     */
    public void setOnAlertClockClick(OnClickListener listener) {
        this.alertClockClickListener = listener;
    }

    public void setOnLocateClick(OnClickListener listener){
        this.locateClickListener = listener;
    }

    public void setOnTakePictureClick(OnClickListener listener) {
        this.takePictureClickListener = listener;
    }

    /**
     * Repeated calls with the same state do nothing. State 4 shows the distance content and hides
     * the no-find content; every other state does the reverse.
     */
    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            distanceContent.setVisibility(this.state == 4 ? View.VISIBLE : View.GONE);
            noFindContent.setVisibility(this.state == 4  ? View.GONE : View.VISIBLE);

            // States 1 and 2 set the icon and both texts, state 4 sets only the icon, and other
            // states such as 3 keep the texts already shown; states 4 and 2 also close an open
            // panel.
            if (this.state == 1) {
                parkIcon.setImageResource(R.drawable.in_car_icon);
                driveStateText.setText(getResources().getString(R.string.in_car_now));
                driveStateExplain.setText(R.string.park_locate_while);
            } else if (this.state == 4) {
                parkIcon.setImageResource(R.drawable.car_parked);
                if (expanded) {
                    toggleSlider();
                }
            } else if (this.state == 2) {
                parkIcon.setImageResource(R.drawable.no_gps);
                driveStateText.setText(R.string.weak_gps_signal);
                driveStateExplain.setText(R.string.locate_failed_as);
                if (expanded) {
                    toggleSlider();
                }
            }


            // The locate button is disabled with the no_edit image in states 1 and 3 and enabled
            // with the map selector in every other state.
            if(this.state == 1 || this.state == 3){
                locateButton.setEnabled(false);
                locateButton.setImageResource(R.drawable.no_edit);
            }else{
                locateButton.setEnabled(true);
                locateButton.setImageResource(R.drawable.icon_map_selector);
            }
        }
    }
}
