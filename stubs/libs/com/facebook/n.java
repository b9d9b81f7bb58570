// Stand-in for the Facebook SDK's FacebookSdk (kept under its obfuscated name n): a(String) is
// setApplicationId, a(Context) sdkInitialize; there is no SDK to set up.
package com.facebook;

import android.content.Context;

public final class n {

    public static void a(String applicationId) {
    }

    public static void a(Context applicationContext) {
    }
}
