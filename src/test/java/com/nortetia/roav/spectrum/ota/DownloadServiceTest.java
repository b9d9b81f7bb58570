/*
 * Drives DownloadService through Robolectric's ServiceController with start intents and records
 * the state of every DownloadEvent it posts on EventBus. The test starts a download and pauses it
 * while the local AppServer is held, then starts it again and checks the final file. The
 * subscriber runs on the main thread, so `states` only grows while the main looper is idled by
 * MainLooper.idleUntil. This is also when the assertions read it.
 */
package com.nortetia.roav.spectrum.ota;

import android.content.Intent;

import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.testing.MainLooper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Used both as the last segment of the served URL and as the file name written under `dir`, so
     * the finished file can be compared to the server's package.
     */
    private static final String PACKAGE = "roav_spectrum_firmware.zip";
    /**
     * Target folder passed in the intent: an "ota" folder inside the Robolectric application's
     * cache directory.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ota");
    /**
     * State values in arrival order, shared between the EventBus subscriber and the assertions.
     */
    private final List<Integer> states = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    /**
     * Each posted event appends its state here; the test compares the resulting sequence.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownload(DownloadService.DownloadEvent event) {
        states.add(event.getState());
    }

    /**
     * Builds one start command whose action extra selects what the service does (0 and 1 below);
     * AppServer.start() also returns the server's base URL, to which the firmware path is
     * appended.
     */
    private Intent intent(int action) {
        return new Intent().putExtra("extra_action", action).putExtra("extra_url", AppServer.start() + "cam/firmware/" + PACKAGE)
                .putExtra("extra_file_path", dir.getPath()).putExtra("extra_file_name", PACKAGE);
    }

    @Test
    public void downloadStartsAndPausesByUrlWithItsProgressEvents() throws Exception {
        // Registration must come before the first startCommand, or the earliest states would be
        // missed.
        EventBus.getDefault().register(this);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // The server answers one request at a time under its class lock: holding it keeps the
        // download connecting until the pause is in, so it stops before its parts start.
        synchronized (AppServer.class) {
            // Distinct start ids (1, 2, 3) make each call its own service command.
            service.withIntent(intent(0)).startCommand(0, 1);
            service.withIntent(intent(1)).startCommand(0, 2);
        }
        // Waits for state 5, the last value the first run is expected to produce.
        MainLooper.idleUntil(() -> states.contains(5));
        // The whole first run must be exactly these four states, with no progress or finish values
        // between them.
        assertEquals(Arrays.asList(0, 1, 2, 5), states);

        // A second start with the same URL and file continues on the same service instance and the
        // same list.
        service.withIntent(intent(0)).startCommand(0, 3);
        MainLooper.idleUntil(() -> states.contains(4));
        // Only the first seven entries are compared exactly, because the test does not fix how
        // many 3 events come before the final 4.
        assertEquals(Arrays.asList(0, 1, 2, 5, 0, 1, 2), states.subList(0, 7));
        // At least one 3 event is required between the restart and the end.
        assertTrue(states.contains(3));
        assertEquals(4, (int) states.get(states.size() - 1));
        // The file on disk must equal the served bytes, so the paused and resumed download
        // produced the complete package.
        assertArrayEquals(AppServer.firmwarePackage(), Files.readAllBytes(new File(dir, PACKAGE).toPath()));
    }
}
