/*
 * Draws a filled shape with straight top and left edges and a cubic curve from the top-right back
 * to the bottom-left, scaled toward the top-left by mScale. The mirrored variant rotates the shape
 * to the bottom-left. The caller sets colour and scale, and an animated scale change redraws on
 * every frame.
 */
package com.syvonor.squares.ObjectViews;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class CornerView extends View {

    private static final String TAG = CornerView.class.getName();

    private boolean mMirroredVertically = false;
    private Paint mPaint = new Paint();
    /**
     * Boxed Float, written by the animator through setScale(float) via the "scale" property name.
     */
    private Float mScale = 1f;

    public CornerView(Context context, boolean mirroredVertically) {
        super(context);
        init();
        // Assigned after init, and it only affects later draws.
        mMirroredVertically = mirroredVertically;
    }

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = createPath(canvas.getWidth(), canvas.getHeight());
        canvas.drawPath(path, mPaint);
    }

    private Path createPath(int width, int height) {
        // Scaling shrinks the shape toward (0,0); for example, a 100-pixel view at scale 0.5 draws
        // inside 50 by 50.
        int scaledWidth = (int) (width*mScale);
        int scaledHeight = (int) (height*mScale);
        
        Path path = new Path();
        path.moveTo(0, scaledHeight);
        path.lineTo(0, 0);

        path.lineTo(scaledWidth, 0);

        // Control points near the top-left corner bow the curve inward, leaving a thin filled
        // region between the curve and the two straight edges.
        Point cp1 = new Point((int)(scaledWidth * 0.38f), (int) (scaledHeight * 0.1f));
        Point cp2 = new Point((int)(scaledWidth * 0.1f), (int) (scaledHeight * 0.38f));
        path.cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, 0, scaledHeight);
        
        if(mMirroredVertically){
            Matrix matrix = new Matrix();
            RectF rect = new RectF();
            path.computeBounds(rect, true);
            // Rotating -90 degrees about the unscaled centre moves the top-left corner to the
            // bottom-left for a square view.
            matrix.setRotate(-90f, width/2, height/2);
            path.transform(matrix);
        }
        
        return path;
    }

    public void changeColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setScale(float scale) {
        mScale = scale;
    }
    
    public void setScale(float scale, boolean animated, long delay) {
        if (animated) {
            
            ObjectAnimator scaleAnimator;
            // Three evenly spaced keyframes hold the current scale for the first half of the run
            // and change it only over the second half.
            scaleAnimator = ObjectAnimator.ofObject(this, "scale",
                                                    new FloatEvaluator(),
                                                    mScale, mScale, scale);
            
            scaleAnimator.setDuration(370);
            scaleAnimator.setStartDelay(delay);
            scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Redraws on every frame, since setScale(float) does not invalidate. The
                    // layout request also lays out the square's children, added during its layout.
                    requestLayout();
                    invalidate();
                }
            });
            scaleAnimator.start();
                      
        } else {
            // Unlike setScale(float), this path redraws immediately.
            mScale = scale;
            invalidate();
        }
        
    }

}
