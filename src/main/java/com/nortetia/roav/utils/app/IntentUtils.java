/*
 * One static helper that starts a VIEW intent and reports the lack of a handling activity as false
 * instead of throwing.
 */
package com.nortetia.roav.utils.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtils {

    /**
     * Opens the uri with ACTION_VIEW in whichever app handles it. Returns true when an activity was
     * started, false when nothing handles the uri.
     */
    public static boolean openUri(Context context, String uri) {
        // Uri.parse does not validate, so a malformed string still gives an intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
