/*
 * Base activity that does common setup in onCreate: it inflates the subclass layout, binds views
 * with ButterKnife, registers with the default EventBus and creates a handler. onDestroy
 * unregisters from the bus and clears the handler's pending work. Subclasses supply the layout
 * through getLayoutId and may override handleMessage, which handles nothing by default.
 */
package com.nortetia.roav.spectrum.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.nortetia.roav.spectrum.home.base.RequestTag;
import com.nortetia.roav.spectrum.home.base.RequestTracker;
import com.nortetia.roav.spectrum.home.ui.WeakCallbackHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements Handler.Callback {

    protected WeakCallbackHandler handler;
    protected RequestTracker requestTracker;
    public String simpleName;
    protected boolean firstFocus = true;
    private long startTime;


    @Override
    public boolean handleMessage(Message message) {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        simpleName = getClass().getSimpleName();
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        requestTracker = new RequestTracker();
        // setContentView must come before ButterKnife.bind so the bound ids exist. EventBus
        // registration requires at least one @Subscribe method, and onErrorVo provides it.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        handler = new WeakCallbackHandler(this);

    }

    protected abstract int getLayoutId();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Passing null removes every pending callback and message, so none runs after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);


    }


    /**
     * Receives RequestTag events on the main thread and removes the tag from this activity's own
     * tracker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorVo(RequestTag requestTag) {
        if (!requestTracker.removeTag(requestTag)) {

        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // firstFocus turns false on the first focus change, so it records whether the window has
        // had a focus change yet.
        if (firstFocus == true) {

            firstFocus = false;

        }


    }
}
