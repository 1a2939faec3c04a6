/*
 * Renders one game square as a layered AbsoluteLayout. The layers are a background panel inset by
 * one pixel, a full-size TurnerView triangle for the square's move direction, and two corner
 * markers colored by its place type. The children are built once, on the first size change, from
 * the Game.Square and back color given to setSquare. For that reason setSquare must be called
 * before the view is first laid out. Later calls to setSquare, animateChangeDirection,
 * setOnTurnerPosition and updatePlaceType only update those existing children.
 */
package com.syvonor.squares.ObjectViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.syvonor.squares.Logic.Game;

public class SquareView extends AbsoluteLayout {

	private static final String TAG = SquareView.class.getName();

	/**
	 * Corner colors for place types 0 to 3; getColorForPlace maps a place index to one of them.
	 */
	private static final int COLOR_0 = Color.rgb(211, 173, 251);
	private static final int COLOR_1 = Color.rgb(255, 86, 137);
	private static final int COLOR_3 = Color.rgb(62, 211, 227);
	private static final int COLOR_2 = Color.rgb(112, 227, 62);

	private CornerView mTopCorner;
	private CornerView mBottomCorner;
	private Game.Square mSquare;
	/**
	 * Whether the square sits on a turner cell; it decides which color checkTurnerColor moves the
	 * triangle to.
	 */
	private boolean mOnTurnerPosition;
	private int mBackColor;
	private TurnerView mTurnerView;

	public SquareView(Context context) {
		super(context);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	public SquareView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	/**
	 * Before the children exist, this only stores the square for addViews to use. Once they exist,
	 * it also refreshes the turner color and the corners. The back color is read only in addViews,
	 * so changing it after setup has no visible effect.
	 */
	public void setSquare(Game.Square square, int backColor) {
		mSquare = square;
		if (mTurnerView != null) {
			refresh();
		}
		mBackColor = backColor;
	}

	public Game.Square getSquare() {
		return mSquare;
	}

	private void refresh() {
		setOnTurnerPosition(mSquare.onTurner);
		updatePlaceType();
	}

	/**
	 * Set on the first build so that later size changes do not add a second set of children;
	 * resetAllParameters does not clear it.
	 */
	private boolean isAlreadySetup;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (!isAlreadySetup) {
			addViews(w);
		}
	}

	private void addViews(int size) {

		isAlreadySetup = true;

		View backView = new View(getContext());
		backView.setBackgroundColor(mBackColor);
		// The background is two pixels smaller than the square and is centered by offset. For
		// example, size 100 gives sizeBack 98 and offset 1.
		int sizeBack = size - 2;
		if (sizeBack % 2 != size % 2) {
			sizeBack--;
		}
		int offset = (size - sizeBack) / 2;
		LayoutParams paramsBack = new LayoutParams(sizeBack, sizeBack, offset, offset);
		addView(backView, paramsBack);

		mTurnerView = new TurnerView(getContext());
		// Reads mSquare without a null check, so a square must already be set when the first size
		// change arrives.
		mTurnerView.setupParameters(mSquare.moveDirection, true);

		LayoutParams params = new LayoutParams(size, size, 0, 0);
		Log.v(TAG, "need=" + mSquare.moveDirection + " type=" + mSquare.type + " position=" + mSquare.position);
		addView(mTurnerView, params);

		mTopCorner = new CornerView(getContext(), false);
		mTopCorner.setPivotX(0);
		mTopCorner.setPivotY(0);
		// Each corner is 45% of the square; with size 100 it is 45 pixels wide.
		int cornerSize = (int) (size * 0.45f);
		LayoutParams paramsTopCorner = new LayoutParams(cornerSize, cornerSize, offset, offset);
		addView(mTopCorner, paramsTopCorner);
		// Corners start collapsed and are only grown by updatePlaceType when the square has a
		// place type.
		mTopCorner.setScale(0, false, 0);

		mBottomCorner = new CornerView(getContext(), true);
		mBottomCorner.setPivotX(0);
		mBottomCorner.setPivotY(1);
		// Places the bottom corner flush with the background's lower edge. With size 100, y is 100
		// - 1 - 45 = 54, so the corner ends at 99, where the background ends.
		LayoutParams paramsBottomCorner = new LayoutParams(cornerSize, cornerSize, offset, size - offset - cornerSize);
		addView(mBottomCorner, paramsBottomCorner);
		mBottomCorner.setScale(0, false, 0);

		if (mSquare != null) {
			refresh();
		}
	}

	/**
	 * Turns the triangle from prevDir to the square's current direction. Each of the eight quarter
	 * turns is rotated by plus or minus 90 degrees.
	 */
	public void animateChangeDirection(Game.MoveDirection prevDir) {
		float degrees;
		if (prevDir == Game.MoveDirection.MOVE_DIRECTION_DOWN && mSquare.moveDirection == Game.MoveDirection.MOVE_DIRECTION_LEFT) {
			degrees = -90;
		} else if (prevDir == Game.MoveDirection.MOVE_DIRECTION_DOWN && mSquare.moveDirection == Game.MoveDirection.MOVE_DIRECTION_RIGHT) {
			degrees = 90;
		} else if (prevDir == Game.MoveDirection.MOVE_DIRECTION_LEFT && mSquare.moveDirection == Game.MoveDirection.MOVE_DIRECTION_UP) {
			degrees = -90;
		} else if (prevDir == Game.MoveDirection.MOVE_DIRECTION_LEFT && mSquare.moveDirection == Game.MoveDirection.MOVE_DIRECTION_DOWN) {
			degrees = 90;
		} else if (prevDir == Game.MoveDirection.MOVE_DIRECTION_UP && mSquare.moveDirection == Game.MoveDirection.MOVE_DIRECTION_RIGHT) {
			degrees = -90;
		} else if (prevDir == Game.MoveDirection.MOVE_DIRECTION_UP && mSquare.moveDirection == Game.MoveDirection.MOVE_DIRECTION_LEFT) {
			degrees = 90;
		} else if (prevDir == Game.MoveDirection.MOVE_DIRECTION_RIGHT && mSquare.moveDirection == Game.MoveDirection.MOVE_DIRECTION_DOWN) {
			degrees = -90;
		} else if (prevDir == Game.MoveDirection.MOVE_DIRECTION_RIGHT && mSquare.moveDirection == Game.MoveDirection.MOVE_DIRECTION_UP) {
			degrees = 90;
		} else {
			degrees = 180;
		}

		// 150 ms per quarter turn: 90 degrees takes 150 ms and 180 degrees takes 300 ms.
		long duration = (long) (150 * (Math.abs(degrees) / 90));

		// The turn is added to the current rotation, so successive changes accumulate instead of
		// resetting to an absolute angle.
		final float finalDegrees = degrees + mTurnerView.getRotation();

		Log.v(TAG, "need degrees=" + degrees + " prevDir=" + prevDir + " newDir=" + mSquare.moveDirection);

		mTurnerView.animate().rotation(finalDegrees).setStartDelay(200).setDuration(duration).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				Log.v(TAG, "need animation onAnimationEnd");
			};
		});
	}

	public void setOnTurnerPosition(boolean onTurnerPosition) {
		mOnTurnerPosition = onTurnerPosition;
		checkTurnerColor();
	}

	/**
	 * On a turner, the triangle switches to the flat color only while it is still white. Off a
	 * turner, it is always animated back to white.
	 */
	public void checkTurnerColor() {
		if (mOnTurnerPosition) {
			if (mTurnerView.getTriangleColor() == TurnerView.COLOR_ON_SQUARE) {
				mTurnerView.changeColor(TurnerView.COLOR_ON_FLAT);
			}
		} else {
			mTurnerView.changeColor(TurnerView.COLOR_ON_SQUARE);
		}
	}

	/**
	 * A place type of 0 or more grows both corners and tints them. A negative place type shrinks
	 * only the corners that are still visible.
	 */
	public void updatePlaceType() {
		if (mSquare.placeType >= 0) {
			int color = getColorForPlace(mSquare.placeType);
			mTopCorner.setScale(1, true, 50);
			mTopCorner.changeColor(color);
			mBottomCorner.setScale(1, true, 50);
			mBottomCorner.changeColor(color);
		} else {
			if (mTopCorner.getVisibility() == View.VISIBLE) {
				mTopCorner.setScale(0, true, 0);
			}
			if (mBottomCorner.getVisibility() == View.VISIBLE) {
				mBottomCorner.setScale(0, true, 0);
			}
		}
	}

	private int getColorForPlace(int place) {
		switch (place) {
		case 3:
			return COLOR_3;
		case 2:
			return COLOR_2;
		case 1:
			return COLOR_1;
		case 0:
			return COLOR_0;
		// Place types outside 0 to 3 fall back to the turner's white.
		default:
			return TurnerView.COLOR_ON_SQUARE;
		}
	}

	/**
	 * Drops the square and every child reference and removes the children from the layout.
	 */
	public void resetAllParameters() {
		try {
			mSquare = null;
			mTurnerView = null;
			mTopCorner = null;
			mBottomCorner = null;
			removeAllViews();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
