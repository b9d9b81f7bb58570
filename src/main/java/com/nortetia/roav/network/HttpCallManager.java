/*
 * Runs OkHttp requests asynchronously and tracks each one in flight under a random UUID string.
 * The constructor builds one base client from a ClientConfigurer, and enqueue may derive a
 * per-call client from it. enqueue registers the call and its callback under the new id. Both
 * OkHttp outcomes forward to that callback and then drop the id from both maps.
 */
package com.nortetia.roav.network;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HttpCallManager {
    /**
     * These are concurrent maps because OkHttp completes calls on its own threads while enqueue
     * inserts on the caller's thread.
     */
    private Map<String, Call> pendingCalls = new ConcurrentHashMap();
    private Map<String, ResponseCallback> callbacks = new ConcurrentHashMap();
    private OkHttpClient client;

    public HttpCallManager(ClientConfigurer clientConfigurer) {
        this.client = clientConfigurer.createClient(new OkHttpClient.Builder());
    }

    public synchronized String enqueue(ClientConfigurer clientConfigurer, Request request, final ResponseCallback callback) {
        OkHttpClient client = this.client;
        if (clientConfigurer != null) {
            // newBuilder keeps the base client's settings, so the per-call configurer only
            // overrides what it changes for this one request.
            client = clientConfigurer.createClient(client.newBuilder());
        }
        final String requestId = UUID.randomUUID().toString();
        Call call = client.newCall(request);
        this.pendingCalls.put(requestId, call);
        this.callbacks.put(requestId, callback);
        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
                HttpCallManager.this.pendingCalls.remove(requestId);
                HttpCallManager.this.callbacks.remove(requestId);
            }

            public void onResponse(Call call, Response response) {
                callback.onResponse(response);
                HttpCallManager.this.pendingCalls.remove(requestId);
                HttpCallManager.this.callbacks.remove(requestId);
            }
        });
        return requestId;
    }
}
