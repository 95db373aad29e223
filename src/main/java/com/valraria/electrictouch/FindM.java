/*
 * Custom layout that draws lightning while a finger is down. Each touch event updates the target
 * point, starts or stops a looping tune, and sets or clears a flag that onDraw reads. While the
 * flag is set, every frame draws two jagged bolts from each of the four corners to the touch
 * point, plus a small jagged arc below it. The frame then vibrates and posts a redraw 50 ms later,
 * so frames repeat until an up or cancel event clears the flag. buildBolt supplies the jagged
 * paths and cornerPoint supplies the corners from the current view size.
 */
package com.valraria.electrictouch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Random;

public class FindM extends RelativeLayout implements View.OnTouchListener {
	private Handler handler;
	private MusicPlayer player;
	private Vibrator vibrator;
    private Paint strokePaint;
    private Paint glowPaint;

    private Point bottomRight;
    private Point topRight;
    private Point bottomLeft;
    private Point topLeft;
    /**
     * Set on down or move and cleared on up or cancel; onDraw draws and reschedules itself only
     * while it is true.
     */
    private boolean touching = false;
    private float touchX, touchY;
    
    Random random = new Random();
    
	public FindM(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FindM(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FindM(Context context) {
		super(context);
		init();
	}

	// Builds a jagged line from (x1, y1) to (x2, y2) as segment endpoint pairs for Canvas.drawLines.
	private float[] buildBolt(float x1, float y1, float x2, float y2, boolean ball) {
        double distance = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
		Resources r = getResources();
		float ballSegmentMin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
		float ballSegmentRange = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
		float boltSegmentMin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
		float boltSegmentRange = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
		float deviationRange = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
		// Segment length is random on each call: 5 to 25 dp for the arc (ball) and 20 to 100 dp
		// for a bolt. deviate is 10 px plus up to 50 dp and bounds how far each interior joint is
		// pushed sideways.
		float segmentLength = (float)(ball ? ballSegmentMin+(Math.random()*ballSegmentRange) : boltSegmentMin+(Math.random()*boltSegmentRange));
		float deviate = (float)(10+(Math.random()*deviationRange));
		// If the distance is no longer than one segment, segmentCount is 0 and a straight line is drawn.
		int segmentCount = distance - segmentLength > 0 ? (int)Math.round(Math.floor(distance/segmentLength)) : 0;
		// The first and last pairs are the two ends, and each segment adds one joint written
		// twice, ending one line and starting the next, so drawLines gets segmentCount + 1 lines.
		// Example: distance 100 and segmentLength 30 give floor(100/30) = 3 segments, a 16-float
		// array and 4 lines.
		float[] points = new float[4 + (segmentCount * 4)];
		int p = 0;
		points[p++] = x1;
		points[p++] = y1;
		// atan only yields angles between -90 and 90 degrees, so the loop below subtracts the
		// steps when the end lies left of the start. When x1 equals x2 and the y values differ,
		// the float division gives an infinite slope and an angle of plus or minus 90 degrees.
		double angle = Math.atan((y2 - y1) / (x2 - x1));
		ArrayList<PointF> pointList = new ArrayList<PointF>();
		// Samples evenly spaced points along the straight line; i is an int, so each compound step
		// truncates the sum to a whole number.
		for (int i = 0; i <= distance; i += segmentLength)
			if (x1 > x2)
				pointList.add(new PointF((float)(x1 - (i * Math.cos(angle))),
						                 (float)(y1 - (i * Math.sin(angle)))));
			else
				pointList.add(new PointF((float)(x1 + (i * Math.cos(angle))),
			 			                 (float)(y1 + (i * Math.sin(angle)))));
		for (int j = 0; j < segmentCount; j++) {
			PointF pt = pointList.get(j);
			float offsetX, offsetY;
			// The sample at index 0 is the start point itself, so the first emitted line has zero
			// length.
			if (j == 0) {
				offsetX = pt.x;
				offsetY = pt.y;
			} else {
				// When the bolt runs upward or level, the random term is subtracted, so joints
				// land between deviate and three times deviate above the straight line rather than
				// on both sides.
				offsetY = y2 > y1 ? pt.y - deviate + (float)(Math.random() * (deviate * 2)) : pt.y - deviate - (float)(Math.random() * (deviate * 2));
				// A joint that would leave the view falls back to the straight-line coordinate on
				// that axis only.
				if (offsetY > getHeight() || offsetY < 0)
					offsetY = pt.y;
				offsetX = pt.x - deviate + (float)(Math.random() * (deviate * 2));
				if (offsetX > getWidth() || offsetX < 0)
					offsetX = pt.x;
			}
			points[p++] = offsetX;
			points[p++] = offsetY;
			points[p++] = offsetX;
			points[p++] = offsetY;
		}
		points[p++] = x2;
		points[p++] = y2;
		return points;
	}
	
	/**
	 * Maps 0 to bottom-left, 1 to top-left, 2 to top-right and 3 to bottom-right of the current
	 * size; any other value yields (0, 0).
	 */
	private Point cornerPoint(int value) {
		Point pt = new Point();
		if (value == 0) {
			pt.x = 0;
			pt.y = getHeight();
		} else if (value == 1) {
			pt.x = 0;
			pt.y = 0;
		} else if (value == 2) {
			pt.x = getWidth();
			pt.y = 0;
		} else if (value == 3) {
			pt.x = getWidth();
			pt.y = getHeight();
		}
		return pt;
	}
	
	private void init() {
		handler = new Handler();
		player = new MusicPlayer();
		vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		// A ViewGroup skips onDraw by default; clearing this flag lets the bolts paint.
		setWillNotDraw(false);
		setOnTouchListener(this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Channels range from 0 to 253. The bolt glow uses them as R, G, B and the arc reuses them
		// as B, G, R, so the two colours differ within a frame and change every frame.
		int cR = random.nextInt(254);
		int cG = random.nextInt(254);
		int cB = random.nextInt(254);
		if (touching) {
			if (strokePaint == null)
				strokePaint = new Paint();
			strokePaint.setColor(Color.WHITE);
			strokePaint.setAntiAlias(true);
			strokePaint.setDither(true);
			// Reset each frame because the arc loop below widens this same paint to 2 dp.
			strokePaint.setStrokeWidth(1);
			strokePaint.setStyle(Paint.Style.STROKE);
			glowPaint = new Paint();
			glowPaint.setStrokeWidth(15);
			glowPaint.setColor(Color.argb(254, cR, cG, cB));
			glowPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
			// Corners are recomputed every frame so they follow size changes.
			bottomLeft = cornerPoint(0);
			topLeft = cornerPoint(1);
			topRight = cornerPoint(2);
			bottomRight = cornerPoint(3);
			for (int i=0; i<2; i++) {
				float[] points = buildBolt(bottomLeft.x, bottomLeft.y, touchX, touchY, false);
				canvas.drawLines(points, glowPaint);
				canvas.drawLines(points, strokePaint);
			}
			for (int i=0; i<2; i++) {
				float[] points = buildBolt(topLeft.x, topLeft.y, touchX, touchY, false);
				canvas.drawLines(points, glowPaint);
				canvas.drawLines(points, strokePaint);
			}
			for (int i=0; i<2; i++) {
				float[] points = buildBolt(topRight.x, topRight.y, touchX, touchY, false);
				canvas.drawLines(points, glowPaint);
				canvas.drawLines(points, strokePaint);
			}
			for (int i=0; i<2; i++) {
				float[] points = buildBolt(bottomRight.x, bottomRight.y, touchX, touchY, false);
				canvas.drawLines(points, glowPaint);
				canvas.drawLines(points, strokePaint);
			}
			float radius, stroke;
			Resources r = getResources();
			radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
			stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics());
			for (int i=0; i<2; i++) {
				glowPaint.setColor(Color.argb(254, cB, cG, cR));
				glowPaint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.INNER));
				strokePaint.setStrokeWidth(stroke);
				// The arc spans two radii (100 dp) horizontally, centred on the touch x and half a
				// radius (25 dp) below the touch point, and uses the short ball segments.
				float[] points = buildBolt(touchX - radius, touchY + radius / 2, touchX + radius, touchY + radius / 2, true);
				canvas.drawLines(points, glowPaint);
				canvas.drawLines(points, strokePaint);
			}
			// Each frame requests 190 ms of vibration while the next frame follows about 50 ms
			// later, keeping the buzz continuous for the whole touch.
			vibrator.vibrate(190);
			// This self-posted redraw is the animation loop; it stops once touching is false,
			// because a frame drawn then posts nothing.
			handler.postDelayed(new Runnable() {
				public void run() {
					invalidate();
					requestLayout();
				}
			}, 50);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for every event keeps this view receiving the rest of the gesture.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			touching = false;
			player.stop();
			invalidate();
			requestLayout();
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
			touching = true;
			player.play(getContext());
			invalidate();
			requestLayout();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			touchX = event.getX();
			touchY = event.getY();
			if (!touching) {
				player.play(getContext());
				touching = true;
				invalidate();
				requestLayout();
			}
		}
		return true;
	}

	// A gesture cut off when the screen goes gets no up event, so the tune stops here.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		player.stop();
	}
}
