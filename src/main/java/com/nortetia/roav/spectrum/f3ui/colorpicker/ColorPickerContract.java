/*
 * Callbacks the presenter uses to push a color and the learn-more visibility to the screen.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

public interface ColorPickerContract {

  void setColor(int color);
  void updateLearnMoreVisibility();
}
