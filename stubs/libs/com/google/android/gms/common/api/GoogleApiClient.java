// Stand-in for Google Play services' GoogleApiClient (legacy client): Play services are absent, so
// the client never connects; it only keeps the sign-in options it was built with.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class GoogleApiClient {
    private final Object signInOptions;

    GoogleApiClient(Object signInOptions) {
        this.signInOptions = signInOptions;
    }

    /**
     * Stand-in only: the options given with the sign-in API, read by GoogleSignInApi.getSignInIntent.
     */
    public Object getSignInOptions() {
        return signInOptions;
    }

    /**
     * Does nothing, so the connection callbacks never run; the real client connects to Play
     * services.
     */
    public void connect() {
    }

    public boolean isConnected() {
        return false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public static final class Builder {
        private Object signInOptions;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        /**
         * Keeps only the latest options whatever the API, where the real builder keeps each.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            signInOptions = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(signInOptions);
        }
    }
}
