/*
 * Registers a new account directly at the server over HttpURLConnection, without the login
 * screens. It writes the session from the reply's data object into the account prefs in one
 * commit.
 */
package com.nortetia.roav.testing;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Use: AppServer.start() in @BeforeClass, then SignedIn.asNewUser() signs in a new e-mail user.
 */
public final class SignedIn {
    public static final String PASSWORD = "password123";

    private SignedIn() {
    }

    /**
     * Registers a fresh e-mail user at the server stand-in and stores its session in the "account"
     * prefs as the login screens do. Returns the e-mail.
     */
    public static String asNewUser() throws Exception {
        // A random eight-character suffix gives each call an unused address; the server answers an
        // address that is already registered with 422 email_taken.
        String email = "user-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // AppServer.start() creates the server only once and returns its base URL, so calling it
        // here is harmless after @BeforeClass already did.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppServer.start() + "customer/v1/registrations/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The server answers customer/v1 calls that lack this header with 401 and accepts any
        // value for it.
        connection.setRequestProperty("X-Application-Key", "test");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // On an error status getInputStream throws IOException, so a failed registration ends this
        // method with an exception and writes no prefs.
        JsonObject data = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class)
                .getAsJsonObject("data");
        SharedPrefs.getInstance(RuntimeEnvironment.getApplication(), "account")
                .putString("recent_login_email", email)
                .putString("email", email)
                .putString("auth_token", data.get("auth_token").getAsString())
                .putString("token_expires_at", data.get("token_expires_at").getAsString())
                .putString("user_id", data.get("user_id").getAsString())
                .putInt("account_type", 2)
                .commit();
        return email;
    }
}
