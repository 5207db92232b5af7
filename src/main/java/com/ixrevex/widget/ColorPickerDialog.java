/*
 * A swatch picker drawn on a plain View. It sizes itself to whole 48dp cells and paints each color
 * with a thin gray outline, or a thicker orange one for the selection. A finger lift inside the
 * grid selects the touched cell, redraws and reports that color to the listener, and getColor
 * reads the current selection at any time.
 */
package com.ixrevex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色板(作为 View 放进对话框)：4x4 个色块，点中哪个就选哪个，选中的色块带框。
 * 初始颜色不在色块中时放在第一格。
 */
public class ColorPickerDialog extends View {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int COLUMNS = 4;
	/**
	 * Per-instance array, so overwriting the first entry changes only this picker; the row count
	 * is colors.length / COLUMNS, so the length must stay a multiple of 4.
	 */
	private int[] colors = {Color.rgb(58, 53, 41), Color.BLACK, 0xFF333333, 0xFF666666,
			0xFF999999, Color.WHITE, 0xFF3B5998, 0xFF1E88E5,
			0xFF00897B, 0xFF43A047, 0xFF827717, 0xFF8D6E63,
			0xFFE65100, 0xFFD32F2F, 0xFF8E24AA, 0xFF949494};
	private int selected;
	private int cellSize;
	private OnColorChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		// At density 2.0 a cell is 96px, so the view measures 384x384.
		cellSize = (int) (48 * context.getResources().getDisplayMetrics().density);
		selected = 0;
		// The match is on the full ARGB value, alpha included, and the first match returns early,
		// so the fallback below runs only when nothing matched.
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == initialColor) {
				selected = i;
				return;
			}
		}
		colors[0] = initialColor;
	}

	public int getColor() {
		return colors[selected];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(cellSize * COLUMNS, cellSize * (colors.length / COLUMNS));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each swatch is inset by an eighth of a cell, and the selected frame's stroke is half
		// that inset: 96px cells give a 12px inset and a 6px frame.
		int pad = cellSize / 8;
		for (int i = 0; i < colors.length; i++) {
			int left = (i % COLUMNS) * cellSize;
			int top = (i / COLUMNS) * cellSize;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colors[i]);
			canvas.drawRect(left + pad, top + pad, left + cellSize - pad, top + cellSize - pad, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(i == selected ? pad / 2f : 1);
			paint.setColor(i == selected ? 0xFFFF6600 : Color.GRAY);
			canvas.drawRect(left + pad, top + pad, left + cellSize - pad, top + cellSize - pad, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Cell from the touch point: (200, 100) with 96px cells is column 2, row 1, index 6.
			int column = (int) (event.getX() / cellSize);
			int row = (int) (event.getY() / cellSize);
			int index = row * COLUMNS + column;
			if (column >= 0 && column < COLUMNS && index >= 0 && index < colors.length) {
				selected = index;
				invalidate();
				if (listener != null) {
					listener.colorChanged(getColor());
				}
			}
		}
		// Every event is consumed, including the down, so the later ACTION_UP reaches this view.
		return true;
	}
}
