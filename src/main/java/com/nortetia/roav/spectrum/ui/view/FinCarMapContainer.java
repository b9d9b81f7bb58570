/*
 * Filters touches over the find-car map. Touches in a band at the bottom of the screen are not
 * dispatched at all. Every other touch first tells the fragment's shared view that an outside
 * touch happened, then goes through normal dispatch.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.nortetia.roav.spectrum.f3ui.views.charts.ChartUtils;
import com.nortetia.roav.spectrum.ui.findcar.FindCarFragment;

/**
 * Description：查找车辆界面控制触摸的容器
 */

public class FinCarMapContainer extends FrameLayout {

    private final static String TAG = FinCarMapContainer.class.getSimpleName();

    /**
     * Stays 0 until setScreenHeight is called, and then the threshold is negative, so every touch
     * is dropped.
     */
    int screenHeight=0;
    /**
     * Height of the bottom band in pixels, 132 dp by default, measured up from screenHeight; for
     * example, with screenHeight 2000 and a band of 396 px, any raw Y of 1604 or more returns
     * false.
     */
    int noHandlerY=ChartUtils.dpToPx(getContext(),132.0F);


    public FinCarMapContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        //处理事件位于底部控件区域 跳过事件处理
        if(ev.getRawY()>=screenHeight-noHandlerY)
            return false;

        // Runs for every event outside the band, including moves and ups, whenever the fragment's
        // static view exists.
        if(FindCarFragment.normalFindView!=null)
        FindCarFragment.normalFindView.onTouchOutside();
        return super.dispatchTouchEvent(ev);
    }

    public void setNoHandlerY(int noHandlerY) {
        this.noHandlerY = noHandlerY;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
