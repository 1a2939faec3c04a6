/*
 * Draws an anti-aliased filled circle centred in the view, with a radius of a quarter of its
 * width, in the colour passed to setupParameters.
 */
package com.syvonor.squares.ObjectViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DestinationView extends View {
    
    private Paint mPaint;
    private float mSizeView;
    
    public DestinationView(Context context) {
        super(context);
        
        init();
    }
    
    public DestinationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mSizeView = w;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is used for both axes, so centring assumes a square view; for example, 80 pixels
        // wide gives radius 20 at (40, 40).
        canvas.drawCircle(mSizeView/2, mSizeView/2, mSizeView/4, mPaint);
    }
    
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void setupParameters(int color) {
        // No invalidate here, so the new colour appears at the next draw.
        mPaint.setColor(color);
    }
    
}
