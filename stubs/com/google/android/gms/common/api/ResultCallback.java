package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' result callback, which no registry here serves.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
