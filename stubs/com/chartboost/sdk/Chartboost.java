/*
 * Caching succeeds at once and showing only sets a flag, where the Chartboost SDK fetches ads over
 * the network and displays them.
 */
package com.chartboost.sdk;

import android.app.Activity;

/**
 * Stand-in for the Chartboost SDK (interstitial ads), which no registry here serves. It shows no
 * ads: it only keeps whether an interstitial is cached and whether one is showing. Showing takes
 * the cached one; Back closes a showing one.
 */
public class Chartboost {

    private static Chartboost sInstance;

    private boolean mCached;
    private boolean mShowing;

    public static Chartboost sharedChartboost() {
        if (sInstance == null) {
            sInstance = new Chartboost();
        }
        return sInstance;
    }

    /**
     * A new session: nothing cached, nothing showing.
     */
    public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
        mCached = false;
        mShowing = false;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        mShowing = false;
    }

    public void cacheInterstitial() {
        mCached = true;
    }

    public boolean hasCachedInterstitial() {
        return mCached;
    }

    public void showInterstitial() {
        if (mCached) {
            mCached = false;
            mShowing = true;
        }
    }

    /**
     * Returns true when Back closed a showing interstitial.
     */
    public boolean onBackPressed() {
        if (mShowing) {
            mShowing = false;
            return true;
        }
        return false;
    }
}
