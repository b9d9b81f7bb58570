/*
 * Holds one public, mutable tag string, which stays null unless a caller assigns it.
 */
package com.nortetia.roav.spectrum.home.base;

/**
 * EventBus event naming a request by its tag.
 */
public class RequestTag {
    public String tag;
}
