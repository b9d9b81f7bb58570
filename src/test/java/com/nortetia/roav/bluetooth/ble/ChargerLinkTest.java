/*
 * Robolectric tests of the app's BLE link to a simulated charger. Each test starts as a signed-in
 * new user paired with a stub Charger, which records every command the app writes in its received
 * list and can notify, unplug or stop answering. Tests act through the home screen's connection
 * button, the BleManager singleton, characteristic handles and the write queue. They idle the main
 * looper, often for simulated seconds so timed work runs, then check the app's connection state
 * and the bytes the charger saw. The received helper compares commands byte by byte after a start
 * index, so earlier traffic does not count.
 */
package com.nortetia.roav.bluetooth.ble;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;

import com.nortetia.roav.bluetooth.BleCharacteristic;
import com.nortetia.roav.bluetooth.SPPConnectionStateReceiver;
import com.nortetia.roav.bluetooth.queue.ByteArrayCallback;
import com.nortetia.roav.bluetooth.queue.Message;
import com.nortetia.roav.bluetooth.queue.WriteQueue;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.stubs.Charger;
import com.nortetia.roav.testing.PairedCharger;
import com.nortetia.roav.testing.SignedIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChargerLinkTest {
    @BeforeClass
    public static void startServer() {
        // Started once for the class, before any test touches the app's classes.
        AppServer.start();
    }

    /**
     * Service, command and reply characteristic UUIDs in lowercase; one test upper-cases them to
     * check that lookups ignore case.
     */
    private static final String SERVICE = "2c7e8251-2877-41c3-b46e-cf057c562023";
    private static final String COMMAND = "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a";
    private static final String REPLY = "8ac32d3f-5cb9-4d44-bec2-ee689169f626";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh stub charger is paired before each test.
     */
    private Charger charger;

    @Before
    public void paired() throws Exception {
        SignedIn.asNewUser();
        charger = PairedCharger.pair();
    }

    private static BleManager ble() {
        return BleManager.getInstance();
    }

    /** Whether the charger got this command since its first `from` commands. */
    private boolean received(int from, int... command) {
        // Narrows each int to a byte so callers can write 0x41 or 66 without casts; values over
        // 127 wrap, so 200 becomes -56.
        byte[] bytes = new byte[command.length];
        for (int i = 0; i < command.length; i++) {
            bytes[i] = (byte) command[i];
        }
        // subList views only commands received after index from, so a test that saved the size
        // first ignores pairing traffic; Arrays.equals needs the same length and content.
        return charger.received.subList(from, charger.received.size()).stream().anyMatch(b -> Arrays.equals(b, bytes));
    }

    @Test
    public void connectionTabButtonDisconnectsAndConnects() {
        // The service reports a disconnect as soon as it starts one (no disconnecting state).
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("pageIndex", 0)).setup().get();
        // Lets start-up work posted to the main looper run before the button's label is read.
        ShadowLooper.idleMainLooper();
        Button button = home.findViewById(R.id.charge_connection_button);
        assertEquals(app.getString(R.string.disconnect), button.getText().toString());

        button.performClick();
        // One simulated second lets the disconnect command reach the charger and the state change
        // reach the button.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The button must have sent the command 66,0,0,0 to the charger before the link dropped.
        assertTrue(received(0, 66, 0, 0, 0));
        assertFalse(charger.isConnected());
        assertEquals(app.getString(R.string.connect), button.getText().toString());

        button.performClick();
        // Checked straight after the click, before idling, because the connecting label lasts only
        // until the connection completes.
        assertEquals(app.getString(R.string.connecting), button.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(charger.isConnected());
        assertEquals(app.getString(R.string.disconnect), button.getText().toString());
    }

    @Test
    public void linkComesBackAfterUnplugAndAfterRestart() {
        charger.unplug();
        // Two simulated seconds give the app time to notice the lost link; reconnecting after
        // plugIn is given one.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(ble().isConnected());
        charger.plugIn();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ble().isConnected());

        // Unbinding, starting a new process and re-running onCreate and startServices imitates an
        // app restart, and the link must return without pairing again.
        app.unbindService(ble().serviceConnection);
        ShadowLooper.idleMainLooper();
        Charger.Phone.newProcess();
        app.onCreate();
        PairedCharger.startServices();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ble().isConnected());
        assertTrue(charger.isConnected());
    }

    @Test
    public void heartbeatsBothWaysAndSilenceIsLinkLoss() throws InterruptedException {
        // Drives the heartbeat by hand through tick() instead of waiting for its timer.
        HeartBeatTask tick = new HeartBeatTask(ble().heartBeat);
        int before = charger.received.size();
        for (int i = 0; i < 10; i++) {
            tick.tick();
            // The charger's own 0x41 heartbeat follows each tick, so traffic flows in both
            // directions.
            charger.notifyApp((byte) 0x41, (byte) 0, (byte) 0, (byte) 0);
            ShadowLooper.idleMainLooper();
        }
        // The ticks must have sent 32,0,0,0 to the charger.
        assertTrue(received(before, 32, 0, 0, 0));
        // ChargerHeartbeat answers the charger's 0x41 at most every 2 s of wall clock.
        for (long end = System.currentTimeMillis() + 5000; !received(before, 0x41, 0, 0, 0) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(received(before, 0x41, 0, 0, 0));
        assertTrue(ble().isConnected());

        // From here on the charger does not answer, so the following ticks go unanswered.
        charger.answer(false);
        // Seven silent ticks and then one simulated second must be enough for the app to report
        // the link as lost.
        for (int i = 0; i < 7; i++) {
            tick.tick();
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ble().isConnected());
    }

    @Test
    public void connectionTabWorksAfterTheScreenIsRecreated() {
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("pageIndex", 0)).setup();
        ShadowLooper.idleMainLooper();
        // recreate destroys and rebuilds the activity, so the button is looked up again on the new
        // instance.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        Button button = screen.get().findViewById(R.id.charge_connection_button);
        button.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The rebuilt screen's button must still drive the connection.
        assertFalse(charger.isConnected());
        assertEquals(app.getString(R.string.connect), button.getText().toString());
    }

    @Test
    public void handlersTakeUuidsInUpperCase() {
        // Upper-cased UUID strings must find the same characteristics that the lowercase constants
        // name.
        BleCharacteristic command = ble().getGattClient(SERVICE.toUpperCase(), COMMAND.toUpperCase());
        BleCharacteristic reply = ble().getGattClient(SERVICE.toUpperCase(), REPLY.toUpperCase());
        List<byte[]> replies = new CopyOnWriteArrayList<>();
        reply.addCallback(new ByteArrayCallback() {
            @Override
            public void accept(byte[] received) {
                // Cloning keeps each recorded reply intact even if the same array is reused for
                // later notifications.
                replies.add(received.clone());
            }
        });
        int before = charger.received.size();
        command.write(new byte[]{8, 0, 0, 0});
        ShadowLooper.idleMainLooper();
        assertTrue(received(before, 8, 0, 0, 0));
        // A reply whose first byte is 8 must arrive through the reply characteristic's callback.
        assertTrue(replies.stream().anyMatch(b -> b[0] == 8));
    }

    @Test
    public void rejectedWritesDoNotStallTheQueue() {
        // Settles pending connection work first, so ble().service.gatt is the live link being
        // shadowed.
        ShadowLooper.idleMainLooper();
        ShadowBluetoothGatt link = shadowOf(ble().service.gatt);
        BleCharacteristic command = ble().getGattClient(SERVICE, COMMAND);
        int before = charger.received.size();
        // The shadowed gatt now refuses writes as busy, so this first write must not reach the
        // charger.
        link.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        command.write(new byte[]{8, 0, 0, 0});
        ShadowLooper.idleMainLooper();
        link.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        assertFalse(received(before, 8, 0, 0, 0));
        // With writes accepted again, this write must still go out, showing the refused one did
        // not leave the queue stuck.
        command.write(new byte[]{4, 0, 0, 0});
        ShadowLooper.idleMainLooper();
        assertTrue(received(before, 4, 0, 0, 0));

        // A descriptor write the stack refuses (here: its characteristic belongs to no service).
        WriteQueue queue = new WriteQueue();
        BluetoothGatt gatt = ble().service.gatt;
        BluetoothGattCharacteristic lone = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // Added to lone under this UUID so the queued message has a descriptor to target.
        UUID clientConfig = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        lone.addDescriptor(new BluetoothGattDescriptor(clientConfig, BluetoothGattDescriptor.PERMISSION_WRITE));
        // The queue is first pointed at the lone characteristic and then at the real command
        // characteristic, so the refused descriptor write sits ahead of a normal write.
        queue.updateGatt(gatt, lone);
        queue.enqueue(lone.getUuid().toString(), new Message(3, clientConfig));
        queue.updateGatt(gatt, gatt.getService(UUID.fromString(SERVICE)).getCharacteristic(UUID.fromString(COMMAND)));
        queue.enqueue(COMMAND, new Message(2, new byte[]{1, 0, 0, 0}));
        ShadowLooper.idleMainLooper();
        // The command write queued behind the refused descriptor write must still reach the
        // charger.
        assertTrue(received(before, 1, 0, 0, 0));
    }

    @Test
    public void sppStateBroadcastReachesItsCallbacks() {
        List<BluetoothDevice> connected = new ArrayList<>();
        // Only onConnected is overridden, and onReceive is called directly with a hand-built
        // intent instead of a real broadcast.
        new SPPConnectionStateReceiver() {
            @Override
            public void onConnected(BluetoothDevice device) {
                connected.add(device);
            }
        }.onReceive(app, new Intent("com.nortetia.roav.spp.CONNECTION_STATE").putExtra("serverUUID", UUID.randomUUID().toString())
                .putExtra("state", 2).putExtra("serverDevice", charger.device));
        // The state 2 broadcast must produce exactly one onConnected call, carrying the charger's
        // device.
        assertEquals(Arrays.asList(charger.device), connected);
    }

    /** A BLE service as the app's own extends it. */
    static class BareBleService extends BasicBleService {
        /**
         * Empty hooks leave only BasicBleService's own lifecycle code running in the test.
         */
        @Override
        protected void reconnect() {
        }

        @Override
        protected void onServicesReady(BluetoothGatt gatt) {
        }
    }

    @Test
    public void bleServiceOnPhoneWithoutBleStopsAndIsDestroyed() {
        // The package manager now reports no Bluetooth LE feature, so creating the service takes
        // its no-BLE path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        ServiceController<BareBleService> service = Robolectric.buildService(BareBleService.class).create();
        // create() alone must make the service stop itself; destroy() then tears it down after
        // that stop.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
