/*
 * Drives MainActivity through Robolectric's ActivityController. Tests tap squares and buttons with
 * the Player helpers and let pending work run with idle before reading views, Settings and the
 * squares' model. Any state a test needs at start, such as the level to open or which levels are
 * solved, is written to Settings through the unstarted activity; setup then runs the lifecycle.
 * Most cases use level 6, whose start cells and tap results the constants and points below rely
 * on.
 */
package com.syvonor.squares;

import static com.syvonor.squares.Player.idle;
import static com.syvonor.squares.Player.levelButton;
import static com.syvonor.squares.Player.openPicker;
import static com.syvonor.squares.Player.play;
import static com.syvonor.squares.Player.squares;
import static com.syvonor.squares.Player.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.graphics.Point;
import android.widget.GridView;
import android.widget.TextView;

import com.syvonor.dialogs.FinishLevels;
import com.syvonor.squares.Logic.Game.MoveDirection;
import com.syvonor.squares.ObjectViews.CornerView;
import com.syvonor.squares.ObjectViews.SquareView;
import com.syvonor.squares.Settings.StateLevel;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Start, play, undo, reset, wins, the level picker, the finish dialog and recreation, through
 * MainActivity as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Level 6: a red square above a turner that points right, a blue square below them. */
    private static final int RED = 0;
    /**
     * Index into the activity's square views.
     */
    private static final int BLUE = 1;

    /**
     * The level is stored through the not-yet-created activity, so MainActivity reads it when
     * setup runs onCreate.
     */
    private static ActivityController<MainActivity> onLevel(int level) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        Settings.getInstance().setLastPlayedLevel(level, controller.get());
        return controller;
    }

    /**
     * Reads the model square behind a view, so positions are in board cells, not pixels.
     */
    private static Point position(MainActivity activity, int square) {
        return squares(activity).get(square).getSquare().position;
    }

    @Test
    public void startsOnLevelOne() {
        // Nothing is set before setup, so the first start opens level 1 with its single square.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(1, squares(activity).size());
        // Level 1's insets of 1 put its square at (1,1) rather than (0,0).
        assertEquals(new Point(1, 1), position(activity, 0));
        assertEquals("1", levelButton(activity));
        // With no move made yet, Undo and Reset start disabled.
        assertFalse(activity.findViewById(R.id.Undo).isEnabled());
        assertFalse(activity.findViewById(R.id.Reset).isEnabled());
        // Each square's back, arrow and corners are laid out, so the square shows.
        idle(600);
        for (SquareView square : squares(activity)) {
            // Four children per square: index 1 is the arrow and index 2 a CornerView, as the next
            // test uses.
            assertEquals(4, square.getChildCount());
            for (int i = 0; i < square.getChildCount(); i++) {
                assertTrue(square.getChildAt(i).getWidth() > 0 && square.getChildAt(i).getHeight() > 0);
            }
        }
    }

    @Test
    public void tapMovesTurnsPushesAndZoomsOut() throws Exception {
        MainActivity activity = onLevel(6).setup().get();

        tap(activity, RED);
        SquareView red = squares(activity).get(RED);
        // Red's UP arrow adds one to y, taking it from (1,1) to (1,2), onto the turner.
        assertEquals(new Point(1, 2), red.getSquare().position);
        assertTrue(activity.findViewById(R.id.Undo).isEnabled());
        assertTrue(activity.findViewById(R.id.Reset).isEnabled());
        // The turner gave it its arrow, and the drawn arrow turned with it.
        assertEquals(MoveDirection.MOVE_DIRECTION_RIGHT, red.getSquare().moveDirection);
        // The drawn arrow for RIGHT sits at -90 degrees, matching the new model direction.
        assertEquals(-90f, red.getChildAt(1).getRotation(), 0.01f);

        // Onto the blue destination: the corners show, redrawn as they grow.
        CornerView corner = (CornerView) red.getChildAt(2);
        Player.touch(activity, RED);
        // Clearing the flag first means only redraws during the following idle count.
        shadowOf(corner).clearWasInvalidated();
        idle(600);
        assertTrue(shadowOf(corner).wasInvalidated());
        // mScale is private, so it is read by reflection; a value of 1 means the corners finished
        // growing.
        Field scale = CornerView.class.getDeclaredField("mScale");
        scale.setAccessible(true);
        assertEquals(1f, (Float) scale.get(corner), 0.01f);

        // Blue climbs and pushes red in front of it.
        tap(activity, BLUE);
        tap(activity, BLUE);
        // Each tap on blue lowers its y by one, from (2,4) to (2,2), and pushes red ahead of it to
        // (2,1).
        assertEquals(new Point(2, 2), position(activity, BLUE));
        assertEquals(new Point(2, 1), position(activity, RED));

        // While every square stays inside the starting area, the board keeps its full scale.
        assertEquals(1f, Player.board(activity).getScaleY(), 0.01f);
        tap(activity, BLUE);
        tap(activity, BLUE);
        assertEquals(new Point(2, -1), position(activity, RED));
        // Two more taps push red to (2,-1), outside the area, and the board shrinks to fit.
        assertTrue(Player.board(activity).getScaleY() < 1f);
    }

    @Test
    public void undoTakesTheLastPushBack() {
        MainActivity activity = onLevel(6).setup().get();
        tap(activity, RED);

        // Undo takes back the single move, so red returns to (1,1) with its UP arrow and nothing
        // is left to undo.
        activity.findViewById(R.id.Undo).performClick();
        idle(600);

        assertEquals(new Point(1, 1), position(activity, RED));
        assertEquals(MoveDirection.MOVE_DIRECTION_UP, squares(activity).get(RED).getSquare().moveDirection);
        assertFalse(activity.findViewById(R.id.Undo).isEnabled());
    }

    @Test
    public void resetStartsTheLevelAgain() {
        MainActivity activity = onLevel(6).setup().get();
        tap(activity, RED);
        tap(activity, BLUE);

        // Reset puts both squares back on their level-6 starting cells and, with no move left,
        // disables itself; the level stays 6.
        activity.findViewById(R.id.Reset).performClick();
        idle(600);

        assertEquals(new Point(1, 1), position(activity, RED));
        assertEquals(new Point(2, 4), position(activity, BLUE));
        assertFalse(activity.findViewById(R.id.Reset).isEnabled());
        assertEquals("6", levelButton(activity));
    }

    @Test
    public void winningSavesTheLevelAndStartsTheNext() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SquareView square = squares(activity).get(0);

        // Two taps on level 1's square are its solution, "00".
        tap(activity, 0);
        tap(activity, 0);
        // The victory animation shrinks the tiles before the next level comes.
        assertTrue(square.getScaleX() < 1f);

        // After the win, level 1 is solved, level 2 is opened and remembered as last played, and
        // its two squares are on the board.
        idle(1000);
        Settings settings = Settings.getInstance();
        assertEquals(StateLevel.SOLVED, settings.getStateOfLevel(1, activity));
        assertEquals(StateLevel.OPENED, settings.getStateOfLevel(2, activity));
        assertEquals(2, settings.getLastPlayedLevel(activity));
        assertEquals("2", levelButton(activity));
        assertEquals(2, squares(activity).size());
    }

    private static TextView cell(GridView grid, int position) {
        // Each grid child is a cell layout, and the level number is the TextView inside it.
        return grid.getChildAt(position).findViewById(R.id.levelNumber);
    }

    @Test
    public void pickerShowsTheLevelsAndStartsOpenOnes() {
        ActivityController<MainActivity> controller = onLevel(1);
        // Level 1 is marked solved before start, so the picker shows level 2 open and level 3
        // still closed.
        Settings.getInstance().changeLevelState(1, StateLevel.SOLVED, controller.get());
        MainActivity activity = controller.setup().get();

        GridView grid = openPicker(activity);
        assertEquals(36, grid.getChildCount());
        assertEquals("1", cell(grid, 0).getText().toString());
        // The current level and the other open levels differ in text colour; closed levels show
        // CIRCLE_UTF instead of a number.
        assertEquals(GridFragment.COLOR_TEXT_CURRENT_LEVEL, cell(grid, 0).getCurrentTextColor());
        assertEquals("2", cell(grid, 1).getText().toString());
        assertEquals(GridFragment.COLOR_TEXT_LEVEL, cell(grid, 1).getCurrentTextColor());
        assertEquals(GridFragment.CIRCLE_UTF, cell(grid, 2).getText().toString());

        // A closed level does nothing.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        idle(1000);
        assertNotNull(activity.findViewById(R.id.GridLevel));
        assertEquals("1", levelButton(activity));

        // Tapping open level 2 closes the picker and loads that level.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle(1000);
        assertNull(activity.findViewById(R.id.GridLevel));
        assertEquals("2", levelButton(activity));
    }

    /**
     * Robolectric's Activity shadow finishes on Back; this one runs the platform's own Back, which
     * pops the fragment back stack first.
     */
    @Implements(Activity.class)
    public static class PlatformBack extends ShadowActivity {
        @RealObject
        private Activity mActivity;

        @Implementation
        protected void onBackPressed() {
            // The Direct reflector calls Activity's real onBackPressed, bypassing this shadow, so
            // the fragment back stack is popped.
            reflector(PlatformBackReflector.class, mActivity).onBackPressed();
        }

        @ForType(Activity.class)
        interface PlatformBackReflector {
            @Direct
            void onBackPressed();
        }
    }

    @Test
    @Config(shadows = PlatformBack.class)
    public void pickerClosesOnTheBackgroundAndOnBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        openPicker(activity);
        // A tap on the background outside the grid closes the picker.
        activity.findViewById(R.id.backLayout).performClick();
        idle(1000);
        assertNull(activity.findViewById(R.id.GridLevel));

        openPicker(activity);
        // Back pops the picker fragment and leaves the activity running; this relies on the
        // PlatformBack shadow configured above.
        activity.onBackPressed();
        idle(1000);
        assertNull(activity.findViewById(R.id.GridLevel));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void winningTheLastLevelShowsFinishLevels() {
        MainActivity activity = onLevel(36).setup().get();

        // These are the same taps as level 36's entry in GameTest's SOLUTIONS.
        play(activity, "00000111111112222344444");

        // Winning level 36 adds FinishLevels under its TAG.
        assertNotNull(activity.getFragmentManager().findFragmentByTag(FinishLevels.TAG));
        assertEquals(StateLevel.SOLVED, Settings.getInstance().getStateOfLevel(36, activity));
    }

    @Test
    public void turningTheDeviceKeepsTheGame() {
        ActivityController<MainActivity> controller = onLevel(6).setup();
        tap(controller.get(), RED);
        tap(controller.get(), BLUE);

        // recreate destroys and rebuilds the activity, as a rotation does; the positions, the undo
        // history and the level must survive.
        MainActivity activity = controller.recreate().get();
        idle(600);

        // Red keeps the (1,2) from its one tap, blue keeps (2,3), and Undo stays enabled.
        assertEquals(new Point(1, 2), position(activity, RED));
        assertEquals(new Point(2, 3), position(activity, BLUE));
        assertTrue(activity.findViewById(R.id.Undo).isEnabled());
        assertEquals("6", levelButton(activity));
    }
}
