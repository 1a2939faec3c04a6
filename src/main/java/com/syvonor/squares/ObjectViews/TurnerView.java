/*
 * Draws a single filled triangle that points along a square's move direction and can fade its fill
 * color. setupParameters supplies the direction and the starting color. The triangle path is then
 * built once, on the first size change, sized from the view's width and rotated about its own
 * center. onDraw fills that path with mPaint, whose color changeColor animates.
 */
package com.syvonor.squares.ObjectViews;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syvonor.squares.Logic.Game;

public class TurnerView extends View {

	private static final String TAG = TurnerView.class.getName();

	public static final int COLOR_ON_SQUARE = Color.WHITE;
	public static final int COLOR_ON_FLAT = Color.rgb(128, 128, 128);

	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	/**
	 * The target color of the latest change, updated immediately rather than when the fade ends.
	 */
	private int mCurrentColor;

	private boolean isAlreadyInit = false;

	private Game.MoveDirection moveDirection;

	public TurnerView(Context context) {
		super(context);

		init();
	}

	public TurnerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPath = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawPath(mPath, mPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Builds the path only once, so later resizes keep the first geometry.
		if (!isAlreadyInit) {
			createPath(getWidth());
		}
	}

	/**
	 * The triangle's base is a third of the width, and the triangle is centered on the view's
	 * middle. For a width of 90: middle is 45, the base is 30 and the median is 15. That gives
	 * points (30, 52.5), (45, 37.5) and (60, 52.5), a triangle pointing up toward smaller y.
	 */
	private void createPath(int widthContainer) {

		isAlreadyInit = true;

		float middle = widthContainer / 2.0f;

		float hypotenuse = widthContainer / 3.0f;

		float median = hypotenuse * 0.5f;

		PointF pLeft = new PointF(middle - hypotenuse * 0.5f, median * 0.5f + middle);

		PointF pTop = new PointF(middle, middle - median * 0.5f);

		PointF pRight = new PointF(middle + hypotenuse * 0.5f, median * 0.5f + middle);

		mPath.moveTo(pLeft.x, pLeft.y);
		mPath.lineTo(pTop.x, pTop.y);
		mPath.lineTo(pRight.x, pRight.y);

		Matrix matrix = new Matrix();
		RectF bounds = new RectF();
		mPath.computeBounds(bounds, true);

		// DOWN and any unlisted direction keep the upward shape. RIGHT turns it 90 degrees, UP
		// turns it 180 and LEFT turns it -90. moveDirection must be set first, because switching
		// on a null enum throws.
		int degrees = 0;
		switch (moveDirection) {
		case MOVE_DIRECTION_RIGHT:
			degrees = 90;
			break;
		case MOVE_DIRECTION_UP:
			degrees = 180;
			break;
		case MOVE_DIRECTION_LEFT:
			degrees = -90;
			break;
		default:
			break;
		}

		matrix.postRotate(degrees, bounds.centerX(), bounds.centerY());

		mPath.transform(matrix);
	}

	/**
	 * Must be called before the first size change, since createPath reads the direction.
	 */
	public void setupParameters(Game.MoveDirection direction, boolean isSquare) {
		moveDirection = direction;
		mCurrentColor = isSquare ? COLOR_ON_SQUARE : COLOR_ON_FLAT;
		mPaint.setColor(mCurrentColor);
	}

	public void changeColor(int color) {

		int prevColor = mCurrentColor;
		mCurrentColor = color;

		// The repeated prevColor keyframe holds the old color for the first half of the
		// animation's progress, and the fade to the new color follows over the rest of the
		// one-second run.
		ObjectAnimator colorFade = ObjectAnimator.ofObject(mPaint, "color", new ArgbEvaluator(), prevColor, prevColor, mCurrentColor);
		colorFade.setDuration(1000);
		colorFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Animating the Paint does not redraw the view by itself, so each frame requests a
				// redraw.
				invalidate();
			}
		});
		colorFade.start();
	}

	public int getTriangleColor() {
		return mCurrentColor;
	}
}
