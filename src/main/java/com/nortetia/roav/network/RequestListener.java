/*
 * Listener base with empty handlers, so subclasses override only the outcomes they need.
 */
package com.nortetia.roav.network;

import okhttp3.Response;

public abstract class RequestListener {
    public void onResponse(Response response) {
    }

    public void onFailure(Throwable t) {
    }
}
