/*
 * Draws a fixed frame, computed from the view's own size, on every onDraw; drawViewfinder only
 * invalidates to trigger a redraw.
 */
package com.calvilix.express.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: the area outside the scan frame is darkened, and a red line
 * marks where to hold the barcode.
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The frame spans the middle three quarters of the width and half of the height. On an
		// 800x1200 view that gives left 100, right 700, top 300 and bottom 900.
		int left = width / 8;
		int right = width - left;
		int top = height / 4;
		int bottom = height - top;

		paint.setColor(MASK_COLOR);
		// Four mask rectangles cover the top band, the two sides and the bottom band without
		// overlapping.
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setColor(Color.WHITE);
		// A 2-pixel white border is drawn just inside the frame edges.
		canvas.drawRect(left, top, right, top + 2, paint);
		canvas.drawRect(left, bottom - 2, right, bottom, paint);
		canvas.drawRect(left, top, left + 2, bottom, paint);
		canvas.drawRect(right - 2, top, right, bottom, paint);

		paint.setColor(Color.RED);
		int middle = (top + bottom) / 2;
		canvas.drawRect(left + 4, middle - 1, right - 4, middle + 1, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
