/*
 * A single Robolectric test reaches the player's nested RandomAccessDataSource by reflection and
 * reads it from a background thread at the current end of a ten-byte file. The read must block
 * until another writer appends the three-byte EOF marker and then return 0 bytes. The reported
 * size must stay at the ten data bytes, leaving out the marker.
 */
package com.nortetia.roav.player;

import android.media.MediaDataSource;

import com.nortetia.roav.stubs.AppServer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An "rww" source, a file played while it is still written and ended by the "EOF" marker. */
    @Test
    public void readAtTheEndOfAGrowingFileReturnsOnceTheWriterAppendsTheMarker() throws Exception {
        File file = folder.newFile("alert");
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        @SuppressWarnings("unchecked")
        Class<MediaDataSource> type = (Class<MediaDataSource>) Class.forName(AudioPlayer.class.getName() + "$RandomAccessDataSource");
        final MediaDataSource source = ReflectionHelpers.callConstructor(type, ReflectionHelpers.ClassParameter.from(File.class, file));
        // MIN_VALUE marks that readAt never returned; the worker writes its result here, and the
        // main thread reads it after join.
        final int[] read = {Integer.MIN_VALUE};
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    read[0] = source.readAt(10, new byte[64], 0, 64);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // A daemon thread cannot keep the JVM alive if readAt never returns.
        reader.setDaemon(true);
        reader.start();
        Thread.sleep(200); // the reader waits for data past the end
        Files.write(file.toPath(), "EOF".getBytes(StandardCharsets.US_ASCII), StandardOpenOption.APPEND);
        // The 5 s limit bounds the wait, and isAlive then tells a read that returned from one that
        // hangs.
        reader.join(5000);
        assertFalse(reader.isAlive());
        // Offset 10 is the first byte after the data, where the marker begins, so the read yields
        // 0 bytes.
        assertEquals(0, read[0]);
        assertEquals(10, source.getSize());
    }
}
