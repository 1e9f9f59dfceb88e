/*
 * Keeps the state that setColors, the touch handler and the listener share: the colour array, the
 * index of the chosen block and an alpha from 0 to 255. onMeasure sizes the view to one bar of
 * barHeight, or two with the alpha bar. onDraw paints the blocks and, when shown, a gradient of
 * the chosen colour. Each touch updates one of the two positions, redraws, and reports both
 * positions together with the ARGB colour that getColor combines from them.
 */
package com.pelvilio.tattooeditor.fancytattoo.av1;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of the colours of an array resource, one block each, with an optional alpha bar below it.
 * A touch on the colour bar picks the colour under the finger; a touch on the alpha bar sets its
 * alpha, from transparent on the left to opaque on the right.
 */
public class ColorSeekBar extends View {
	public interface OnColorChangeListener {
		void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
	}

	private final Paint paint = new Paint();
	/**
	 * Height of each bar in pixels, 30 dp; at density 2 that is 60 px, so the view asks for 60 px,
	 * or 120 px with the alpha bar.
	 */
	private final int barHeight;
	/**
	 * One black block by default, so drawing and touching work before setColors is called.
	 */
	private int[] colors = {Color.BLACK};
	private boolean showAlphaBar;
	private int colorBarPosition;
	/**
	 * Starts at 255, so colours reported before the alpha bar is touched are opaque.
	 */
	private int alphaBarPosition = 255;
	private OnColorChangeListener listener;

	public ColorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		barHeight = (int) (30 * getResources().getDisplayMetrics().density);
	}

	public void setColors(int arrayRes) {
		TypedArray array = getResources().obtainTypedArray(arrayRes);
		colors = new int[array.length()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = array.getColor(i, Color.BLACK);
		}
		array.recycle();
		invalidate();
	}

	public void setShowAlphaBar(boolean showAlphaBar) {
		this.showAlphaBar = showAlphaBar;
		requestLayout();
		invalidate();
	}

	public void setOnColorChangeListener(OnColorChangeListener listener) {
		this.listener = listener;
	}

	private int getColor() {
		// The alpha position replaces the block colour's own alpha: alpha 0 with block 0xFFFF9800
		// gives 0x00FF9800.
		return (alphaBarPosition << 24) | (colors[colorBarPosition] & 0xFFFFFF);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(showAlphaBar ? 2 * barHeight : barHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Blocks share the width evenly: 800 px and 8 colours give 100 px per block.
		float block = (float) getWidth() / colors.length;
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(i * block, 0, (i + 1) * block, barHeight, paint);
		}
		if (showAlphaBar) {
			int color = colors[colorBarPosition];
			// Runs from the chosen colour with alpha 0 on the left to the same colour opaque on
			// the right, the same direction in which touches map x to alpha.
			paint.setShader(new LinearGradient(0, 0, getWidth(), 0, color & 0xFFFFFF,
					color | 0xFF000000, Shader.TileMode.CLAMP));
			canvas.drawRect(0, barHeight, getWidth(), 2 * barHeight, paint);
			// Cleared so the next frame's blocks are filled with their plain colours.
			paint.setShader(null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clamped to 0 through width − 1, so the index and alpha below stay in range even when the
		// finger slides off the view.
		float x = Math.max(0, Math.min(event.getX(), getWidth() - 1));
		if (showAlphaBar && event.getY() >= barHeight) {
			// Width 801: x 0 gives 0, x 800 gives 255 and x 400 gives 128.
			alphaBarPosition = Math.round(255 * x / (getWidth() - 1));
		} else {
			// Width 800 with 8 colours: x 250 gives block 2, and the clamped maximum 799 gives 7,
			// never 8.
			colorBarPosition = (int) (x * colors.length / getWidth());
		}
		invalidate();
		if (listener != null) {
			listener.onColorChangeListener(colorBarPosition, alphaBarPosition, getColor());
		}
		return true;
	}
}
