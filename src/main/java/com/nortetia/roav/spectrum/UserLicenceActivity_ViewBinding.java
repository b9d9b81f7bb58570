/*
 * Binds the views of UserLicenceActivity. The constructor finds the required description TextView
 * and accept button in the source view and routes accept clicks to acceptButtonClick. unbind
 * reverses this.
 */
package com.nortetia.roav.spectrum;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class UserLicenceActivity_ViewBinding implements Unbinder {
    private UserLicenceActivity target;

    private View acceptButton;

    @UiThread
    public UserLicenceActivity_ViewBinding(final UserLicenceActivity target, View source) {
        this.target = target;

        target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTextView'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.btn_eula_accept, "method 'acceptButtonClick'");
        acceptButton = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // does not run the accept handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.acceptButtonClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserLicenceActivity target = this.target;
        // target is set to null below, so a second call to unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextView = null;

        // Clearing the listener releases the anonymous listener's reference to the activity.
        acceptButton.setOnClickListener(null);
        acceptButton = null;
    }
}
