/*
 * Holds static fields only. The URLs are concatenated when the class loads, so later changes to
 * the system properties have no effect. The non-final URL fields can be reassigned at runtime, and
 * reassigning one does not update the others.
 */
package com.nortetia.roav.spectrum.util;

import android.content.Context;
import android.net.Uri;

import com.nortetia.roav.spectrum.util2.AppInitializer;

/**
 * App-wide configuration. Every server URL of the app's own is derived from one base URL, the Java
 * system property "roav.server" (it must end with "/"), and Google's token endpoint is the system
 * property "roav.google.token"; both are read once when this class loads. Keys and names are
 * placeholders for the real build values.
 */
public class AppConfig {

    /**
     * The default applies when the property is absent.
     */
    private static final String SERVER = System.getProperty("roav.server", "https://api.example/");

    /**
     * Not a debug-build flag: HomeActivity sets it in onCreate and clears it in onDestroy, so it
     * means "the home screen is alive".
     */
    public static boolean debug;

    /**
     * Set by ChargerConnectionActivity when a charger connects, cleared by HomeFragment.
     */
    public static boolean ready;

    public static String environment = "YOUR_ENVIRONMENT";
    public static String appName = "YOUR_APP_NAME";
    public static String apiKey = "YOUR_API_KEY";

    // Base URLs end with "/" because callers append their paths directly.
    public static String customerApiUrl = SERVER + "customer/v1/";
    public static String roavCamUrl = SERVER + "cam/";
    public static String feedbackUrl = SERVER + "feedback/";

    /**
     * These four have no trailing slash, because they are complete endpoints rather than bases.
     */
    public static final String APP_PUSH_CHECK_URL = SERVER + "push/app/check";
    public static final String APP_PUSH_RECORD_URL = SERVER + "push/app/record";
    public static final String CAMPAIGN_PUSH_CHECK_URL = SERVER + "push/campaign/check";
    public static final String CAMPAIGN_PUSH_RECORD_URL = SERVER + "push/campaign/record";
    public static final String GOOGLE_TOKEN_URL = System.getProperty("roav.google.token", "https://www.googleapis.com/oauth2/v4/token");

    /**
     * CI/test builds set the Java system property "roav.ci" to true.
     */
    public static boolean isCiEnvironment() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; an
        // absent property gives false.
        return Boolean.getBoolean("roav.ci");
    }

    /**
     * The live chat page, told which app and version the user is chatting from.
     */
    public static String buildLiveChatUrl(Context context) {
        // appendQueryParameter percent-encodes both values, so spaces or symbols in the app name
        // or version cannot break the URL.
        return Uri.parse("https://shop.example/pages/live_chat_support").buildUpon()
                .appendQueryParameter("app_name", appName)
                .appendQueryParameter("app_version", AppInitializer.getVersionName(context))
                .build().toString();
    }
}
