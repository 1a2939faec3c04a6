/*
 * Checks Game's move rules on hand-built boards and on the real levels that ParseLevel reads. The
 * helpers fill a Game with squares, turners and destinations, set empty insets, run setup and
 * attach a listener. The tests then call moveSquare and undo directly and check the public fields.
 * The listener records the completed movements and the last change of the play area. JUnit creates
 * a new instance for each test, so these records start empty every time.
 */
package com.syvonor.squares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;

import com.syvonor.squares.Logic.Game;
import com.syvonor.squares.Logic.Game.MoveDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The 36 levels and the rules of Game and ParseLevel that they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** For each level, the squares to tap in turn (their index in the level's Squares). */
    private static final String[] SOLUTIONS = {
            "00", "0011", "0011", "0000", "0011011", "00110", "0011222", "0001221", "0002011122",
            "00011222", "001111111222", "00111120202", "00000000122000", "0001111112222",
            "00001112", "012221111111112", "000011111222", "00001332202322232223",
            "000011220022333", "00011220223333", "011222000021333", "0000000022222331",
            "000111110112223", "000112222223033321", "01112003200030200001", "0111112222222333",
            "0001101111122213", "012202012221123113", "00001122233111221", "00122233311211121133",
            "000222333011113333", "000011102222000112033", "0001112222222233333",
            "0000221222223333412", "0001223333444443334333", "00000111111112222344444"
    };

    /** GameCenterManager's move achievements: level to move limit. */
    private static final Map<Integer, Integer> MOVE_LIMITS = new HashMap<Integer, Integer>();

    static {
        // Flat pairs of level and move limit: level 3 allows at most 6 moves, level 9 at most 10,
        // and so on up to level 36 with 99.
        int[] limits = {3, 6, 9, 10, 11, 12, 15, 8, 18, 20, 23, 15, 25, 50, 32, 21, 36, 99};
        // The loop steps by two, so the array needs an even length or the last read goes past its
        // end.
        for (int i = 0; i < limits.length; i += 2) {
            MOVE_LIMITS.put(limits[i], limits[i + 1]);
        }
    }

    /**
     * Index 0 holds the new area and index 1 the previous one, from the latest change; both stay
     * null until a change happens.
     */
    private final Rect[] mAreaChange = new Rect[2];
    private int mCompletedMoves;

    private final Game.SquaresGameListeners mListener = new Game.SquaresGameListeners() {
        @Override
        public void onSquareMoved(Game.Square square, Point prevPos, MoveDirection prevDirection) {
        }

        @Override
        public void onMovementComplete() {
            // Counts finished movements; blockedSquareRecordsNoMove expects it to stay 0 when
            // nothing moves.
            mCompletedMoves++;
        }

        @Override
        public void onPlayableAreaChangedFromTo(Rect area, Rect previous) {
            // Copies are kept so the checks see the rectangles as they were passed, whatever Game
            // later does with those objects.
            mAreaChange[0] = new Rect(area);
            mAreaChange[1] = new Rect(previous);
        }
    };

    @Test
    public void everyLevelIsSolvedByItsTaps() {
        // Ties the table to the level count, so a level added without a solution fails here
        // instead of being skipped.
        assertEquals(Settings.COUNT_LEVELS, SOLUTIONS.length);
        for (int level = 1; level <= Settings.COUNT_LEVELS; level++) {
            // A new parser for each level keeps every Game separate from the one before.
            Game game = new ParseLevel(RuntimeEnvironment.getApplication()).getGameForLevel(level);
            game.setGameListener(mListener);
            for (char tap : SOLUTIONS[level - 1].toCharArray()) {
                // Checked before every tap, so a solution that wins before its last digit fails.
                assertFalse("level " + level + " solved early", game.isVictory());
                // Each digit is a square index: tap - '0' turns '3' into 3, so no index above 9
                // can be written.
                game.moveSquare(game.getSquares().get(tap - '0'));
            }
            assertTrue("level " + level, game.isVictory());
            // Only levels with a move achievement are checked, and reaching the limit exactly
            // still passes. Level 3's four taps, for example, stay under its limit of 6.
            if (MOVE_LIMITS.containsKey(level)) {
                assertTrue("level " + level + " moves", game.movesCount() <= MOVE_LIMITS.get(level));
            }
        }
    }

    @Test
    public void parseLevelTakesOptionalTurnersAndInsets() {
        ParseLevel parser = new ParseLevel(RuntimeEnvironment.getApplication());

        // Level 2 has neither: positions stay as written, the area hugs the objects.
        Game plain = parser.getGameForLevel(2);
        assertTrue(plain.getTurners().isEmpty());
        assertEquals(new Point(0, 0), plain.getSquares().get(0).position);
        assertEquals(new Rect(0, 0, 4, 3), plain.playableAreaRect);

        // Level 1 has insets of 1: everything shifts right and down, and the area widens.
        Game inset = parser.getGameForLevel(1);
        assertEquals(new Point(1, 1), inset.getSquares().get(0).position);
        assertEquals(new Rect(0, 0, 5, 3), inset.playableAreaRect);

        // Level 4 is checked only for having some turner, not for its layout.
        Game turners = parser.getGameForLevel(4);
        assertFalse(turners.getTurners().isEmpty());
    }

    @Test
    public void pushMovesTheWholeChainAndTurnersTurnWhoLandsOnThem() {
        // A row of three squares in which only the first points right; the UP turner sits just
        // past the last one, at (3,0).
        Game game = game(Arrays.asList(
                square(1, 0, 0, MoveDirection.MOVE_DIRECTION_RIGHT),
                square(3, 1, 0, MoveDirection.MOVE_DIRECTION_LEFT),
                square(2, 2, 0, MoveDirection.MOVE_DIRECTION_RIGHT)),
                turner(3, 0, MoveDirection.MOVE_DIRECTION_UP));
        ArrayList<Game.Square> squares = game.getSquares();

        // One tap on the first square shifts all three one cell right, and this counts as a single
        // move.
        game.moveSquare(squares.get(0));

        assertEquals(new Point(1, 0), squares.get(0).position);
        assertEquals(new Point(2, 0), squares.get(1).position);
        assertEquals(new Point(3, 0), squares.get(2).position);
        // A pushed square keeps its arrow unless it lands on a turner.
        assertEquals(MoveDirection.MOVE_DIRECTION_LEFT, squares.get(1).moveDirection);
        assertEquals(MoveDirection.MOVE_DIRECTION_UP, squares.get(2).moveDirection);
        assertTrue(squares.get(2).onTurner);
        assertEquals(1, game.movesCount());

        // UP adds one to y.
        game.moveSquare(squares.get(2));
        // Leaving the turner clears onTurner.
        assertEquals(new Point(3, 1), squares.get(2).position);
        assertFalse(squares.get(2).onTurner);
    }

    @Test
    public void undoRestoresPositionsAndDirections() {
        // Square 0 pushes square 1 from (1,0) onto the LEFT turner at (2,0), which turns its DOWN
        // arrow. Undo must restore both the cell and the arrow.
        Game game = game(Arrays.asList(
                square(1, 0, 0, MoveDirection.MOVE_DIRECTION_RIGHT),
                square(3, 1, 0, MoveDirection.MOVE_DIRECTION_DOWN)),
                turner(2, 0, MoveDirection.MOVE_DIRECTION_LEFT));
        ArrayList<Game.Square> squares = game.getSquares();
        game.moveSquare(squares.get(0));

        game.undo();

        assertEquals(new Point(0, 0), squares.get(0).position);
        assertEquals(new Point(1, 0), squares.get(1).position);
        assertEquals(MoveDirection.MOVE_DIRECTION_DOWN, squares.get(1).moveDirection);
        assertEquals(0, game.movesCount());
        // After the only move is undone, nothing is left to undo and the count is back to 0.
        assertFalse(game.canUndo());
    }

    @Test
    public void blockedSquareRecordsNoMove() {
        // The test expects neither tap to move its square from these positions, so no move is
        // recorded and the listener hears no completed movement.
        Game game = game(Arrays.asList(square(1, 21, 0, MoveDirection.MOVE_DIRECTION_RIGHT),
                square(1, 0, -11, MoveDirection.MOVE_DIRECTION_DOWN)));

        game.moveSquare(game.getSquares().get(0));
        game.moveSquare(game.getSquares().get(1));

        assertEquals(new Point(21, 0), game.getSquares().get(0).position);
        assertEquals(new Point(0, -11), game.getSquares().get(1).position);
        assertEquals(0, game.movesCount());
        assertEquals(0, mCompletedMoves);
    }

    @Test
    public void victoryCountsTheDestinationsHeldByTheirColour() {
        // One red destination, two squares: only the red square on it wins.
        Game blueOnRed = game(Arrays.asList(square(1, 0, 0, MoveDirection.MOVE_DIRECTION_DOWN),
                square(3, 0, 1, MoveDirection.MOVE_DIRECTION_RIGHT)), destination(1, 1, 1));
        // The type-3 square moves right from (0,1) onto the destination at (1,1) and takes that
        // destination's type, 1, as its placeType.
        blueOnRed.moveSquare(blueOnRed.getSquares().get(1));
        assertEquals(1, blueOnRed.getSquares().get(1).placeType);
        // Victory needs the square's own type to match the destination it stands on, so this board
        // is not won.
        assertFalse(blueOnRed.isVictory());

        // The type-1 square moves right from (0,0) onto the type-1 destination at (1,0). The
        // type-3 square stands on nothing, yet the board is won, because only destinations are
        // counted.
        Game redOnRed = game(Arrays.asList(square(1, 0, 0, MoveDirection.MOVE_DIRECTION_RIGHT),
                square(3, 0, 1, MoveDirection.MOVE_DIRECTION_RIGHT)), destination(1, 1, 0));
        redOnRed.moveSquare(redOnRed.getSquares().get(0));
        assertTrue(redOnRed.isVictory());
    }

    @Test
    public void areaGrowsWhenASquareLeavesIt() {
        Game game = game(Arrays.asList(square(1, 0, 0, MoveDirection.MOVE_DIRECTION_LEFT),
                square(1, 1, 1, MoveDirection.MOVE_DIRECTION_RIGHT)));
        // The area runs from the smallest coordinate to one past the largest: squares at (0,0) and
        // (1,1) give (0,0,2,2).
        assertEquals(new Rect(0, 0, 2, 2), game.playableAreaRect);

        // Moving left takes the square to (-1,0), outside the area. The left edge grows to -1 and
        // the listener gets the new and old rectangles.
        game.moveSquare(game.getSquares().get(0));

        assertEquals(new Rect(-1, 0, 2, 2), game.playableAreaRect);
        assertEquals(new Rect(-1, 0, 2, 2), mAreaChange[0]);
        assertEquals(new Rect(0, 0, 2, 2), mAreaChange[1]);
        // The starting area is kept separately and does not follow the growth.
        assertEquals(new Rect(0, 0, 2, 2), game.originalAreaRect);
    }

    /**
     * Each extra object goes to the turners if it is a Turner and to the destinations otherwise,
     * so any other GameObject type would fail the cast.
     */
    private Game game(List<Game.Square> squares, Game.GameObject... others) {
        Game game = new Game();
        game.setSquares(new ArrayList<Game.Square>(squares));
        game.setTurners(new ArrayList<Game.Turner>());
        game.setDestinations(new ArrayList<Game.Destination>());
        for (Game.GameObject other : others) {
            if (other instanceof Game.Turner) {
                game.getTurners().add((Game.Turner) other);
            } else {
                game.getDestinations().add((Game.Destination) other);
            }
        }
        // Empty insets leave positions as given, unlike level 1, whose insets of 1 shift them.
        game.setEdgeInsets(new Game.EdgeInsets());
        // setup runs only after every list and the insets are in place, and before the listener is
        // attached.
        game.setup();
        game.setGameListener(mListener);
        return game;
    }

    /**
     * Only type, position and arrow are set; every other field keeps whatever a new Square starts
     * with.
     */
    private static Game.Square square(int type, int x, int y, MoveDirection direction) {
        Game.Square square = new Game.Square();
        square.type = type;
        square.position = new Point(x, y);
        square.moveDirection = direction;
        return square;
    }

    private static Game.Destination destination(int type, int x, int y) {
        Game.Destination destination = new Game.Destination();
        destination.type = type;
        destination.position = new Point(x, y);
        return destination;
    }

    /**
     * A turner has no type; only its cell and the arrow it gives to squares landing on it are set.
     */
    private static Game.Turner turner(int x, int y, MoveDirection direction) {
        Game.Turner turner = new Game.Turner();
        turner.position = new Point(x, y);
        turner.moveDirection = direction;
        return turner;
    }
}
