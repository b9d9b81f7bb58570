/*
 * Base class for dialogs that removes the window title for every subclass. The request is made in
 * onCreate, before a subclass sets its content, because requestWindowFeature has to come before
 * setContentView.
 */
package com.nortetia.roav.spectrum.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;

/**
 * Base of the app's dialogs. Subclasses call super.onCreate and then set their own layout, which
 * is shown without a window title.
 */
public abstract class BaseDialog extends Dialog {

    protected BaseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
