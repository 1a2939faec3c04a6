/*
 * Play Games sign-in around one GoogleApiClient, driven by the host activity. setup builds the
 * client, onStart may connect, onStop disconnects, and onActivityResult resumes after a resolution
 * screen. The client's callbacks come back to onConnected and onConnectionFailed, which update the
 * failure reason and the attempt counter and then tell the listener. mUserInitiatedSignIn decides
 * whether a failure opens a resolution screen or counts against automatic sign-in. Only
 * beginUserInitiatedSignIn sets it; a success or an unresolved failure clears it.
 */
package com.syvonor.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Play Games sign-in. Builds the API client for the requested clients, connects on start while
 * automatic sign-in attempts remain and whenever the player asks, and tells its listener how
 * sign-in ended. The reason of the last failure is kept until the next success.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = GameHelper.class.getName();

    /**
     * Request code of the resolution (account choice, consent) started for a player's own sign-in.
     */
    private static final int RC_RESOLVE = 9001;

    /**
     * Called from notifyListener when an attempt ends. A failure that opens a resolution screen
     * reports nothing until that screen returns.
     */
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * Holds the error code of the ConnectionResult that made the last attempt fail.
     */
    public static class SignInFailureReason {
        private int mServiceErrorCode;

        public SignInFailureReason(int serviceErrorCode) {
            mServiceErrorCode = serviceErrorCode;
        }

        public int getServiceErrorCode() {
            return mServiceErrorCode;
        }
    }

    /**
     * Replaced on every onStart, so resolution screens start from the activity now in front.
     */
    private Activity mActivity;
    private int mRequestedClients;
    private GoogleApiClient mGoogleApiClient;
    private GameHelperListener mListener;

    private boolean mDebugLog;
    /**
     * signOut clears it so the next onStart stays offline; beginUserInitiatedSignIn sets it again.
     */
    private boolean mConnectOnStart = true;
    /**
     * Automatic sign-ins that failed; once they reach the maximum, only the player starts one.
     */
    private int mAutoSignInAttempts;
    /**
     * With the default 3, onStart connects while the counter is 0, 1 or 2, and stops after the
     * third failed automatic attempt.
     */
    private int mMaxAutoSignInAttempts = 3;
    /**
     * Stays true from the player's request until a success or a failure without a resolution.
     * While it is true, failures open resolution screens and are not counted as automatic
     * attempts.
     */
    private boolean mUserInitiatedSignIn;
    private SignInFailureReason mSignInFailureReason;

    /**
     * Nothing connects yet. setup must run before onStart, onStop, signOut or reconnectClient,
     * because they use the client without a null check.
     */
    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        mRequestedClients = clientsToUse;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    public void setMaxAutoSignInAttempts(int max) {
        mMaxAutoSignInAttempts = max;
    }

    /**
     * Builds the client; call once, before onStart.
     */
    public void setup(GameHelperListener listener) {
        mListener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
        // The games API is added only when its bit is in the requested mask; otherwise the client
        // is built without it.
        if ((mRequestedClients & GameCenterManager.CLIENT_GAMES) != 0) {
            builder.addApi(Games.API);
        }
        mGoogleApiClient = builder.build();
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        // Only failures are counted, so after an automatic sign-in succeeds, later starts keep
        // connecting.
        if (mConnectOnStart && mAutoSignInAttempts < mMaxAutoSignInAttempts) {
            debugLog("onStart: connecting, automatic attempt " + (mAutoSignInAttempts + 1));
            connect();
        }
    }

    public void onStop() {
        // A connection still being set up is dropped too, not only an established one.
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Results for other request codes belong to other screens of the activity and are ignored
        // here.
        if (requestCode != RC_RESOLVE) {
            return;
        }
        // The resolution was accepted, so the same client connects again. mUserInitiatedSignIn is
        // still set, so another failure may open a further screen.
        if (responseCode == Activity.RESULT_OK) {
            connect();
        } else {
            // The player turned the resolution down.
            notifyListener(false);
        }
    }

    /**
     * Setting both flags lets a failure open a resolution screen and makes later starts connect
     * again, even after signOut. The automatic attempt counter is not reset.
     */
    public void beginUserInitiatedSignIn() {
        mUserInitiatedSignIn = true;
        mConnectOnStart = true;
        connect();
    }

    public boolean isSignedIn() {
        // Checks for null, so it can be called before setup.
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public boolean isConnecting() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnecting();
    }

    /**
     * No automatic sign-in follows until the player signs in again.
     */
    public void signOut() {
        mConnectOnStart = false;
        mGoogleApiClient.disconnect();
    }

    /**
     * Disconnecting first lets connect's guard pass, so a new connection always starts.
     */
    public void reconnectClient() {
        mGoogleApiClient.disconnect();
        connect();
    }

    public boolean hasSignInError() {
        return mSignInFailureReason != null;
    }

    public SignInFailureReason getSignInError() {
        return mSignInFailureReason;
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    private void connect() {
        // Returning while connected or connecting keeps calls from onStart, from the player and
        // from onConnectionSuspended from overlapping.
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            return;
        }
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        // A success clears the previous failure, so hasSignInError is false until the next
        // failure.
        mSignInFailureReason = null;
        mUserInitiatedSignIn = false;
        notifyListener(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        debugLog("onConnectionSuspended, cause " + cause);
        // Reconnects at once without touching the counter, so a suspension never uses up an
        // automatic attempt.
        connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed, error " + result.getErrorCode());
        // Stored first, so even a failure that goes on to a resolution screen shows through
        // getSignInError.
        mSignInFailureReason = new SignInFailureReason(result.getErrorCode());

        // Only the player's own sign-in may open account or consent screens; automatic attempts
        // fail quietly.
        if (mUserInitiatedSignIn && result.hasResolution()) {
            try {
                result.startResolutionForResult(mActivity, RC_RESOLVE);
                // The outcome now arrives through onActivityResult, so neither the counter nor the
                // listener is touched yet.
                return;
            } catch (IntentSender.SendIntentException e) {
                // If the screen can't start, control falls through and this is reported as an
                // ordinary failure.
                Log.w(TAG, "Sign-in resolution could not start", e);
            }
        }
        // Example: three automatic failures raise the counter to 3, and with the default maximum
        // onStart stops connecting.
        if (!mUserInitiatedSignIn) {
            mAutoSignInAttempts++;
        }
        mUserInitiatedSignIn = false;
        notifyListener(false);
    }

    private void notifyListener(boolean success) {
        if (mListener == null) {
            return;
        }
        if (success) {
            mListener.onSignInSucceeded();
        } else {
            mListener.onSignInFailed();
        }
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
