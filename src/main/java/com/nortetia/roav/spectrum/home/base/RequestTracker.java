/*
 * Keeps the tags in an ArrayList, so duplicates are allowed and each removeTag call drops only the
 * first equal entry, under the object's lock.
 */
package com.nortetia.roav.spectrum.home.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of one screen's pending requests.
 */
public class RequestTracker {
    private List<String> pendingTags = new ArrayList<>();

    /**
     * Returns true if the tag was pending; one occurrence is removed.
     */
    public synchronized boolean removeTag(RequestTag requestTag) {
        return pendingTags.remove(requestTag.tag);
    }
}
