/*
 * Actions the color screen asks of its presenter: preview, save, LED on, release.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

public interface ColorPresenter {

     void saveColor(int color, boolean changing);

     void release();

     void turnOnLed();

     void previewColor(int color);
}
