/*
 * Carries no data. Its arrival alone tells FindCarPresenter to read the parked location and label
 * from ParkingLocationStore.
 */
package com.nortetia.roav.spectrum.ui.findcar;

public class LatLngParsedEvent {

}
