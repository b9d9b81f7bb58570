/*
 * Shows a device image over a colored backdrop whose alpha follows a connection state: a blink for
 * 3, fully lit for 1 and dark for 2. The backdrop color and the LED on/off flag come from the
 * device preferences. setConnectState drives the animation only when the state changes;
 * refreshDeviceView re-reads the preferences and reapplies the current state, and stopAnimation
 * halts a running blink.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;

/**
 * Description：设备动画view
 */

public class DeviceAnimationView extends FrameLayout {

    private View backView;
    private ImageView deviceImage;
    private ColorDrawable backgroundDrawable;
    private ObjectAnimator blinkAnimator;
    /**
     * Starts at 2, so the backdrop starts dark and setting 2 again does nothing.
     */
    private int connectState = 2;
    private final String TAG=DeviceAnimationView.class.getName();

    public DeviceAnimationView(@NonNull Context context) {
        this(context, null);
    }

    public DeviceAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceAnimationView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.device_animation_layout, this);
        setBackgroundResource(R.color.gray_FFF6F6F6);
        deviceImage = view.findViewById(R.id.device_view);
        backView = view.findViewById(R.id.image_back);
        int color = DeviceSpHelper.getDevicePrefs(getContext()).getInt("set_color", Color.BLUE);
        backgroundDrawable = new ColorDrawable(color);
        // Alpha starts at 0, so the backdrop stays invisible until a state asks for light.
        backgroundDrawable.setAlpha(0);
        backView.setBackground(backgroundDrawable);
        // Animates the drawable's alpha from 50 to 230 over 600 ms and back again without end,
        // which makes the blink for state 3.
        blinkAnimator = ObjectAnimator.ofInt(backgroundDrawable, "alpha", new int[]{50, 230});
        blinkAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.setDuration(600);
    }

    /**
     * Values other than 1, 2 and 3 leave the current alpha and animation as they are.
     */
    private void updateAnimation() {

        AppLogger.debug(TAG,"refreshState:"+connectState);
        if (connectState == 3) {        //闪烁
            blinkAnimator.start();
        } else if (connectState == 1) {         //开灯
            backgroundDrawable.setAlpha(230);
            blinkAnimator.cancel();
        } else if (connectState == 2) {         //关灯
            blinkAnimator.cancel();
            backgroundDrawable.setAlpha(0);
        }
    }

    public void refreshDeviceView() {
        Log.d(TAG, "changeDeviceView");
        boolean isOpen = DeviceSpHelper.getDevicePrefs(getContext()).getBoolean("isLEDOpen", true);
        // With the LED flag off, only the image changes; the backdrop keeps its previous color and
        // alpha, and the animation is left as it is.
        if (isOpen) {
            int backColor = DeviceSpHelper.getDevicePrefs(getContext()).getInt("set_color", Color.BLUE);
            AppLogger.debug(TAG,"changeDeviceView backColor"+backColor);
            backgroundDrawable.setColor(backColor);
            deviceImage.setImageResource(R.drawable.f1_plugin);
            backView.setBackground(backgroundDrawable);
            updateAnimation();
        } else {
            deviceImage.setImageResource(R.drawable.f1_plugin1);
        }
    }

    /**
     * Leaves connectState unchanged, so a later refreshDeviceView restarts the blink while the
     * state is 3.
     */
    public void stopAnimation(){
        if(blinkAnimator.isRunning())
            blinkAnimator.cancel();
    }

    /**
     * 获取设备连接状态
     */
    public int getConnectState() {
        return connectState;
    }

    /**
     * 设置设备连接状态
     */
    public void setConnectState(int connectState) {
         AppLogger.debug(TAG,"Device Connect state  = "+((connectState==2)?"connected":"connecting"));
        // Repeating the current state does nothing, so setting 3 again does not restart a stopped
        // blink; refreshDeviceView does.
        if (this.connectState != connectState) {
            this.connectState = connectState;
            updateAnimation();
        }
    }

}
