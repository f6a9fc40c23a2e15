/*
 * Text view that paints its text twice, first as an outline in a set colour and width, then filled
 * in its normal colours on top.
 */
package com.elterio.player.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elterio.player.R;

public class StrokeTextView extends TextView {

	private int strokeColor = Color.BLACK;
	private float strokeWidth = 1.5f;

	public StrokeTextView(Context context) {
		super(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public StrokeTextView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	/**
	 * Reads outlineTextWidth and outlineTextColor, falling back to 1.5 and black; the one-argument
	 * constructor skips this and keeps the same defaults.
	 */
	private void readAttributes(Context context,
			AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(
				attrs, R.styleable.StrokeTextView);
		this.strokeWidth = typedArray.getFloat(R.styleable.StrokeTextView_outlineTextWidth, 1.5f);
		this.strokeColor = typedArray
				.getColor(R.styleable.StrokeTextView_outlineTextColor,
						Color.BLACK);
		typedArray.recycle();
	}

	protected void onDraw(Canvas canvas) {
		// The normal colours are saved first because setTextColor replaces them for the outline
		// pass, and they must be restored for the fill pass.
		ColorStateList textColors = getTextColors();
		getPaint().setStyle(Paint.Style.STROKE);
		getPaint().setStrokeWidth(this.strokeWidth);
		setTextColor(this.strokeColor);
		super.onDraw(canvas);
		getPaint().setStyle(Paint.Style.FILL);
		setTextColor(textColors);
		super.onDraw(canvas);
	}
}
