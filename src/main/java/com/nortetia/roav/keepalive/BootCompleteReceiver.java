/*
 * Runs when the receiver gets its broadcast: if the keep-alive flag in the shared multi-process
 * preferences is true, it starts KeepAliveService with startAction 0, which makes that service
 * schedule its job and start the core service.
 */
package com.nortetia.roav.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nortetia.roav.utils.prefs.SharedPrefs;

/**
 * 开机自启的广播接收
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.i("RoavBootReceiver", "onReceive");

        // 默认是开启自动保活的 false 代表关闭的
        SharedPrefs roavSP = SharedPrefs.getInstance(context, "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS);
        // An unset key counts as enabled; only stopKeepAliveService writes false.
        boolean isKeepALive = roavSP.getBoolean("isKeepALive", true);

        // 不用调用确保存活service方法了 该方法由KeepAliveService中处理了
        if (isKeepALive){
            Intent intentStart = new Intent(context, KeepAliveService.class);
            intentStart.putExtra("startAction", 0);
            context.startService(intentStart);
        }
    }
}
