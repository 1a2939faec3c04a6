/*
 * Drives MainActivity's board from tests the way a finger would: it sends touch events to the
 * window at the point where a square is drawn, then moves the main looper's clock forward so
 * posted moves and animations run. board and squares find the square views, touch turns a square
 * index into screen coordinates, and tap and play add the waiting. Square indexes count only the
 * SquareView children of the board, in child order. Coordinates come from the views' current size
 * and position, so the activity must already be laid out.
 */
package com.syvonor.squares;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.syvonor.squares.ObjectViews.SquareView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays MainActivity as a person would: touches the screen where a square is drawn and lets the
 * animations run.
 */
final class Player {

    private Player() {
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task due within that time,
     * which is how the moves' delays and animations finish without real waiting.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static ViewGroup board(MainActivity activity) {
        // The board is the first child of gameView; touch reads its scale to find where the
        // squares are drawn.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.gameView)).getChildAt(0);
    }

    static List<SquareView> squares(MainActivity activity) {
        List<SquareView> squares = new ArrayList<SquareView>();
        ViewGroup board = board(activity);
        for (int i = 0; i < board.getChildCount(); i++) {
            // Other children are skipped, so a square index counts only SquareViews, in the
            // board's child order.
            if (board.getChildAt(i) instanceof SquareView) {
                squares.add((SquareView) board.getChildAt(i));
            }
        }
        return squares;
    }

    /** Touches the middle of the square, as drawn on the screen, then waits for the move. */
    static void tap(MainActivity activity, int square) {
        touch(activity, square);
        idle(600);
    }

    /** Touches the middle of the square, as drawn on the screen, without waiting. */
    static void touch(MainActivity activity, int square) {
        SquareView view = squares(activity).get(square);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // getWidth and getHeight give the unscaled layout size, so they are multiplied by the
        // board's scale, and scaleX serves for both axes. A 100-pixel square at scale 0.5 whose
        // screen position is (40, 80) is touched at (65, 105).
        float scale = board(activity).getScaleX();
        float x = location[0] + view.getWidth() * scale / 2;
        float y = location[1] + view.getHeight() * scale / 2;
        long now = SystemClock.uptimeMillis();
        // The events go to the decor view, so they pass through the whole view hierarchy as a
        // finger's would.
        View screen = activity.getWindow().getDecorView();
        // A down and then an up at one point and one time make a single tap.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the squares by index, one digit each, then waits past the victory's delays. */
    static void play(MainActivity activity, String taps) {
        for (char square : taps.toCharArray()) {
            // Subtracting '0' turns each digit into an index, so only squares 0 to 9 can be named:
            // "31" taps square 3, then square 1.
            tap(activity, square - '0');
        }
        idle(1000);
    }

    /** Opens the level picker with the level button and returns its grid. */
    static GridView openPicker(MainActivity activity) {
        activity.findViewById(R.id.btLevelNumber).performClick();
        // The wait lets whatever the click posts run before the grid is looked up.
        idle(1000);
        return activity.findViewById(R.id.GridLevel);
    }

    static String levelButton(MainActivity activity) {
        return ((Button) activity.findViewById(R.id.btLevelNumber)).getText().toString();
    }
}
