/*
 * Whenever the set of fingers changes, the view saves its current image matrix together with the
 * fingers' centre and mean spread from fingers(). Each move then rebuilds the matrix from that
 * saved copy, so every move is measured from the last finger change rather than from the previous
 * move. Moves that come before the first down are ignored while start is still null.
 */
package com.pelvilio.tattooeditor.fancytattoo.av1;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A tattoo laid over the picture. Its image matrix follows the fingers: one finger drags the
 * picture, two fingers also scale it by the change of their spread.
 */
public class TattooImageView extends ImageView {
	private final Matrix startMatrix = new Matrix();
	private float[] start;

	public TattooImageView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && start != null) {
			float[] now = fingers(event, -1);
			Matrix matrix = new Matrix(startMatrix);
			matrix.postTranslate(now[0] - start[0], now[1] - start[1]);
			// With one finger the spread is 0, so only the drag applies and no division by zero
			// happens.
			if (start[2] > 0 && now[2] > 0) {
				// Scales about the new centre: fingers 10 apart that widen to 20 double the
				// picture about that point.
				matrix.postScale(now[2] / start[2], now[2] / start[2], now[0], now[1]);
			}
			setImageMatrix(matrix);
		} else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
				|| action == MotionEvent.ACTION_POINTER_UP) {
			// Each change of fingers starts the gesture again from the matrix as it stands.
			startMatrix.set(getImageMatrix());
			// The finger lifting in ACTION_POINTER_UP is still in the event, so it is skipped; on
			// every other change all fingers count.
			start = fingers(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
		}
		return true;
	}

	/** Centre and mean distance from it of the fingers down, leaving out the one at index skip. */
	private static float[] fingers(MotionEvent event, int skip) {
		float x = 0, y = 0, spread = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				x += event.getX(i);
				y += event.getY(i);
				count++;
			}
		}
		x /= count;
		y /= count;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				spread += Math.hypot(event.getX(i) - x, event.getY(i) - y);
			}
		}
		// Two fingers at (30,50) and (50,50) give centre (40,50) and spread 10.
		return new float[] {x, y, spread / count};
	}
}
