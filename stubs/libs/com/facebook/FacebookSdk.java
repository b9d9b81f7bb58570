// Stand-in for the Facebook SDK's FacebookSdk: there is no SDK to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void setApplicationId(String applicationId) {
    }

    /**
     * Does nothing, unlike the SDK, which sets itself up here.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
