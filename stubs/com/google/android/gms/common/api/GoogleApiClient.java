/*
 * connect reports SERVICE_MISSING at once, inside the call, where Play services answer later
 * through a callback. The builder ignores its context, its connection callbacks and its APIs.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the Play services API client, which no registry here serves. Play services are
 * absent here, as on a phone without them: the client never connects, and every connect fails
 * with SERVICE_MISSING.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks,
                OnConnectionFailedListener failedListener) {
            mFailedListener = failedListener;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mFailedListener);
        }
    }

    private final OnConnectionFailedListener mFailedListener;

    private GoogleApiClient(OnConnectionFailedListener failedListener) {
        mFailedListener = failedListener;
    }

    public void connect() {
        mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
    }

    public void disconnect() {
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }
}
