/*
 * Hosts the puzzle board and its toolbar, and drives the flow from level to level. A level is
 * loaded through ParseLevel into GameView, and the last played level and per-level progress are
 * saved through Settings. GameView reports moves and victories back through its Listener
 * callbacks. Lifecycle calls are forwarded to GameCenterManager, the banner AdView and, when the
 * layout has no banner, a Chartboost interstitial. Undo, reset and every level start ask
 * requestShowInterstitial for an ad, which static fields throttle with a growing delay.
 */
package com.syvonor.squares;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syvonor.dialogs.FinishLevels;
import com.syvonor.gamecenter.GameCenterManager;
import com.syvonor.squares.Settings.StateLevel;

public class MainActivity extends Activity implements OnClickListener,
		GameView.Listener {

	private static final String TAG = MainActivity.class.getName();

	/**
	 * Static, so the timer survives activity recreation within one process; because it starts at
	 * class load, the first interstitial cannot appear before the first delay has passed.
	 */
	private static long mLastTimeAdShown = System.currentTimeMillis();
	/**
	 * Starts at one minute and grows by one minute after each interstitial that is shown, up to
	 * four minutes.
	 */
	private static long mDelayBetweenInterstitial = 1 * 60000;

	private GameCenterManager mGameCenter;

	private AdView mAdView;
	private Chartboost mChartboost;

	private GameView mGameView;

	private int mCurrentLevelNumber;
	/**
	 * True only until the first startLevel call, which passes it to resetGame and then clears it,
	 * so every later level start counts as fresh.
	 */
	private boolean isRecreatedActivity;

	private Button mLevelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		Log.v(TAG, "onCreate savedInstance=" + (savedInstanceState == null));

		// A non-null bundle means the system is recreating this activity, for example after a
		// rotation.
		isRecreatedActivity = (savedInstanceState != null);

		initViews();

		mGameCenter = new GameCenterManager(this);
		mGameCenter.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();

		mGameCenter.onStart(this);

		// mChartboost is set only when ads are enabled and the layout has no banner view, so this
		// one null check covers both conditions.
		if (mChartboost != null) {
			mChartboost.onStart(this);

			// Pre-loads an interstitial so that hasCachedInterstitial can be true by the time
			// requestShowInterstitial runs.
			mChartboost.cacheInterstitial();
		}
	}

	@Override
	protected void onStop() {

		mGameCenter.onStop();

		if (mChartboost != null) {
			mChartboost.onStop(this);
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	protected void onDestroy() {

		if (mChartboost != null) {
			mChartboost.onDestroy(this);
		}

		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The interstitial SDK gets the first chance to handle Back, for example to close an open
		// ad; the default handling runs only if the SDK declines.
		if (mChartboost != null && mChartboost.onBackPressed())
			return;
		else
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded so the game center can handle results from activities it started.
		mGameCenter.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Undo:
			undo();
			break;
		case R.id.Reset:
			reset();
			break;
		case R.id.Share:
			share();
			break;

		case R.id.btLevelNumber:
			showGridLevel();
			break;
		default:
			break;
		}
	}

	private void undo() {
		mGameView.undo();
		requestShowInterstitial();
	}

	private void reset() {
		// Reparses the current level's asset instead of reusing a stored game; false matches what
		// startLevel passes after its first call.
		mGameView.resetGame(new ParseLevel(this)
				.getGameForLevel(mCurrentLevelNumber), false);
		requestShowInterstitial();
	}

	private void showGridLevel() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();

		fragmentTransaction
				.setCustomAnimations(R.anim.slide_to_top, R.anim.slide_to_bottom,
						R.anim.slide_to_top, R.anim.slide_to_bottom);
		// The back-stack entry lets both Back and GridFragment's popBackStack remove the grid,
		// playing the reverse animation.
		fragmentTransaction.addToBackStack(null);

		GridFragment gridFragment = GridFragment
				.newInstance(mCurrentLevelNumber);

		// Adding only when no fragment with this tag exists keeps a double tap from stacking a
		// second grid.
		Fragment fr = getFragmentManager().findFragmentByTag(GridFragment.TAG);
		if (fr == null) {
			fragmentTransaction.add(android.R.id.content, gridFragment,
					GridFragment.TAG).commit();
		}
	}

	private void initViews() {
		findViewById(R.id.Undo).setOnClickListener(this);
		findViewById(R.id.Reset).setOnClickListener(this);
		// Share is null-checked because the layout may lack it, while Undo and Reset are used
		// without a check.
		View view = findViewById(R.id.Share);
		if (view != null) {
			view.setOnClickListener(this);
		}

		mLevelButton = findViewById(R.id.btLevelNumber);
		mLevelButton.setOnClickListener(this);

		mGameView = findViewById(R.id.gameView);
		mGameView.setListener(this);
		mGameView.setBackgroundGrid(findViewById(R.id.background_grid));

		// Resumes the last played level (level 1 on first launch); this must run after mGameView
		// and mLevelButton are assigned, because startLevel uses both.
		startLevel(Settings.getInstance().getLastPlayedLevel(this));

		mAdView = findViewById(R.id.adView);
		// With ads enabled, a layout that has a banner loads it; otherwise the Chartboost
		// interstitial is set up, so at most one of mAdView and mChartboost is in use.
		if (Settings.getInstance().isAdvertiseEnabled(this)) {

			if (mAdView != null) {
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice("YOUR_TEST_DEVICE_ID")
						.build();

				// Start loading the ad in the background.
				mAdView.loadAd(adRequest);

			} else {

				mChartboost = Chartboost.sharedChartboost();
				mChartboost.onCreate(this,
						getString(R.string.chartboost_app_id),
						getString(R.string.chartboost_app_signature), null);
			}
		} else {
			removeAdsBanner();
		}
	}

	public void startLevel(int levelNumber) {

		// Stored before resetGame so that reset, victory handling and the level grid all refer to
		// this level.
		mCurrentLevelNumber = levelNumber;

		mGameView.resetGame(new ParseLevel(this)
				.getGameForLevel(mCurrentLevelNumber), isRecreatedActivity);
		isRecreatedActivity = false;

		// Saving here makes the next launch reopen on this level.
		Settings.getInstance().setLastPlayedLevel(mCurrentLevelNumber, this);

		mLevelButton.setText(String.valueOf(mCurrentLevelNumber));

		requestShowInterstitial();
	}

	public void startNextLevel() {
		// Levels run from 1 to COUNT_LEVELS, so solving level 36 shows the dialog instead of
		// starting a level 37.
		int nextLevelNumber = mCurrentLevelNumber + 1;

		if (nextLevelNumber <= Settings.COUNT_LEVELS) {
			startLevel(nextLevelNumber);
		} else {
			showNoMoreLevels();
		}
	}

	private void showNoMoreLevels() {

		FinishLevels dialog = new FinishLevels();
		dialog.setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.show(getFragmentManager(), FinishLevels.TAG);
	}

	@Override
	public void onGameVictory(int movesCount) {
		// Marks this level SOLVED and opens the next one in preferences before startNextLevel, so
		// the grid already shows the next level as playable.
		Settings.getInstance().changeLevelState(mCurrentLevelNumber,
				StateLevel.SOLVED, this);

		mGameCenter.onLevelCompleted(mCurrentLevelNumber, movesCount);

		// startNextLevel replaces mCurrentLevelNumber, which is why the game center hears about
		// the completed level first.
		startNextLevel();

		Settings.getInstance().requestShowRateUsDialog(this);

	}

	@Override
	public void onGameMovesCountChanged(int movesCount) {
		// Undo and Reset need at least one move to act on, so both are disabled at zero moves.
		findViewById(R.id.Undo).setEnabled(movesCount > 0);
		findViewById(R.id.Reset).setEnabled(movesCount > 0);
	}

	public void share() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.share_text));
		// Shares the web store link, which also opens on devices without the store app.
		sendIntent.putExtra(Intent.EXTRA_TEXT, Settings.URL_WEB_APP
				+ getPackageName());
		startActivity(Intent.createChooser(sendIntent,
				getString(R.string.app_name)));
	}

	private void removeAdsBanner() {
		if (mAdView != null)
			mAdView.setVisibility(View.GONE);
	}

	private void requestShowInterstitial() {

		if (Settings.getInstance().isAdvertiseEnabled(this)) {
			// An interstitial shows only when ads are enabled, one is cached and the current delay
			// has elapsed; the first needs one minute, then the gaps are two, three, and four
			// minutes thereafter.
			if (mChartboost != null && mChartboost.hasCachedInterstitial()) {
				long delta = System.currentTimeMillis() - mLastTimeAdShown;

				if (delta >= mDelayBetweenInterstitial) {
					// The delay grows before the ad shows: 60000 becomes 120000, and once it
					// reaches 240000 the min keeps it there.
					mDelayBetweenInterstitial = Math.min(
							mDelayBetweenInterstitial + 1 * 60000, 4 * 60000);

					mLastTimeAdShown = System.currentTimeMillis();

					mChartboost.showInterstitial();

					// Caches the next ad right away so it is ready when the next show is allowed.
					mChartboost.cacheInterstitial();
				}
			}
		}
	}

}
