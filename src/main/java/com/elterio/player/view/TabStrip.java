/*
 * Lays out the tab views in a row and paints a 2 dp bar along its bottom under the selected tab.
 * SlidingTabLayout feeds it the page and scroll fraction through setIndicatorPosition, and onDraw
 * slides the bar's edges and colour between the current and next tab. Colours come from a custom
 * colorizer when one is set, or else from the default one.
 */
package com.elterio.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class TabStrip extends LinearLayout {

	private int selectedPosition;
	private float selectionOffset;
	private final Paint selectedIndicatorPaint;
	private final int bottomBorderThickness;
	private final DefaultColorizer defaultColorizer;
	private SlidingTabLayout.TabColorizer colorizer;

	TabStrip(Context context) {
		this(context, null);
	}

	TabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout skips onDraw by default; this turns it on so the bar gets painted.
		setWillNotDraw(false);

		final float density = getResources().getDisplayMetrics().density;

		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
		final int themeForegroundColor = outValue.data;

		defaultColorizer = new DefaultColorizer();
		defaultColorizer.setIndicatorColors(Color.WHITE);
		// Alpha 32 out of 255, about 12.5% opacity of the theme foreground colour.
		defaultColorizer.setDividerColors(withAlpha(themeForegroundColor, (byte) 32));

		bottomBorderThickness = (int) (2 * density);
		selectedIndicatorPaint = new Paint();
	}

	private static int withAlpha(int color, byte alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * ratio weights color1 and the rest goes to color2; white and black at 0.25 give each channel
	 * 63.75, truncated to 63. The result is always opaque.
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		float resultRatio = 1 - ratio;
		float resultRed = Color.red(color1) * ratio + Color.red(color2) * resultRatio;
		float resultGreen = Color.green(color1) * ratio + Color.green(color2) * resultRatio;
		float resultBlue = Color.blue(color1) * ratio + Color.blue(color2) * resultRatio;
		return Color.rgb((int) resultRed, (int) resultGreen, (int) resultBlue);
	}

	void setIndicatorPosition(int position, float positionOffset) {
		selectedPosition = position;
		selectionOffset = positionOffset;

		invalidate();
	}

	void setCustomColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
		colorizer = customTabColorizer;
		invalidate();
	}

	void setIndicatorColors(int... colors) {
		colorizer = null;
		defaultColorizer.setIndicatorColors(colors);
		invalidate();
	}

	void setDividerColors(int... colors) {
		colorizer = null;
		defaultColorizer.setDividerColors(colors);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int height = getHeight();
		final int childCount = getChildCount();
		final SlidingTabLayout.TabColorizer tabColorizer = colorizer != null ? colorizer : defaultColorizer;

		if (childCount > 0) {
			View selectedTitle = getChildAt(selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(selectedPosition);

			// Between pages the bar's edges interpolate toward the next tab: at offset 0.5, going
			// from a tab spanning 0 to 200 to one spanning 200 to 400, the bar spans 100 to 300.
			// The colour blends the same way, weighting the next colour by the offset.
			if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
				int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
				if (color != nextColor) {
					color = blendColors(nextColor, color, selectionOffset);
				}

				View nextTitle = getChildAt(selectedPosition + 1);
				left = (int) (selectionOffset * nextTitle.getLeft() +
						(1.0f - selectionOffset) * left);
				right = (int) (selectionOffset * nextTitle.getRight() +
						(1.0f - selectionOffset) * right);
			}

			selectedIndicatorPaint.setColor(color);
			canvas.drawRect(left, height - bottomBorderThickness, right, height,
					selectedIndicatorPaint);
		}
	}

	private static class DefaultColorizer implements SlidingTabLayout.TabColorizer {
		private int[] indicatorColors;
		private int[] dividerColors;

		public final int getIndicatorColor(int position) {
			// Colours repeat by position; with two colours, position 3 uses the second.
			return indicatorColors[position % indicatorColors.length];
		}

		void setIndicatorColors(int... colors) {
			indicatorColors = colors;
		}

		void setDividerColors(int... colors) {
			dividerColors = colors;
		}
	}
}
