/*
 * Stores and reads JSON values in the internal-storage cache, addressed by a namespace and a key;
 * the connection methods fix the namespace to CONNECTION/. Every call opens a new cache request
 * through openStore, so no handle is kept between calls.
 */
package com.nortetia.roav.spectrum.util2;

import com.nortetia.roav.cache.CacheManager;
import com.nortetia.roav.cache.CacheRequest;
import com.nortetia.roav.spectrum.VivaApplication;

import java.lang.reflect.Type;

public class ConnectionCache {
    private static CacheRequest openStore(String domain, String key) {
        return CacheManager.getInstance(VivaApplication.getContext()).requestJson().useInternalStorage().setNamespaceAndKey(domain, key);
    }

    public static <T> T getValue(String domain, String key, Type type) {
        return openStore(domain, key).<T>get(type);
    }

    public static <T> T getConnection(String key, Type type) {
        return getValue("CONNECTION/", key, type);
    }

    public static void clearConnection(String address) {
        CacheRequest request = openStore("CONNECTION/", address);
        request.remove();
    }

    public static <T> void putConnection(String key, T value) {
        putValue("CONNECTION/", key, value);
    }

    public static <T> void putValue(String domain, String key, T value) {
        // A null value is ignored rather than stored, so removing an entry needs clearConnection.
        if (value != null) openStore(domain, key).put(value);
    }
}
