/*
 * Both achievement calls throw whatever the client's state, where Play Games throws only while the
 * client is not connected.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.achievement.Achievements;

/**
 * Stand-in for Play Games, which no registry here serves. Its calls need a connected client, as
 * the real ones do, and the stand-in client never connects: they refuse it.
 */
public final class Games {

    public static final Api API = new Api();

    public static final Achievements Achievements = new Achievements() {
        @Override
        public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client,
                String id) {
            throw notConnected(client);
        }

        @Override
        public Intent getAchievementsIntent(GoogleApiClient client) {
            throw notConnected(client);
        }
    };

    private static IllegalStateException notConnected(GoogleApiClient client) {
        return new IllegalStateException("GoogleApiClient is not connected: " + client);
    }
}
