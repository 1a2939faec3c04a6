/*
 * Draws a board's background: a light fill crossed by evenly spaced thin lines.
 * requestLayoutWithNewSizeTile takes a tile size and a pixel point that lies on a grid line. It
 * then builds vertical and horizontal lines through that point, spanning the size recorded in
 * onSizeChanged, and onDraw paints the stored segments.
 */
package com.syvonor.squares.ObjectViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class BackGroundGrid extends View {
    
    private Paint mPaint;
    
    private float mParentWidth;
    private float mParentHeight;
    
    public static final String TAG = BackGroundGrid.class.getName();
    
    private boolean isAlreadyInit;
    
    private float[] mPoints;
    
    private float mSizeTile;
    
    public static final int COLOR_BACK_GRID = Color.rgb(250, 250, 250);
    
    public BackGroundGrid(Context context) {
        super(context);
        
        init();
    }
    
    public BackGroundGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }
    
    public BackGroundGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init();
    }
    
    /**
     * Initialize paint for drawing
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
      
        mPaint.setColor(Color.WHITE);
        // Empty until requestLayoutWithNewSizeTile runs, so nothing is drawn before then.
        mPoints = new float[0];
        
        setBackgroundColor(COLOR_BACK_GRID);
        float density = getResources().getDisplayMetrics().density;
        // Line width in pixels is 2 divided by the display density.
        mPaint.setStrokeWidth(2f / density);
        
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Lines span these sizes, so onSizeChanged must have run before the grid is built.
        mParentWidth = w;
        mParentHeight = h;
    }
    

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
       
        canvas.drawLines(mPoints, mPaint);
    }
    
    public void requestLayoutWithNewSizeTile(float newSizeTile, Point edgePosition) {
        mSizeTile = newSizeTile;
        getPointsForGrid(edgePosition);
        invalidate();
    }
    
    /**
     * Each line adds four values in the (x0, y0, x1, y1) order that drawLines expects. Lines step
     * outward from edgePosition until one reaches or passes the view edge; for example, x = 50,
     * tile 40, width 130 gives lines at 10, -30, then 50, then 90 and 130.
     */
    private void getPointsForGrid(Point edgePosition) {
        
        float x = edgePosition.x;
       
        ArrayList<Integer> points = new ArrayList<Integer>();
        
        
        while (x > 0) {
            x -= mSizeTile;
            addPointX(points, x);
        }
        
        x = edgePosition.x;
        addPointX(points, x);
        
        while (x < mParentWidth) {
            x += mSizeTile;
            addPointX(points, x);
        }
        
        float y = edgePosition.y;
       
        while (y > 0) {
            y -= mSizeTile;
            addPointY(points, y);
        }
        
        y = edgePosition.y;
        addPointY(points, y);
        
        while (y < mParentHeight) {
            y += mSizeTile;
            addPointY(points, y);
        }
        
        int sizePoints = points.size();
        
        mPoints = new float[sizePoints];
        
        for (int i = 0; i < sizePoints; i++) {
            mPoints[i] = points.get(i);
        }
        
    }

    private void addPointX(ArrayList<Integer> points, float x) {
        // Coordinates are cast to int, so fractional tile positions are truncated toward zero.
        points.add((int)x);
        points.add(0);
        
        points.add((int)x);
        points.add((int)mParentHeight);
    }
    
    private void addPointY(ArrayList<Integer> points, float y) {
        points.add(0);
        points.add((int)y);
        
        points.add((int)mParentWidth);
        points.add((int)y);
    }

}
