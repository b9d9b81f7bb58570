/*
 * Builds OkHttp requests for the customer API. The constructor adds the app name and key headers,
 * plus the saved auth token when one exists. The with* and as* methods set a URL relative to
 * AppConfig.customerApiUrl and a GET, raw POST or JSON POST body, and return this type so calls
 * can be chained.
 */
package com.nortetia.roav.spectrum.account.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AuthRequestBuilder extends Request.Builder {
    private static final Gson GSON = new Gson();

    public AuthRequestBuilder() {
        addDefaultHeaders();
    }

    /**
     * Reads the token from the "account" preference file, the same one the sign-up presenter
     * writes "auth_token" to. A missing or empty token adds no header.
     */
    private void addAuthToken() {
        SharedPrefs prefs = SharedPrefs.getInstance(VivaApplication.getInstance(), "account");
        String authToken = prefs.getString("auth_token");
        if (!TextUtils.isEmpty(authToken)) {
            addHeader("X-Application-Token", authToken);
        }
    }

    public AuthRequestBuilder addDefaultHeaders() {
        addHeader("X-Application-Name", AppConfig.appName);
        addHeader("X-Application-Key", AppConfig.apiKey);
        addAuthToken();
        return this;
    }

    /**
     * Sends get and post through asGet and withBody so chained calls keep this builder type. Those
     * call the parent methods directly, so there is no recursion.
     */
    @Override
    public Request.Builder get() {
        return asGet();
    }

    @Override
    public Request.Builder post(RequestBody body) {
        return withBody(body);
    }

    /**
     * For endpoints such as registration that must go out without a session token. It has to be
     * called after construction, because the constructor has already added the header.
     */
    public AuthRequestBuilder removeAuthToken() {
        removeHeader("X-Application-Token");
        return this;
    }

    public AuthRequestBuilder withJsonBody(Object object) {
        return withBody(RequestBody.create(MediaType.parse("application/json"), GSON.toJson(object)));
    }

    public AuthRequestBuilder withPath(String path) {
        // Plain concatenation with no slash inserted, so "registrations/" is appended directly to
        // the configured base URL.
        super.url(AppConfig.customerApiUrl + path);
        return this;
    }


    public AuthRequestBuilder withBody(RequestBody body) {
        super.post(body);
        return this;
    }

    public AuthRequestBuilder asGet() {
        super.get();
        return this;
    }

    @Override
    public Request build() {
        return super.build();
    }
}
