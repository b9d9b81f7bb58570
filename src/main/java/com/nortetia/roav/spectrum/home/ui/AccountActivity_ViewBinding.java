/*
 * Fills AccountActivity's seven view fields by id from the inflated layout and clears them again
 * in unbind. No listeners are set here, because the activity installs its own in onCreate. Each
 * lookup throws if the view is missing or has another type, and the quoted text names the field in
 * that error.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class AccountActivity_ViewBinding implements Unbinder {
    private AccountActivity target;

    @UiThread
    public AccountActivity_ViewBinding(AccountActivity target, View source) {
        // Held so unbind can null the fields of this same activity.
        this.target = target;

        target.accountTitle = Utils.findRequiredViewAsType(source, R.id.account_title, "field 'accountTitle'", TextView.class);
        target.userIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'userIcon'", ImageView.class);
        target.accountUsername = Utils.findRequiredViewAsType(source, R.id.account_username, "field 'accountUsername'", TextView.class);
        target.manageTitle = Utils.findRequiredViewAsType(source, R.id.manage_title, "field 'manageTitle'", TextView.class);
        target.changeContainer = Utils.findRequiredViewAsType(source, R.id.change_container, "field 'changeContainer'", RelativeLayout.class);
        target.accountDeleteContainer = Utils.findRequiredViewAsType(source, R.id.account_delete_container, "field 'accountDeleteContainer'", RelativeLayout.class);
        target.accountContainer = Utils.findRequiredViewAsType(source, R.id.account_container, "field 'accountContainer'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AccountActivity target = this.target;
        // target is nulled just below, so calling unbind twice fails here instead of clearing
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping the view references keeps the activity from pointing at a destroyed layout.
        target.accountTitle = null;
        target.userIcon = null;
        target.accountUsername = null;
        target.manageTitle = null;
        target.changeContainer = null;
        target.accountDeleteContainer = null;
        target.accountContainer = null;
    }
}
