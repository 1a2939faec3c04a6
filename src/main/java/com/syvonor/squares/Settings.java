/*
 * Keeps player progress and app flags in SharedPreferences behind a lazily created singleton. Each
 * level's state is stored as a StateLevel ordinal under its number, and CLOSED is the default.
 * Solving a level through changeLevelState also opens the next one unless that one is already
 * solved. The remaining methods track the last played level, whether ads are enabled, whether the
 * player chose to rate, and when the rating dialog last appeared. requestShowRateUsDialog combines
 * these to decide whether to show that dialog.
 */
package com.syvonor.squares;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.syvonor.dialogs.RateUsDialog;

import java.util.ArrayList;
import java.util.Random;

public class Settings {

	private static final String ADVERTISE_ENABLED_KEY = "AdvertiseEnabled";

	private static final String LAST_PLAYED_KEY = "LastPlayed";

	/**
	 * Created on the first getInstance call; it holds no data of its own, since everything lives
	 * in preferences.
	 */
	private static Settings mInstance;

	/**
	 * Highest level number, used as the upper bound by createLevelsList, changeLevelState and
	 * MainActivity.startNextLevel.
	 */
	public static int COUNT_LEVELS = 36;

	public static final String URL_MARKET_APP = "market://details?id=";
	public static final String URL_WEB_APP = "https://play.google.com/store/apps/details?id=";

	private static final String RATE_US_LAST_TIME_KEY = "RateUsLastTime";
	private static final String RATE_US_KEY = "RateUs";

	public static final long MIN_PER_HOUR = 60L;
	public static final long MSEC_PER_SEC = 1000L;
	public static final long SEC_PER_MIN = 60L;

	// 12 hours
	private static final long TIME_INTERVAL_BETWEEN_RATE_US = 12 * MSEC_PER_SEC * SEC_PER_MIN
			* MIN_PER_HOUR;

	/**
	 * requestShowRateUsDialog offers the dialog only once this level is SOLVED.
	 */
	private static final int LEVEL_FOR_RATE_US = 5;

	public static Settings getInstance() {
		if (mInstance == null) {
			mInstance = new Settings();
		}
		return mInstance;
	}

	public ArrayList<Level> createLevelsList(Activity act) {

		// getPreferences is scoped to the activity's class, so every caller must pass the same
		// activity for values to be shared.
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);

		ArrayList<Level> list = new ArrayList<Level>(COUNT_LEVELS);

		for (int i = 1; i <= COUNT_LEVELS; i++) {
			Level lvl;

			// Level 1 ignores its stored value and is always OPENED in this list, so it is never
			// shown as CLOSED.
			if (i == 1) {
				lvl = new Level(i, StateLevel.OPENED);
			} else {
				// Stored ordinals index StateLevel.values(), so reordering the enum constants
				// would change the meaning of saved progress.
				lvl = new Level(i, StateLevel.values()[sharedPref.getInt(
						String.valueOf(i), StateLevel.CLOSED.ordinal())]);
			}
			list.add(lvl);
		}
		return list;
	}

	public void changeLevelState(int numberLevel, StateLevel state, Activity act) {
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The level number as text is the key, so level 12 is stored under "12".
		editor.putInt(String.valueOf(numberLevel), state.ordinal());

		// Opens the following level unless it is solved; the last level has no successor to open.
		if (numberLevel < COUNT_LEVELS
				&& getStateOfLevel(numberLevel + 1, act) != StateLevel.SOLVED) {
			editor.putInt(String.valueOf(numberLevel + 1),
					StateLevel.OPENED.ordinal());
		}

		// commit writes synchronously, and both keys land in the same batch.
		editor.commit();
	}

	public void setLastPlayedLevel(int levelNumber, Activity act) {

		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(LAST_PLAYED_KEY, levelNumber);

		editor.commit();
	}

	public int getLastPlayedLevel(Activity act) {
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		// Defaults to level 1 when nothing has been saved yet.
		return sharedPref.getInt(LAST_PLAYED_KEY, 1);
	}

	public boolean isAdvertiseEnabled(Activity act) {
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		// Ads stay enabled until disableAdvertise stores false.
		return sharedPref.getBoolean(ADVERTISE_ENABLED_KEY, true);
	}

	public void disableAdvertise(Activity act) {
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putBoolean(ADVERTISE_ENABLED_KEY, false);
		editor.commit();
	}

	public static void openGooglePlayApp(String packageName, Activity act) {
		try {
			// Tries the store app's market URI first and falls back to the web page when no app
			// can handle it.
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(Settings.URL_MARKET_APP + packageName)));
		} catch (ActivityNotFoundException anfe) {
			act.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(Settings.URL_WEB_APP + packageName)));
		}
	}

	public void setRateUs(Activity act) {
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(RATE_US_KEY, true);
		editor.commit();
	}

	public boolean isRateUs(Activity act) {
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		return sharedPref.getBoolean(RATE_US_KEY, false);
	}

	public StateLevel getStateOfLevel(int levelNumber, Activity act) {
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		// Unlike createLevelsList, level 1 is read here as stored, so it counts as CLOSED until
		// something saves it.
		return StateLevel.values()[sharedPref.getInt(
				String.valueOf(levelNumber), StateLevel.CLOSED.ordinal())];
	}

	public long getLastRateUsShowTime(Activity act) {
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		// 0 means never shown, so the interval check passes on first use.
		return sharedPref.getLong(RATE_US_LAST_TIME_KEY, 0L);
	}

	public void setLastRateUsShowTime(long time, Activity act) {
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(RATE_US_LAST_TIME_KEY, time);
		editor.commit();
	}

	public void requestShowRateUsDialog(Activity act) {
		StateLevel state = getStateOfLevel(LEVEL_FOR_RATE_US, act);

		long curTime = System.currentTimeMillis();
		long lastTime = getLastRateUsShowTime(act);

		Log.v("Settings", "Rate time: " + (curTime - lastTime) + " of "
				+ TIME_INTERVAL_BETWEEN_RATE_US);

		// 12 hours is 12 * 1000 * 60 * 60 = 43200000 ms, and the gap must strictly exceed it.
		boolean isTime = (curTime - lastTime) > TIME_INTERVAL_BETWEEN_RATE_US;

		if (!isRateUs(act) && state == StateLevel.SOLVED && isTime ) {
			RateUsDialog dialog = new RateUsDialog();
			dialog.setStyle(DialogFragment.STYLE_NORMAL,
					android.R.style.Theme_Holo_Light_Dialog);

			// nextInt(100) gives 0 to 99, so 81 through 99 pass, a 19-in-100 chance of the ads
			// message.
			final int chanceAdsMessage = new Random().nextInt(100);
			if (isAdvertiseEnabled(act) && chanceAdsMessage > 80) {
				dialog.setAdsMessage();
			}

			dialog.show(act.getFragmentManager(), RateUsDialog.TAG);

			// The time is recorded at display, so the next offer waits another 12 hours whatever
			// the player chooses.
			setLastRateUsShowTime(System.currentTimeMillis(), act);
		}
	}

	/**
	 * Ordinals are persisted: OPENED is 0, CLOSED 1, SOLVED 2.
	 */
	public enum StateLevel {
		OPENED, CLOSED, SOLVED
	};

	/**
	 * As an inner class, each Level keeps a reference to the Settings instance that created it.
	 */
	public class Level {

		public int number;
		public StateLevel state;

		public Level(int levelNumber, StateLevel levelState) {
			number = levelNumber;
			state = levelState;
		}
	}

}
