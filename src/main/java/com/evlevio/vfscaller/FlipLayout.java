package com.evlevio.vfscaller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * This class is used to rotate the layout and all its children by 90 degrees.
 */
public class FlipLayout extends FrameLayout {

	private Matrix flipMatrix = new Matrix();
	private Matrix inverseMatrix = new Matrix();
	private float[] touchPoints = new float[2];

	public FlipLayout(final Context context) {
		super(context);
		initMatrices(context);
	}

	public FlipLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initMatrices(context);
	}

	public FlipLayout(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initMatrices(context);
	}

	private void initMatrices(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int hei = dm.heightPixels;

		// Flip our coordinate system to screen coordinate system
		flipMatrix.postRotate(-90);
		// Maps child (x, y) to screen (y, hei - x); with hei 800, child (100, 0) draws at (0,
		// 700). The display height is read once, at construction.
		flipMatrix.postTranslate(0, hei);

		// Create the invert matrix to perform the reverse transformation
		flipMatrix.invert(inverseMatrix);
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		// Save the matrix
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// This replaces the canvas matrix rather than concatenating it; restore() below puts it
		// back for the parent's later drawing.
		canvas.setMatrix(flipMatrix);
		// Draw the content
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		// Fake the touch event by translating the coordinates to native
		// coordinates
		touchPoints[0] = event.getX();
		touchPoints[1] = event.getY();
		inverseMatrix.mapPoints(touchPoints);
		// This is the inverse of the draw mapping, so screen (0, 700) becomes child (100, 0). The
		// int cast drops the fractional part.
		event.setLocation((int) touchPoints[0], (int) touchPoints[1]);

		// Proceed with the event dispatching
		return super.dispatchTouchEvent(event);
	}
}
