/*
 * Ties the LED controller to the wakeup lifecycle: start initialises the shared LedController with
 * the stored context, and stop unregisters its listener.
 */
package com.nortetia.roav.spectrum.location;

import android.content.Context;

import com.nortetia.roav.spectrum.f3component.WakeupLifecycle;
import com.nortetia.roav.spectrum.f3ui.colorpicker.LedController;

public class ColorPickerComponent implements WakeupLifecycle {
    public Context context;

    public ColorPickerComponent(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        LedController.getInstance().init(context);
    }

    @Override
    public void stop() {
        LedController.getInstance().unregisterListener();
    }
}
