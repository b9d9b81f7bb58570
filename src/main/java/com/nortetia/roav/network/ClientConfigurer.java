/*
 * Callback that customizes an OkHttp builder and returns the built client.
 */
package com.nortetia.roav.network;

import okhttp3.OkHttpClient;

public interface ClientConfigurer {
    OkHttpClient createClient(OkHttpClient.Builder builder);
}
