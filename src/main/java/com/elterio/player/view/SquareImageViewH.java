/*
 * Image view whose height is measured with the same spec as its width.
 */
package com.elterio.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewH extends ImageView {

	public SquareImageViewH(Context context) {
		super(context);
	}

	public SquareImageViewH(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageViewH(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SquareImageViewH(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec for both dimensions makes the view square whenever the width is
		// fixed, as with a set size or a match to a sized parent; the height spec given is
		// ignored.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
