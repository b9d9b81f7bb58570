/*
 * Receiver for the app's own SPP connection-state broadcast. It filters by the server UUID extra
 * and maps the integer state extra either to a connection hook or to the server accepted and
 * rejected hooks. All hooks are empty until a subclass overrides them.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SPPConnectionStateReceiver extends BroadcastReceiver implements BluetoothCallback {
    private String serverUuid;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.nortetia.roav.spp.CONNECTION_STATE".equals(intent.getAction())) {
            String stateUuid = intent.getStringExtra("serverUUID");
            // Broadcasts without a UUID are ignored; while serverUuid is null, the broadcasts of
            // every server are accepted.
            if (stateUuid != null && (this.serverUuid == null || stateUuid.equals(this.serverUuid))) {
                // The context is stored only for broadcasts that pass both checks.
                this.context = context;
                // The codes map as 0 disconnected, 1 connecting, 2 connected, 3 disconnecting, 4
                // rejected and 5 accepted; a missing extra gives -1 and nothing runs. For example,
                // state 5 calls onServerAccepted with the serverDevice extra.
                int state = intent.getIntExtra("state", -1);
                BluetoothDevice device = intent.getParcelableExtra("serverDevice");
                switch (state) {
                    case 1:
                        onConnecting(device);
                        break;
                    case 3:
                        onDisconnecting(device);
                        break;
                    case 2:
                        onConnected(device);
                        break;
                    case 0:
                        onDisconnected(device);
                        break;
                    case 5:
                        onServerAccepted(device);
                        break;
                    case 4:
                        onServerRejected(device);
                        break;
                }
            }
        }
    }

    @Override
    public void onConnecting(BluetoothDevice device) {}

    @Override
    public void onConnected(BluetoothDevice device) {}

    @Override
    public void onDisconnecting(BluetoothDevice device) {}

    @Override
    public void onDisconnected(BluetoothDevice device) {}

    public void onServerAccepted(BluetoothDevice serverDevice) {}

    public void onServerRejected(BluetoothDevice serverDevice) {}

}
