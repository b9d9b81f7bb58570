/*
 * Sends requests through an HttpCallManager with an optional shared ClientConfigurer and keeps the
 * ids of requests that have not yet completed. send wraps the caller's listener in a
 * TrackingCallback and enqueues it. It then records the returned id and hands that id to the
 * callback. The callback forwards the outcome to the listener and then removes the id.
 */
package com.nortetia.roav.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class RequestDispatcher {
    private HttpCallManager callManager;
    private ClientConfigurer clientConfigurer;
    /**
     * This is a copy-on-write list because ids are added on the sending thread and removed on
     * OkHttp callback threads.
     */
    private List<String> requestIds;

    private class TrackingCallback implements ResponseCallback {
        private RequestListener listener;
        private String requestId;

        public TrackingCallback(RequestListener listener) {
            this.listener = listener;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public void onResponse(Response response) {
            if (this.listener != null) {
                this.listener.onResponse(response);
            }
            // requestId stays null until send stores it after enqueue returns, and the removal
            // runs only once it is set.
            if (this.requestId != null) {
                RequestDispatcher.this.requestIds.remove(this.requestId);
            }
        }

        public void onFailure(Exception e) {
            if (this.listener != null) {
                this.listener.onFailure(e);
            }
            if (this.requestId != null) {
                RequestDispatcher.this.requestIds.remove(this.requestId);
            }
        }
    }

    public RequestDispatcher(HttpCallManager callManager) {
        this(callManager, null);
    }

    public RequestDispatcher(HttpCallManager callManager, ClientConfigurer clientConfigurer) {
        this.callManager = callManager;
        this.clientConfigurer = clientConfigurer;
        this.requestIds = new CopyOnWriteArrayList();
    }

    public String send(Request request, RequestListener listener) {
        TrackingCallback trackingCallback = new TrackingCallback(listener);
        String requestId = this.callManager.enqueue(this.clientConfigurer, request, trackingCallback);
        this.requestIds.add(requestId);
        trackingCallback.setRequestId(requestId);
        return requestId;
    }
}
