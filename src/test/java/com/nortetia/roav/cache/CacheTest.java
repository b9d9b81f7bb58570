/*
 * Exercises CacheManager's request objects against real files in the Robolectric application. Each
 * CacheRequest is set up with storage, format, namespace and key, and its put, get and remove then
 * act on that one entry. A separate ExpiringCacheReader reads a request's file directly to check
 * age-based expiry.
 */
package com.nortetia.roav.cache;

import com.nortetia.roav.cache.core.storage.ExpiringCacheReader;
import com.nortetia.roav.cache.core.storage.GsonFileCache;
import com.nortetia.roav.stubs.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Ca1: objects stored, read and cleared by namespace and key, as ConnectionCache does; expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start(); // before the app's classes load, as every test does
    }

    private final CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void putGetAndClearByNamespaceAndKey() {
        CacheRequest parked = cache.requestJson().useInternalStorage().setNamespaceAndKey("CONNECTION", "parking_lat_lang-A");
        // Same key in another namespace, so removing the first entry must leave this one readable.
        CacheRequest other = cache.requestJson().useInternalStorage().setNamespaceAndKey("OTHER", "parking_lat_lang-A");
        assertTrue(parked.put(Arrays.asList(51.5, -0.12)));
        assertTrue(other.put(Arrays.asList(1.0, 2.0)));
        // Storing null is refused and must not overwrite the stored list, as the next check shows.
        assertFalse(parked.put(null));
        // Gson reads JSON numbers back as Double, so the result equals a list built from the
        // Double values 51.5 and -0.12.
        assertEquals(Arrays.asList(51.5, -0.12), parked.get(List.class));

        assertTrue(parked.remove());
        assertNull(parked.get(List.class));
        assertEquals(Arrays.asList(1.0, 2.0), other.get(List.class));
        // Removing an entry that is already gone reports false.
        assertFalse(parked.remove());
    }

    @Test
    public void memoryLayerForgetsClearedEntries() {
        // Object-stream format returns the ArrayList itself; after remove, get must return null
        // and not a value still held in memory.
        CacheRequest request = cache.createRequest(false, true, CacheRequest.StorageFormat.OBJ_STREAM)
                .setNamespaceAndKey("CONNECTION", "checkUpdateKey-A");
        assertTrue(request.put(new ArrayList<>(Arrays.asList("1.0.4"))));
        assertEquals(Arrays.asList("1.0.4"), request.get(ArrayList.class));
        assertTrue(request.remove());
        assertNull(request.get(ArrayList.class));
    }

    @Test
    public void expiredFilesAreNotRead() {
        CacheRequest request = cache.requestJson().setNamespaceAndKey("CONNECTION", "old-A");
        request.put("value");
        // Reader with a 60_000 ms maximum age over the file the request wrote, bypassing the
        // request's own get.
        ExpiringCacheReader reader = new ExpiringCacheReader(new GsonFileCache(), 60_000);
        assertEquals("value", reader.read(request.getFilePath(), String.class));
        // Backdating the file by 61_000 ms puts it one second past the limit, so read must return
        // null although the file still exists.
        new File(request.getFilePath()).setLastModified(System.currentTimeMillis() - 61_000);
        assertNull(reader.read(request.getFilePath(), String.class));
    }
}
