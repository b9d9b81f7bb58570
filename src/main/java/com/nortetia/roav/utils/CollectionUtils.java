/*
 * Static collection helpers that treat a null collection like an empty one. Action has one method,
 * so a lambda fits.
 */
package com.nortetia.roav.utils;

import java.util.Collection;

public final class CollectionUtils {

    public interface Action<T> {
        void accept(T t);
    }

    /**
     * Runs the action on every element, in iteration order. A null collection does nothing.
     */
    public static <T> void forEach(Collection<T> collection, Action<? super T> action) {
        if (collection == null) {
            return;
        }
        for (T t : collection) {
            // An exception from the action stops the loop, and the remaining elements are not
            // visited.
            action.accept(t);
        }
    }

    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
