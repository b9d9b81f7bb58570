/*
 * Connects UserCenterFragment to its inflated layout. The constructor looks up three required
 * views into the fragment's fields and attaches a debounced click listener to each of five views,
 * each calling the matching handler. Those five views are kept here so unbind can detach their
 * listeners. unbind may run only once: it clears the fragment's view fields and every listener set
 * here, dropping the references to the fragment and its views.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class UserCenterFragment_ViewBinding implements Unbinder {

    private UserCenterFragment target;
    private View accountView;
    private View logoutView;
    private View googlePlayView;
    private View aboutView;
    private View feedbackView;

    @UiThread
    public UserCenterFragment_ViewBinding(final UserCenterFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view has the wrong type; the
        // quoted text names the field or method in that error.
        target.mUserEmail = Utils.findRequiredViewAsType(source, R.id.account_username, "field 'mUserEmail'", TextView.class);
        target.iconView = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'iconView'", ImageView.class);
        target.welcome = Utils.findRequiredViewAsType(source, R.id.welcome, "field 'welcome'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.user_center_feedback, "method 'onFeedbackClick'");
        feedbackView = view;
        // DebouncingOnClickListener ignores extra clicks that arrive before it re-enables itself
        // on the main thread, so a fast double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFeedbackClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.user_center_about, "method 'onAboutClick'");
        aboutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAboutClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.account_layout, "method 'toAccount'");
        accountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toAccount();
            }
        });
        view = Utils.findRequiredView(source, R.id.account_logout, "method 'onLogoutClick'");
        logoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLogoutClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.google_play_rate, "method 'openGooglePlay'");
        googlePlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openGooglePlay();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserCenterFragment target = this.target;
        // A second call finds target already null and throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserEmail = null;
        target.iconView = null;
        target.welcome = null;

        // The anonymous listeners capture target, so detaching them stops the views from keeping
        // the fragment reachable.
        feedbackView.setOnClickListener(null);
        feedbackView = null;
        aboutView.setOnClickListener(null);
        aboutView = null;
        accountView.setOnClickListener(null);
        accountView = null;
        logoutView.setOnClickListener(null);
        logoutView = null;
        googlePlayView.setOnClickListener(null);
        googlePlayView = null;

    }
}
