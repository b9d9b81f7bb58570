package com.nortetia.roav.base.event;

import java.io.Serializable;

/**
 * Base type of the events posted on the EventBus.
 */
public class BaseEvent implements Serializable {
}
