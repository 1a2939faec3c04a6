/*
 * Lays out and animates the board of a grid puzzle and passes taps to the game logic.
 * setSquareGame sizes square tiles from the view size and the game's playable area, centers a
 * child content layout, fills it with destination, turner and square views, and registers this
 * view as the game's listener; setListener must be called before it, and setBackgroundGrid before
 * the first draw. A tap finds the square view under it and calls moveSquare, and the game answers
 * through onSquareMoved, onMovementComplete and onPlayableAreaChangedFromTo, which slide a square,
 * report moves and victory, and rescale the content. isReadyForAction blocks taps and undo while a
 * slide runs, and each draw tells the background grid where the content now sits.
 */
package com.syvonor.squares;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AbsoluteLayout;

import com.syvonor.squares.Logic.Game;
import com.syvonor.squares.ObjectViews.BackGroundGrid;
import com.syvonor.squares.ObjectViews.DestinationView;
import com.syvonor.squares.ObjectViews.SquareView;
import com.syvonor.squares.ObjectViews.TurnerView;

import java.util.ArrayList;

public class GameView extends AbsoluteLayout implements Game.SquaresGameListeners {

    private static final String TAG = GameView.class.getName();

    /**
     * Tile colors chosen by getBackColor for place types 0 to 3.
     */
    public static final int COLOR_BLUE = Color.rgb(136, 227, 238);
    public static final int COLOR_RED = Color.rgb(255, 129, 167);
    public static final int COLOR_GREEN = Color.rgb(156, 236, 121);
    public static final int COLOR_PURPLE = Color.rgb(220, 199, 252);

    private ArrayList<SquareView> mSquareViews = new ArrayList<>();
    private Size mSizeView;
    private Size mTileSize;

    private BackGroundGrid mBackView;
    /**
     * False while a square's slide animation runs and after victory; taps and undo are ignored
     * until it is true again.
     */
    private boolean isReadyForAction = true;

    /**
     * Static, so the game outlives a recreated view; setSquareGame keeps it when isRecreated is
     * true and a game already exists.
     */
    private static Game mGame;

    private Listener mListener;
    private AbsoluteLayout mContentView;
    /**
     * Screen position of the content view at the last back-grid update; null makes the next draw
     * update the grid.
     */
    private int[] mPrevContentLocation = null;

    public GameView(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gives mSizeView a first value from the display until onSizeChanged reports the real
        // size.
        checkSizeView();
        setClipChildren(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public void setBackgroundGrid(BackGroundGrid grid) {
        mBackView = grid;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mSizeView = new Size(w, h);
    }

    public void setSquareGame(Game squareGame, boolean isRecreated) {
        if (!isRecreated || mGame == null) {
            mGame = squareGame;
        }
        isReadyForAction = true;

        mGame.setGameListener(this);
        Rect gridRect = mGame.playableAreaRect;
        Size gridSize = new Size(gridRect.width(), gridRect.height());

        // Example: a 1080 x 1600 view with a 6 x 8 playable area gives 180 and 200 px; the
        // smaller, capped at 150, makes 150 px square tiles, a 900 x 1200 field and origin (90,
        // 200), which centers it.
        float tileWidth = mSizeView.width / gridSize.width;
        float tileHeight = mSizeView.height / gridSize.height;
        float desiredTileSize = Math.min(150, Math.min(tileWidth, tileHeight));

        mTileSize = new Size(desiredTileSize, desiredTileSize);
        Size fieldSize = new Size(mTileSize.width * gridSize.width, mTileSize.height * gridSize.height);
        Point origin = new Point((int) (0.5f * (mSizeView.width - fieldSize.width)),
                (int) (0.5f * (mSizeView.height - fieldSize.height)));
        RectF fieldRect = new RectF(origin.x, origin.y, origin.x + fieldSize.width, origin.y + fieldSize.height);

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams((int) fieldRect.width(),
                (int) fieldRect.height(), (int) fieldRect.left, (int) fieldRect.top);

        // All board views live in this child layout, whose coordinates start at the field's
        // top-left, so scaling or translating it moves the whole board.
        mContentView = new AbsoluteLayout(getContext());

        addView(mContentView, params);

        setupClickListener();
        // Destinations and turners are added before squares, so squares draw above them.
        createDestinationViews();
        createTurnersView();
        createSquareViews();

        mGame.checkPlayableAreaRect();

        mListener.onGameMovesCountChanged(mGame.movesCount());
        animateAppear();
    }

    private void setupClickListener() {
        // The delegate sends touches anywhere within the full view size to the content view, so
        // squares stay reachable after the content is scaled or shifted; it is posted to run later
        // on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect(0, 0, (int) mSizeView.width, (int) mSizeView.height);
                setTouchDelegate(new TouchDelegate(rect, mContentView));
            }
        });
        mContentView.setClickable(true);
        mContentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN moves a square; returning true consumes the whole gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    moveSquareAtPosition(motionEvent.getRawX(), motionEvent.getRawY());
                }
                return true;
            }
        });
    }

    private void moveSquareAtPosition(float x, float y) {
        if (isReadyForAction) {

            int[] location = new int[2];
            mContentView.getLocationOnScreen(location);

            RectF childRect = new RectF();
            for (SquareView squareView : mSquareViews) {
                // Converts the square's local position to screen pixels with the content view's
                // scale and screen location, because raw touch coordinates are screen coordinates;
                // x 300 at scale 0.75 with the content at screen x 100 gives 325.
                final float sx =  squareView.getX() * mContentView.getScaleX() + location[0];
                final float sy = squareView.getY() * mContentView.getScaleY() + location[1];
                final float sw = squareView.getWidth() * mContentView.getScaleX();
                final float sh = squareView.getHeight() * mContentView.getScaleY();
                childRect.set(sx, sy,  sx + sw, sy + sh);
                if (childRect.contains(x, y)) {
                    // Every square whose rect holds the point is passed to the game; the loop does
                    // not stop at the first match.
                    mGame.moveSquare(squareView.getSquare());
                }
            }
        }
    }

    private void createSquareViews() {

        for (Game.Square square : mGame.getSquares()) {

            SquareView sqView = new SquareView(getContext());
            sqView.setSquare(square, getBackColor(square.type));
            mSquareViews.add(sqView);

            Rect rectPos = rectForTile(square.position);
            AbsoluteLayout.LayoutParams par = new AbsoluteLayout.LayoutParams(rectPos.width(), rectPos.height(),
                    rectPos.left, rectPos.top);
            mContentView.addView(sqView, par);
        }
    }

    private void createDestinationViews() {

        for (Game.Destination destination : mGame.getDestinations()) {
            DestinationView destView = new DestinationView(getContext());
            destView.setupParameters(getBackColor(destination.type));
            Rect rectPos = rectForTile(destination.position);
            AbsoluteLayout.LayoutParams par = new AbsoluteLayout.LayoutParams(rectPos.width(), rectPos.height(),
                    rectPos.left, rectPos.top);
            mContentView.addView(destView, par);
        }

    }

    private void createTurnersView() {

        for (Game.Turner turner : mGame.getTurners()) {
            TurnerView turnerView = new TurnerView(getContext());
            turnerView.setupParameters(turner.moveDirection, false);
            Rect rectPos = rectForTile(turner.position);
            AbsoluteLayout.LayoutParams par = new AbsoluteLayout.LayoutParams(rectPos.width(), rectPos.height(),
                    rectPos.left, rectPos.top);
            mContentView.addView(turnerView, par);
        }
    }

    @Override
    public void onSquareMoved(Game.Square square, Point position, Game.MoveDirection direction) {
        isReadyForAction = false;
        SquareView sqView = findViewForSquare(square);
        final Rect newPos = rectForTile(square.position);
        // Turns the square only when the direction passed in differs from the one stored on the
        // view's square.
        boolean needChangeDirection = sqView.getSquare().moveDirection != direction;
        if (needChangeDirection) {
            sqView.animateChangeDirection(direction);
        }
        sqView.setOnTurnerPosition(square.onTurner);
        sqView.updatePlaceType();
        ViewPropertyAnimator animator = sqView.animate();
        // Taps stay blocked until this slide ends and the listener sets the flag back.
        animator.x(newPos.left).y(newPos.top).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isReadyForAction = true;
            }
        });
    }

    @Override
    public void onMovementComplete() {
        mListener.onGameMovesCountChanged(mGame.movesCount());
        if (mGame.isVictory()) {
            // On victory, taps are cut off at once; the victory animation starts after 500 ms and
            // the listener hears of the win after 1000 ms, with input kept blocked.
            mContentView.setOnTouchListener(null);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isReadyForAction = false;
                    animateVictory();
                }
            }, 500);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isReadyForAction = false;
                    mListener.onGameVictory(mGame.movesCount());
                }
            }, 1000);
        }
    }

    @Override
    public void onPlayableAreaChangedFromTo(Rect rect, Rect prev) {
        Rect from = mGame.originalAreaRect;
        // union changes the passed rect in place to also cover the original area. Example: 150 px
        // tiles, a 900 x 1200 view and a 6 x 8 area grown by two columns on the left give 1200 x
        // 1200 px, scale 0.75 and xOffset = 150 * 0.75 * (2 - 0) / 2 = 112.5.
        rect.union(from);
        Size totalSize = new Size(rect.width() * mTileSize.width, rect.height() * mTileSize.height);
        float scaleX = mSizeView.width / totalSize.width;
        float scaleY = mSizeView.height / totalSize.height;
        // Capped at 1, so the content only shrinks to fit and never grows beyond its first size.
        float scale = Math.min(1, Math.min(scaleX, scaleY));
        float leftSideDelta = from.left - rect.left;
        float topSideDelta = from.top - rect.top;
        float bottomSideDelta = rect.bottom - from.bottom;
        float rightSideDelta = rect.right - from.right;
        // Moves the content right when more tiles were added on the left than on the right, and
        // down likewise for top and bottom, by half the difference in scaled tiles.
        float xOffset = mTileSize.width * scale * (leftSideDelta - rightSideDelta) / 2;
        float yOffset = mTileSize.height * scale * (topSideDelta - bottomSideDelta) / 2;
        mContentView.animate().scaleX(scale);
        mContentView.animate().scaleY(scale);
        mContentView.animate().translationX(xOffset);
        mContentView.animate().translationY(yOffset);
    }

    /**
     * Pixel rect of a grid cell inside the content view; tile (2, 3) with 150 px tiles gives (300,
     * 450, 450, 600).
     */
    private Rect rectForTile(Point tile) {
        Point origin = new Point((int) (tile.x * mTileSize.width), (int) (tile.y * mTileSize.height));
        return new Rect(origin.x, origin.y, origin.x + (int) mTileSize.width, origin.y + (int) mTileSize.height);
    }

    private SquareView findViewForSquare(Game.Square square) {
        SquareView view = null;
        for (SquareView next : mSquareViews) {
            if (next.getSquare().equals(square)) {
                view = next;
                break;
            }
        }
        return view;
    }

    public void resetGame(Game game, boolean isRecreated) {
        // A recreated view keeps the saved game state; otherwise the old game is reset before the
        // new one is set up.
        if (!isRecreated && mGame != null) {
            mGame.resetAllParameters();
        }

        for (SquareView v : mSquareViews) {
            v.resetAllParameters();
        }
        mSquareViews.clear();

        if (mContentView != null) {
            mContentView.removeAllViews();
            mContentView = null;
        }
        removeAllViews();
        // Cleared so the first draw of the new board pushes its position to the back grid.
        mPrevContentLocation = null;
        setSquareGame(game, isRecreated);
    }

    public void undo() {
        if (isReadyForAction && mGame.canUndo()) {
            mGame.undo();
        }
    }

    private void checkSizeView() {
        if (mSizeView == null) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // Landscape takes the side panel's width from the display width, portrait takes the
            // panel's height from the display height.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int panelSize = getContext().getResources().getDimensionPixelSize(R.dimen.panel_size_land);
                mSizeView = new Size(metrics.widthPixels - panelSize, metrics.heightPixels);
            } else {
                int panelSize = getContext().getResources().getDimensionPixelSize(R.dimen.panel_size);
                mSizeView = new Size(metrics.widthPixels, metrics.heightPixels - panelSize);
            }
        }
    }

    public class Size {
        public float width;
        public float height;

        public Size(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    private void animateAppear() {
        for (int i = 0; i < mContentView.getChildCount(); i++) {
            View child = mContentView.getChildAt(i);
            // Pivots at the tile's center, using width for both axes since tiles are square, so
            // each view scales from its middle.
            child.setPivotX(mTileSize.width / 2f);
            child.setPivotY(mTileSize.width / 2f);
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.object_scaling);
            set.setTarget(child);
            set.start();
        }
    }

    private void animateVictory() {
        for (int i = 0; i < mContentView.getChildCount(); i++) {
            View child = mContentView.getChildAt(i);
            child.setPivotX(child.getWidth() / 2);
            child.setPivotY(child.getWidth() / 2);
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.animate_victory);
            set.setTarget(child);
            set.start();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after the children are drawn each frame, so the back grid follows the content
        // during scale and translation animations.
        resizeBackGrid();
    }

    private void resizeBackGrid() {
        int[] location = new int[2];
        mContentView.getLocationOnScreen(location);
        // Only a changed screen position updates the grid, passing the tile size multiplied by the
        // current content scale.
        if (mPrevContentLocation == null || mPrevContentLocation[0] != location[0] || mPrevContentLocation[1] != location[1]) {
            mPrevContentLocation = location;
            mBackView.requestLayoutWithNewSizeTile(mTileSize.width * mContentView.getScaleX(), new Point(location[0], location[1]));
        }
        // Invalidating schedules the next draw, so the position check repeats every frame.
        invalidate();
    }

    public interface Listener {
        void onGameMovesCountChanged(int movesCount);

        void onGameVictory(int movesCount);
    }

    // Maps a place type group to its tile color
    private int getBackColor(int type) {
        int color;
        switch (type) {
            case 0:
                color = COLOR_PURPLE;
                break;

            case 1:
                color = COLOR_RED;
                break;

            case 2:
                color = COLOR_GREEN;
                break;

            case 3:
                color = COLOR_BLUE;
                break;

            // Any type outside 0 to 3 is drawn white.
            default:
                color = Color.WHITE;
                break;
        }
        return color;
    }

}
