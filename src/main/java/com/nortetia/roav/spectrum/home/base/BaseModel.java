package com.nortetia.roav.spectrum.home.base;

import java.io.Serializable;

/**
 * Base of the app's plain data models and events.
 */
public class BaseModel implements Serializable {
}
