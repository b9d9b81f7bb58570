/*
 * Event that carries a list of objects, kept by reference from the constructor argument.
 */
package com.nortetia.roav.spectrum.ui.connection.model;

import com.nortetia.roav.base.event.BaseEvent;

import java.util.List;

public class SaveDeviceChangeEvent extends BaseEvent {
    public List<Object> list;

    public SaveDeviceChangeEvent(List<Object> objects) {
        list = objects;
    }
}
