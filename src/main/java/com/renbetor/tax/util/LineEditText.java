/*
 * Draws a gray line two pixels wide across the field, after the normal EditText drawing.
 */
package com.renbetor.tax.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带下划线的输入框：在文字下方画一条横线。
 */
public class LineEditText extends EditText {

	private Paint paint;

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.GRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 输入框内容可能滚动，线要跟着可见区域画
		float y = getScrollY() + getHeight() - getPaddingBottom() / 2f - 1;
		canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, paint);
	}
}
