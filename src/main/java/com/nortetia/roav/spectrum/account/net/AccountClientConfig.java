/*
 * Builds the account API's OkHttpClient from the builder it is given, adding no timeouts,
 * interceptors or other settings of its own.
 */
package com.nortetia.roav.spectrum.account.net;

import com.nortetia.roav.network.ClientConfigurer;

import okhttp3.OkHttpClient;

/**
 * Client of the account API. Nothing in the app asks for more than OkHttp's defaults.
 */
public class AccountClientConfig implements ClientConfigurer {

    @Override
    public OkHttpClient createClient(OkHttpClient.Builder builder) {
        return builder.build();
    }
}
