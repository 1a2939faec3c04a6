package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' pending result, which no registry here serves.
 */
public interface PendingResult<R> {
    void setResultCallback(ResultCallback<R> callback);
}
