/*
 * addTestDevice drops its id, unlike AdMob's builder, which records it.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request, which no registry here serves. The stand-in banner fetches
 * nothing, so the request carries nothing.
 */
public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
