/*
 * Checks the rules Settings keeps in an activity's private preferences under Robolectric: which
 * levels solving one opens, the last played level, and when the rate-us dialog is offered. Each
 * test writes through Settings and then reads back through Settings or through the preferences
 * themselves. The rate-us test finds and dismisses the real dialog through the fragment manager.
 */
package com.syvonor.squares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;

import com.syvonor.dialogs.RateUsDialog;
import com.syvonor.squares.Settings.Level;
import com.syvonor.squares.Settings.StateLevel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules kept in Settings: which levels are open, the last played level, the rate-us offer.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * One hour in milliseconds (3,600,000), used to set the last show time 11 or 13 hours back.
     */
    private static final long HOUR = 60L * 60L * 1000L;

    /**
     * The instance comes from getInstance, and each call is given the activity it reads from and
     * writes to.
     */
    private final Settings mSettings = Settings.getInstance();

    @Test
    public void solvingALevelOpensTheNextAndLevelOneStaysOpen() {
        // The activity is built but not set up, because only its preferences are used.
        Activity activity = Robolectric.buildActivity(MainActivity.class).get();
        mSettings.changeLevelState(3, StateLevel.SOLVED, activity);
        mSettings.changeLevelState(Settings.COUNT_LEVELS, StateLevel.SOLVED, activity);
        // Solving level 2 opens level 3 only while it is not solved yet.
        mSettings.changeLevelState(2, StateLevel.SOLVED, activity);

        // The list is indexed from 0, so level n is at n - 1.
        List<Level> levels = mSettings.createLevelsList(activity);

        assertEquals(Settings.COUNT_LEVELS, levels.size());
        // Nothing is stored for level 1, which would read as closed.
        assertEquals(StateLevel.OPENED, levels.get(0).state);
        // Level 3 stays SOLVED although solving level 2 came after it. Level 4 is OPENED because
        // level 3 was solved, and level 5 stays CLOSED because nothing solved level 4.
        assertEquals(StateLevel.SOLVED, levels.get(2 - 1).state);
        assertEquals(StateLevel.SOLVED, levels.get(3 - 1).state);
        assertEquals(StateLevel.OPENED, levels.get(4 - 1).state);
        assertEquals(StateLevel.CLOSED, levels.get(5 - 1).state);
        // The last level opens none after it.
        assertFalse(activity.getPreferences(Activity.MODE_PRIVATE)
                .contains(String.valueOf(Settings.COUNT_LEVELS + 1)));
    }

    @Test
    public void theLastPlayedLevelIsKeptAndStartsAtOne() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).get();
        assertEquals(1, mSettings.getLastPlayedLevel(activity));

        mSettings.setLastPlayedLevel(7, activity);

        assertEquals(7, mSettings.getLastPlayedLevel(activity));
    }

    /**
     * Flushes pending transactions so that a shown dialog can be found by its tag. It then
     * dismisses that dialog, or a later lookup would find the old dialog and a following
     * assertNull would fail. Returns null when nothing was offered.
     */
    private DialogFragment offer(Activity activity) {
        mSettings.requestShowRateUsDialog(activity);
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(RateUsDialog.TAG);
        if (dialog != null) {
            dialog.dismiss();
            activity.getFragmentManager().executePendingTransactions();
        }
        return dialog;
    }

    @Test
    public void rateUsIsOfferedOnceLevelFiveIsSolvedAndNotRatedEveryTwelveHours() {
        // This activity is set up so that its fragment manager can show the dialog.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No offer yet, because level 5 is not solved.
        assertNull(offer(activity));

        mSettings.changeLevelState(5, StateLevel.SOLVED, activity);
        // The last show was 11 hours ago, under twelve, so nothing is offered.
        mSettings.setLastRateUsShowTime(System.currentTimeMillis() - 11 * HOUR, activity);
        assertNull(offer(activity));

        mSettings.setLastRateUsShowTime(System.currentTimeMillis() - 13 * HOUR, activity);
        assertNotNull(offer(activity));
        // Showing the dialog resets the show time to now, which is why the next offer at once is
        // refused.
        assertTrue(System.currentTimeMillis() - mSettings.getLastRateUsShowTime(activity) < HOUR);
        assertNull(offer(activity));

        mSettings.setLastRateUsShowTime(System.currentTimeMillis() - 13 * HOUR, activity);
        // Once rated, the user gets no offer even after 13 hours.
        mSettings.setRateUs(activity);
        assertNull(offer(activity));
    }
}
