/*
 * Draws four translucent pie arcs, one per square quadrant of a grid centred in the view, and
 * grows each arc a little on every frame until all have reached their limits; a tap picks a
 * quadrant to highlight. onLayout records the view's extents. onDraw rebuilds the quadrant
 * rectangles from them, draws the arcs, advances their sweeps and requests another frame until the
 * last arc is full. onTouch maps a tap to a quadrant index kept in a static field shared by every
 * instance. onDraw turns that index into the highlight rectangle, and other code can read or set
 * it through the static accessors.
 */
package tools.hadi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SampleView extends View implements View.OnTouchListener {

    /**
     * Degrees added to every arc's sweep on each onDraw call.
     */
    private static final float SWEEP_INC = 2;
	/**
	 * Quadrant index: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1 for none.
	 */
	private static int selectedPositoin = -1;
    /**
     * Sweep of the arc being drawn, copied from mSweep just before drawArcs reads it.
     */
    private float mySweep;
    private float[] mSweep;
    private Paint[] mPaints;
    private RectF[] mOvals;
    private boolean[] mUseCenters;
    private Paint mFramePaint;
    /**
     * Start angle for every arc; nothing in this class assigns it, so arcs begin at 0 degrees.
     */
    private float mStart;      
    /**
     * Filled in onLayout; both stay zero until the first layout, which makes every rectangle
     * empty.
     */
    int screenWidth=0,screenHeight=0;
    /**
     * Set once the fourth arc reaches its limit, ending the self-invalidating animation loop.
     */
    boolean drawCompleted = false;
    private RectF selectedRect = new RectF(0, 0, 0,0);
    private Paint selectedPaint = new Paint();
    public SampleView(Context context,  AttributeSet attrs) {
        super(context, attrs);

        // highlight of the selected quadrant
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(0x88F26522);
        selectedPaint.setStyle(Paint.Style.FILL);
        // setAlpha replaces the 0x88 alpha of the colour above with 60.
        selectedPaint.setAlpha(60);
        
        mSweep = new float[4];
        mPaints = new Paint[4];
        mUseCenters = new boolean[4];
        mOvals = new RectF[4];
        
        mPaints[0] = new Paint();
        mPaints[0].setAntiAlias(true);
        mPaints[0].setStyle(Paint.Style.FILL);
        mPaints[0].setColor(0x88EDF002);
        mUseCenters[0] = true;
        
        // The copy constructor carries over anti-aliasing and fill style.
        mPaints[1] = new Paint(mPaints[0]);
        mPaints[1].setColor(0x880000FF);
        mUseCenters[1] = true;
 
        mPaints[2] = new Paint(mPaints[0]);
        mPaints[2].setStyle(Paint.Style.FILL);
        mPaints[2].setStrokeWidth(4);
        mPaints[2].setColor(0x8800FF00);
        mUseCenters[2] = true;
        
        mPaints[3] = new Paint(mPaints[2]);
        mPaints[3].setColor(0x88FF0000);
        mUseCenters[3] = true;
        mOvals[0] = new RectF(0, 0, 0,0);
        mOvals[1] = new RectF(0, 0, 0,0);
        
        mOvals[3] = new RectF(0, 0, 0,0);
        mOvals[2] = new RectF(0, 0, 0,0);

        mFramePaint = new Paint();
        mFramePaint.setAntiAlias(true);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(0);
        mFramePaint.setColor(0xFFFF0F00);

        setFocusable(true);
        setOnTouchListener(this);
    }
    
  

    private void drawArcs(Canvas canvas, RectF oval, boolean useCenter,
            Paint paint) {
        // The outline is drawn first so the arc is painted over it.
        canvas.drawRect(oval, mFramePaint);
        canvas.drawArc(oval, mStart, mySweep, useCenter, paint);
    }
    
    private void selectCase(Canvas canvas) {
        canvas.drawRect(selectedRect, selectedPaint);
    	
    }
    
    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
    	 

          // The highlight always uses the width-based quadrant formulas of the portrait layout
          // below.
          if (selectedPositoin == 0) {

          	// Example at 400x800: 9*400/20 = 180, giving (20, 220, 200, 400), a 180-pixel square
          	// above and left of centre.
          	selectedRect = new RectF(screenWidth/20, screenHeight/2 - 9*screenWidth/20, screenWidth/2, screenHeight/2);
          }
          
          if (selectedPositoin == 1) {
         	selectedRect = new RectF(screenWidth/2, screenHeight/2 - 9*screenWidth/20, 38*screenWidth/40, screenHeight/2);
          }
          
          
          if (selectedPositoin == 3) {
          	selectedRect = new RectF(screenWidth/20, screenHeight/2 , screenWidth/2, screenHeight/2+ 9*screenWidth/20);
                 }
     
          if (selectedPositoin == 2) {
          	 selectedRect = new RectF(screenWidth/2, screenHeight/2, 38*screenWidth/40, screenHeight/2+ 9*screenWidth/20);
              }
    
         // The square side is 9/20 of the shorter dimension, so the 2x2 grid fits; landscape
         // switches to height-based formulas and centres the grid horizontally.
         if (screenHeight >= screenWidth) {
    	 mOvals[0]= new RectF(screenWidth/20, screenHeight/2 - 9*screenWidth/20, screenWidth/2, screenHeight/2);
         mOvals[1]= new RectF(screenWidth/2, screenHeight/2 - 9*screenWidth/20, 38*screenWidth/40, screenHeight/2);
        
         mOvals[3]= new RectF(screenWidth/20, screenHeight/2 , screenWidth/2, screenHeight/2+ 9*screenWidth/20);
         mOvals[2]= new RectF(screenWidth/2, screenHeight/2, 38*screenWidth/40, screenHeight/2+ 9*screenWidth/20);

         } else {
        	mOvals[0]= new RectF(screenWidth/2- 9*screenHeight/20, screenHeight/20, screenWidth/2, screenHeight/2);
            mOvals[1]= new RectF(screenWidth/2, screenHeight/20, screenWidth/2+ 9*screenHeight/20, screenHeight/2);
            
            mOvals[3]= new RectF(screenWidth/2- 9*screenHeight/20, screenHeight/2 , screenWidth/2, 19*screenHeight/20);
            mOvals[2]= new RectF(screenWidth/2, screenHeight/2, screenWidth/2+ 9*screenHeight/20, 19*screenHeight/20);

         }
        
    		
        canvas.drawColor(Color.LTGRAY);
       
        for (int i = 0; i < 4; i++) {
        	mySweep=mSweep[i];
            drawArcs(canvas, mOvals[i], mUseCenters[i], mPaints[i]);
        }

        for (int i = 0; i < 4; i++) {
            mSweep[i] += SWEEP_INC;
        }

        // each arc grows up to (i + 1) quarter turns
        for (int i = 0; i < 4; i++) {
            // Caps arc i at (i+1)*90, i.e. 90, 180, 270 and 360 degrees. At 2 degrees per frame
            // the last arc exceeds 360 on the 181st draw (362), is clamped and sets drawCompleted.
            if (mSweep[i] > (i + 1) * 90) {
                mSweep[i] = (i + 1) * 90;
                if (i == 3) {
                    drawCompleted=true;
                }
            }
        }
        
        // invalidate schedules the next onDraw; after completion only touches or outside
        // invalidations redraw.
        if (!drawCompleted) { 
            invalidate(); }
        // The highlight is drawn last so it lies on top of the arcs.
        selectCase(canvas);
        }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These are the right and bottom edges in the parent, so they equal width and height only
        // when the view sits at the parent's origin.
        screenWidth=right; 
        screenHeight= bottom;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		// Taps are mapped only in portrait; in landscape nothing changes and no redraw is
		// requested.
		if (screenHeight >= screenWidth)
			{
			// The bounds are inclusive, so a tap on a centre line matches several tests, and the
			// last match in the order 0, 1, 3, 2 wins.
			if (x >= screenWidth/20 && x <= screenWidth/2 && y >=screenHeight/2 - 9*screenWidth/20 && y <= screenHeight/2)
			 selectedPositoin = 0;
			
			if (x >= screenWidth/2 && x <= 38*screenWidth/40 && y >=screenHeight/2 - 9*screenWidth/20 && y <= screenHeight/2)
			 selectedPositoin = 1;
			
			if (x >= screenWidth/20 && x <= screenWidth/2 && y >=screenHeight/2 && y <= screenHeight/2 + 9*screenWidth/20)
			 selectedPositoin = 3;
			
			if (x >= screenWidth/2 && x <= 38*screenWidth/40 && y >=screenHeight/2 && y <= screenHeight/2 + 9*screenWidth/20)
			 selectedPositoin = 2;
			
			invalidate(); }
		// Returning true consumes every event, including moves and releases.
		return true;
	}
	
	public static int GetSelectedPosition()
	{
		return selectedPositoin;
	}
	
	public static void SetSelectedPosition(int selected)
	{
		// No redraw is requested; the new index shows on the next onDraw.
		selectedPositoin = selected;
	}
	
	
	

}
