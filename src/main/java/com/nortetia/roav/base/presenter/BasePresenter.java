/*
 * Ties a presenter to a view. attach stores the view, takes the runtime class name as the log tag,
 * creates a UiHelper, registers with the default EventBus, and makes a WeakHandler that routes
 * messages to handleMessage. detach undoes this and must follow attach, since it uses the handler.
 */
package com.nortetia.roav.base.presenter;

import android.os.Handler;
import android.os.Message;

import com.nortetia.roav.base.ui.BaseView;
import com.nortetia.roav.base.ui.UiHelper;
import com.nortetia.roav.base.util.WeakHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 基础的Presenter的实现，负责管理生命周期，提供了 WeakHandler，logger -- {@link #tag}
 * <p>
 */
public class BasePresenter<X extends BaseView> implements Handler.Callback, Presenter<X> {
    protected String tag;
    protected X view;
    protected WeakHandler handler;
    protected UiHelper uiHelper;

    public void detach() {
        EventBus.getDefault().unregister(this);
        // Dropping queued messages keeps them from reaching a detached presenter.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        uiHelper = null;
        this.view = null;
    }

    public void attach(X view) {
        this.view = view;
        this.tag = getClass().getSimpleName();
        this.uiHelper = new UiHelper();

        EventBus.getDefault().register(this);
        handler = new WeakHandler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles nothing by default; subclasses override to process messages.
        return false;
    }

}
