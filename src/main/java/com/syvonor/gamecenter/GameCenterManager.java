/*
 * Connects an activity to a GameHelper for Google Play Games sign-in and achievements. The
 * activity forwards its onCreate, onStart, onStop and onActivityResult calls here; onCreate
 * creates and configures the helper, and the other methods that use it expect that to have
 * happened. reportAchievement unlocks an achievement when the API client is connected; otherwise,
 * or when the unlock fails, it adds the ID to a string set in the GameCenter preferences, and
 * onSignInSucceeded resends that set. onLevelCompleted turns a finished level and its move count
 * into achievement IDs from string resources. showAchievementsBoard signs in first when
 * disconnected and opens the board once sign-in succeeds.
 */
package com.syvonor.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.syvonor.squares.BuildConfig;
import com.syvonor.squares.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GameCenterManager implements GameHelper.GameHelperListener {

    /**
     * Bit flags for the clients GameHelper should connect, combined with OR, so CLIENT_ALL is 1 |
     * 2 | 4 = 7; only CLIENT_GAMES is requested by default.
     */
    public final static int CLIENT_GAMES = 1;
    public final static int CLIENT_PLUS = 2;
    public final static int CLIENT_APPSTATE = 4;
    public final static int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS
            | CLIENT_APPSTATE;

    private static final String IS_SIGNED = "isSigned";
    private static final String TAG = GameCenterManager.class.getName();
    private static final String GAME_CENTER_PREFS = "GameCenter";
    private static final String CACHED_ACHIEVES_KEY = "Achieves";
    /**
     * Request code used when showAchievementsBoard starts the achievements screen for a result.
     */
    private static final int ACHIEVEMENTS_REQUEST_ID = 5501;
    private static final int LEADERBOARD_REQUEST_ID = 5502;

    private Activity mActivity;

    /**
     * Set when the board was asked for while disconnected, so onSignInSucceeded can open it;
     * cleared on either sign-in result.
     */
    private boolean mAchievesBoardRequest = false;
    protected int mRequestedClients = CLIENT_GAMES;

    private GameHelper mHelper;

    /**
     * Maps a level number to the string resource holding the achievement ID for finishing that
     * level; levels not listed unlock nothing.
     */
    private Map<Integer, Integer> mLevelAchieves = new HashMap<Integer, Integer>() {
        {
            put(1, R.string.achievement_finish_level_1);
            put(5, R.string.achievement_finish_level_5);
            put(10, R.string.achievement_finish_level_10);
            put(15, R.string.achievement_finish_level_15);
            put(20, R.string.achievement_finish_level_20);
            put(25, R.string.achievement_finish_level_25);
            put(30, R.string.achievement_finish_level_30);
            put(36, R.string.achievement_finish_level_36);
        }
    };

    /**
     * Maps a level number to a move limit and an achievement resource earned by finishing that
     * level in at most that many moves, e.g. level 3 within 6 moves.
     */
    private Map<Integer, MovesAchieveInfo> mMovesAchieves = new HashMap<Integer, MovesAchieveInfo>() {
        {
            put(3, new MovesAchieveInfo(6,
                    R.string.achievement_complete_min_tap_level_3));

            put(9, new MovesAchieveInfo(10,
                    R.string.achievement_complete_min_tap_level_9));

            put(11, new MovesAchieveInfo(12,
                    R.string.achievement_complete_min_tap_level_11));

            put(15, new MovesAchieveInfo(8,
                    R.string.achievement_complete_min_tap_level_15));

            put(18, new MovesAchieveInfo(20,
                    R.string.achievement_complete_min_tap_level_18));

            put(23, new MovesAchieveInfo(15,
                    R.string.achievement_complete_min_tap_level_23));

            put(25, new MovesAchieveInfo(50,
                    R.string.achievement_complete_min_tap_level_25));

            put(32, new MovesAchieveInfo(21,
                    R.string.achievement_complete_min_tap_level_32));

            put(36, new MovesAchieveInfo(99,
                    R.string.achievement_complete_min_tap_level_36));
        }
    };

    public GameCenterManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Creates the helper on first call, with debug logging only in debug builds. If this runs
     * before onCreate, onCreate sees a non-null helper and skips its setup, so onCreate has to
     * come first.
     */
    public GameHelper getGameHelper() {
        if (mHelper == null) {
            mHelper = new GameHelper(mActivity, mRequestedClients);
            mHelper.enableDebugLog(BuildConfig.DEBUG);
        }
        return mHelper;
    }

    @Override
    public void onSignInFailed() {
        // Drops a pending board request so a later sign-in does not open the board unasked.
        mAchievesBoardRequest = false;
    }

    @Override
    public void onSignInSucceeded() {
        // Records under isSigned that a sign-in succeeded; commit writes synchronously before the
        // cached achievements are resent.
        SharedPreferences pref = mActivity.getSharedPreferences(GAME_CENTER_PREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(IS_SIGNED, true);
        edit.commit();

        // Cached IDs now go through reportAchievement again, which unlocks them while connected.
        reportCachedAchievements();

        if (mAchievesBoardRequest) {
            showAchievementsBoard();
        }
        mAchievesBoardRequest = false;


    }

    /**
     * Makes the helper connect when the activity starts, allows at most one automatic sign-in
     * attempt and registers this object for sign-in results; the null check keeps repeated calls
     * from setting it up twice.
     */
    public void onCreate() {
        if (mHelper == null) {
            mHelper = getGameHelper();
            mHelper.setConnectOnStart(true);
            mHelper.setup(this);
            mHelper.setMaxAutoSignInAttempts(1);
        }
    }

    public void onStart(Activity activity) {
        // Replaces the stored activity so preferences and startActivityForResult use the one now
        // started.
        mActivity = activity;
        if (mHelper != null) {
            mHelper.onStart(activity);
        }
    }


    public void onStop() {
        if (mHelper != null) {
            mHelper.onStop();
        }
    }


    public void onActivityResult(int request, int response, Intent data) {
        if (mHelper != null) {
            mHelper.onActivityResult(request, response, data);
        }
    }

    public void beginUserInitiatedSignIn() {
        if (mHelper != null) {
            mHelper.beginUserInitiatedSignIn();
        }
    }

    public boolean isSignedIn() {
        return (mHelper != null && mHelper.isSignedIn());
    }

    public void signOut() {
        mHelper.signOut();
    }

    public void reconnectClient() {
        mHelper.reconnectClient();
    }

    public boolean hasSignInError() {
        return mHelper.hasSignInError();
    }

    public GameHelper.SignInFailureReason getSignInError() {
        return mHelper.getSignInError();
    }

    public GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    public void reportAchievement(final String achievementID) {
        if (getApiClient().isConnected()) {

            PendingResult<Achievements.UpdateAchievementResult> result = Games.Achievements.unlockImmediate(getApiClient(), achievementID);

            result.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                    int statusCode = updateAchievementResult.getStatus().getStatusCode();
                    // Keep the achievement for a later retry unless it succeeded (0) or was already unlocked (3003)
                    if (statusCode != 0 && statusCode != 3003) {
                        cacheAchievement(achievementID);
                    }
                }
            });
            return;
        }
        // Not connected: the ID waits in preferences until the next successful sign-in.
        cacheAchievement(achievementID);

    }

    private void cacheAchievement(String achieveId) {

        SharedPreferences prefs = mActivity.getSharedPreferences(GAME_CENTER_PREFS,
                Activity.MODE_PRIVATE);

        // Copies the stored set before adding, so the instance returned by the preferences is not
        // changed; adding an ID already present leaves the set as it was.
        Set<String> achievements = new HashSet<String>(prefs.getStringSet(CACHED_ACHIEVES_KEY, new HashSet<String>()));

        achievements.add(achieveId);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(CACHED_ACHIEVES_KEY, achievements);
        editor.commit();
    }

    /**
     * Empties the stored set before resending, so each ID that fails again, or meets a
     * disconnected client, is added back by reportAchievement instead of being lost.
     */
    public void reportCachedAchievements() {

        SharedPreferences prefs = mActivity.getSharedPreferences(GAME_CENTER_PREFS,
                Activity.MODE_PRIVATE);

        Set<String> achievements = prefs.getStringSet(CACHED_ACHIEVES_KEY, new HashSet<String>());

        if (!achievements.isEmpty()) {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(CACHED_ACHIEVES_KEY, new HashSet<String>());
            editor.commit();

            for (String achieve : achievements) {
                reportAchievement(achieve);
            }
        }
    }

    public void showAchievementsBoard() {
        // When disconnected and no connection is in progress, remembers the request and starts
        // sign-in; while a connection is already under way the call does nothing.
        if (getApiClient().isConnected()) {
            mActivity.startActivityForResult(
                    Games.Achievements.getAchievementsIntent(getApiClient()), ACHIEVEMENTS_REQUEST_ID);
        } else {
            if (!mHelper.isConnecting()) {
                mAchievesBoardRequest = true;
                mHelper.beginUserInitiatedSignIn();
            }
        }
    }

    /**
     * Checks both tables independently, so one completion can report two achievements: level 15 in
     * 8 moves reports the level-15 and the level-15 move achievement, while 9 moves reports only
     * the first.
     */
    public void onLevelCompleted(int level, int movesCount) {
        if (mLevelAchieves.containsKey(level)) {
            Integer achieveId = mLevelAchieves.get(level);
            String achieveName = mActivity.getString(achieveId);
            reportAchievement(achieveName);
        }
        if (mMovesAchieves.containsKey(level)) {
            MovesAchieveInfo info = mMovesAchieves.get(level);

            if (movesCount <= info.maxMovesCount) {
                String achieveName = mActivity.getString(info.achievementID);
                reportAchievement(achieveName);
            }

        }
    }

    /**
     * Pairs the highest move count that still earns the achievement with its string resource ID.
     */
    private static class MovesAchieveInfo {
        public MovesAchieveInfo(int movesCount, int id) {
            maxMovesCount = movesCount;
            achievementID = id;
        }

        public int maxMovesCount;
        public int achievementID;
    }

}
