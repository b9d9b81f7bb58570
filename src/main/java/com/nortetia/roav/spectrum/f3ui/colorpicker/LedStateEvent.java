/*
 * Empty event; on receipt the presenter re-pushes the saved color.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

public class LedStateEvent {
}
