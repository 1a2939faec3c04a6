package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the Play Games achievements API, which no registry here serves.
 */
public interface Achievements {

    interface UpdateAchievementResult {
        Status getStatus();
    }

    PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id);

    Intent getAchievementsIntent(GoogleApiClient client);
}
