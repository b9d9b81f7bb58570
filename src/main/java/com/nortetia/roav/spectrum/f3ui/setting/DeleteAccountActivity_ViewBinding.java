/*
 * Wires DeleteAccountActivity's delete button to its deleteAccount method through a debouncing
 * click listener, and removes that listener on unbind. The button is kept in a field so unbind can
 * clear it, and unbind may run only once.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class DeleteAccountActivity_ViewBinding implements Unbinder {
    private DeleteAccountActivity target;

    private View deleteAccountButton;

    @UiThread
    public DeleteAccountActivity_ViewBinding(final DeleteAccountActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description if the layout has no
        // btn_delete_account view.
        view = Utils.findRequiredView(source, R.id.btn_delete_account, "method 'deleteAccount'");
        deleteAccountButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deleteAccount();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Clearing target first makes a second unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        deleteAccountButton.setOnClickListener(null);
        deleteAccountButton = null;
    }
}
