/*
 * Drives MainActivity's links to outside services and checks what they leave behind: started
 * intents, shared preferences, fragments and the Settings singleton. Share and rate are checked
 * through the activities the shadow records, and the rate-us offer through its fragment. Ads are
 * checked through the banner view and the private static interstitial fields. Achievements are
 * checked through GameCenterManager and the "GameCenter" preferences it writes. Any state needed
 * at start is written to Settings through the unstarted controller before setup.
 */
package com.syvonor.squares;

import static com.syvonor.squares.Player.idle;
import static com.syvonor.squares.Player.openPicker;
import static com.syvonor.squares.Player.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.syvonor.dialogs.RateUsDialog;
import com.syvonor.gamecenter.GameCenterManager;
import com.syvonor.squares.Settings.StateLevel;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Share, rate, the rate-us dialog, ads and achievements, through MainActivity; the stores, ad
 * networks and Play Games are the stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {

    /**
     * Each store address is a Settings prefix followed by the package name.
     */
    private static final String STORE_WEB = Settings.URL_WEB_APP + "com.syvonor.squares";
    private static final String STORE_MARKET = Settings.URL_MARKET_APP + "com.syvonor.squares";

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The achievements waiting in the "GameCenter" preferences, or an empty set when none were
     * saved.
     */
    private static Set<String> keptAchievements(Activity activity) {
        return activity.getSharedPreferences("GameCenter", Activity.MODE_PRIVATE)
                .getStringSet("Achieves", Collections.<String>emptySet());
    }

    @Test
    public void shareFromThePanelAndThePicker() {
        MainActivity activity = start();

        // Shares once from the panel and once from the picker. Both started activities are read
        // back in order and must be the same chooser.
        activity.findViewById(R.id.Share).performClick();
        openPicker(activity);
        activity.findViewById(R.id.SocialShare).performClick();

        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps a plain-text send intent whose text is the store's web address.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(STORE_WEB, send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void rateOpensTheStoreAndRecordsIt() {
        MainActivity activity = start();
        openPicker(activity);

        // Rate opens the store app's address and records that the player rated.
        activity.findViewById(R.id.Rate).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(STORE_MARKET), store.getData());
        assertTrue(Settings.getInstance().isRateUs(activity));
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        MainActivity activity = start();
        // With activity checking on, Robolectric fails any start that no registered activity
        // resolves. Only the web address gets a browser, so the store-app intent has no handler.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB)), browser);

        // openGooglePlayApp then falls back to the web address.
        Settings.openGooglePlayApp(activity.getPackageName(), activity);

        assertEquals(Uri.parse(STORE_WEB), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * Level 5 is marked solved before start, and these tests expect the rate-us dialog after the
     * next win.
     */
    private static MainActivity startWithLevelFiveSolved() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        Settings.getInstance().changeLevelState(5, StateLevel.SOLVED, controller.get());
        return controller.setup().get();
    }

    private static RateUsDialog rateUs(Activity activity) {
        return (RateUsDialog) activity.getFragmentManager().findFragmentByTag(RateUsDialog.TAG);
    }

    @Test
    public void rateUsAfterAWinYesOpensTheStore() {
        MainActivity activity = startWithLevelFiveSolved();

        // "00" solves level 1, the level that opens.
        play(activity, "00");
        RateUsDialog dialog = rateUs(activity);
        assertNotNull(dialog);
        // Yes opens the store app, records the rating and dismisses the dialog.
        dialog.getDialog().findViewById(R.id.YesBt).performClick();
        idle(500);

        assertEquals(Uri.parse(STORE_MARKET), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(Settings.getInstance().isRateUs(activity));
        assertNull(rateUs(activity));
    }

    @Test
    public void rateUsNoClosesItAndTheNextWinWithinTwelveHoursOffersNothing() {
        MainActivity activity = startWithLevelFiveSolved();
        play(activity, "00");

        // No dismisses the dialog without recording a rating.
        rateUs(activity).getDialog().findViewById(R.id.NoBt).performClick();
        idle(500);
        assertNull(rateUs(activity));
        assertFalse(Settings.getInstance().isRateUs(activity));

        // Winning level 2 straight after brings up level 3 and no new dialog.
        play(activity, "0011");
        assertEquals("3", Player.levelButton(activity));
        assertNull(rateUs(activity));
    }

    @Test
    public void rateUsInItsAdsVariantTurnsAdsOff() {
        MainActivity activity = start();
        RateUsDialog dialog = new RateUsDialog();
        // setAdsMessage is called before show, so the dialog opens with the no-ads message.
        dialog.setAdsMessage();
        dialog.show(activity.getFragmentManager(), RateUsDialog.TAG);
        idle(500);

        TextView message = (TextView) dialog.getDialog().findViewById(R.id.MessageDialog);
        assertEquals(activity.getString(R.string.rate_message_no_ads), message.getText().toString());
        // In this variant Yes both turns ads off and records a rating.
        dialog.getDialog().findViewById(R.id.YesBt).performClick();

        assertFalse(Settings.getInstance().isAdvertiseEnabled(activity));
        assertTrue(Settings.getInstance().isRateUs(activity));
    }

    @Test
    public void bannerLoadsWhileAdsAreOnAndHidesWhenOff() {
        // Ads are on by default, so the banner loads and shows.
        AdView banner = (AdView) start().findViewById(R.id.adView);
        assertEquals("Ad", banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Turning ads off before start leaves the banner GONE.
        Settings.getInstance().disableAdvertise(controller.get());
        banner = (AdView) controller.setup().get().findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * Both fields are read and set with null as the object, so they are static and their values
     * carry into the activity the test starts.
     */
    private static Field interstitialField(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsInterstitialsAtGrowingGapsAndBackClosesThem() throws Exception {
        Field lastShown = interstitialField("mLastTimeAdShown");
        Field gap = interstitialField("mDelayBetweenInterstitial");
        // A one-minute gap with the last show set to now keeps the start from showing an
        // interstitial.
        gap.set(null, 60000L);
        lastShown.set(null, System.currentTimeMillis());
        MainActivity activity = start();
        // The landscape layout has no banner; an interstitial is cached instead.
        assertNull(activity.findViewById(R.id.adView));
        assertTrue(Chartboost.sharedChartboost().hasCachedInterstitial());
        // One move enables Reset, which the rest of the test presses.
        Player.tap(activity, 0);
        View reset = activity.findViewById(R.id.Reset);

        // Within the gap nothing shows, so the gap stays.
        lastShown.set(null, System.currentTimeMillis() - 59000L);
        // 59 seconds ago falls inside the 60-second gap, so this press shows nothing.
        reset.performClick();
        assertEquals(60000L, gap.get(null));

        long[] gaps = {2, 3, 4, 4};
        // Each press with the last show exactly one gap ago shows an interstitial and lengthens
        // the gap by a minute: 1 to 2, 3 and 4 minutes, where it then stays.
        for (long minutes : gaps) {
            lastShown.set(null, System.currentTimeMillis() - (long) gap.get(null));
            reset.performClick();
            assertEquals(minutes * 60000L, gap.get(null));
        }

        // An interstitial is showing: Back closes it and the activity stays.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // With nothing showing any more, the next Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void winningReportsAchievementsAndKeepsThemWithoutSignIn() {
        MainActivity activity = start();

        // Winning level 1 with "00" stores its achievement in the preferences even though isSigned
        // stays false.
        play(activity, "00");

        assertEquals(Collections.singleton(activity.getString(R.string.achievement_finish_level_1)),
                keptAchievements(activity));
        assertFalse(activity.getSharedPreferences("GameCenter", Activity.MODE_PRIVATE)
                .getBoolean("isSigned", false));
    }

    @Test
    public void moveAchievementsCountTheLimitItself() {
        MainActivity activity = start();
        GameCenterManager gameCenter = new GameCenterManager(activity);
        gameCenter.onCreate();

        // Level 3's limit is 6: seven moves earn nothing and six earn the achievement. Earning it
        // twice adds no second entry, because a set is stored.
        gameCenter.onLevelCompleted(3, 7);
        assertTrue(keptAchievements(activity).isEmpty());
        gameCenter.onLevelCompleted(3, 6);
        gameCenter.onLevelCompleted(3, 6);
        assertEquals(Collections.singleton(activity.getString(R.string.achievement_complete_min_tap_level_3)),
                keptAchievements(activity));
    }

    @Test
    public void signInFailsHereAndASuccessKeepsUnsentAchievements() {
        MainActivity activity = start();
        GameCenterManager gameCenter = new GameCenterManager(activity);
        gameCenter.onCreate();
        // onStart tries to sign in; the attempt fails here, and the helper keeps SERVICE_MISSING
        // as the reason.
        gameCenter.onStart(activity);
        assertFalse(gameCenter.isSignedIn());
        assertEquals(ConnectionResult.SERVICE_MISSING, gameCenter.getSignInError().getServiceErrorCode());
        // The finish-level-1 achievement is kept while the player is not signed in.
        gameCenter.onLevelCompleted(1, 2);

        // Calling the success callback directly marks the player as signed in and leaves the kept
        // achievement in place.
        gameCenter.onSignInSucceeded();

        SharedPreferences prefs = activity.getSharedPreferences("GameCenter", Activity.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("isSigned", false));
        assertEquals(Collections.singleton(activity.getString(R.string.achievement_finish_level_1)),
                keptAchievements(activity));
    }
}
