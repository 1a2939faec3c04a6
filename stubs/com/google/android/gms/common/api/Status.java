package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' result status, which no registry here serves.
 */
public final class Status {
    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
