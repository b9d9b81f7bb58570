/*
 * Click handler for the photo dialog's close view; each click calls
 * SavedPhotoDialog.dismissOnClick, which dismisses the dialog whatever view was clicked.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.view.View;

final class DismissListener implements View.OnClickListener {
    private final SavedPhotoDialog dialog;

    private DismissListener(SavedPhotoDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(SavedPhotoDialog dialog) {
        return new DismissListener(dialog);
    }

    @Override
    public void onClick(View v) {
        dialog.dismissOnClick(v);
    }
}
