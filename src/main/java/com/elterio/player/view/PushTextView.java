/*
 * Cycles a list of strings through a TextSwitcher. Every 5 seconds the next string slides up into
 * view while the previous one slides out the top, wrapping back to the first. setTextList restarts
 * the cycle, and detaching from the window cancels it.
 */
package com.elterio.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * <p>文字从底部滑入、从顶部滑出的轮播控件</p>
 */
public class PushTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private int currentIndex;
	private int textCount;
	private ArrayList<String> texts;
	/**
	 * Shows the current string, then advances with wrap-around and reposts itself; with three
	 * strings the order is 0, 1, 2, 0. A single string is shown once and never reposted.
	 */
	private Runnable switchRunnable = new Runnable() {
		@Override
		public void run() {
			setText(texts.get(currentIndex));
			if (textCount > 1) {
				currentIndex = currentIndex == textCount - 1 ? 0
						: currentIndex + 1;
				postDelayed(this, 5000);
			}
		}
	};
	/**
	 * Reused for every TextView the factory makes, so styling from the layout applies to the
	 * switched text.
	 */
	private AttributeSet attributeSet;

	public PushTextView(Context context) {
		super(context);
		initView();
	}

	public PushTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attributeSet = attrs;
		initView();
	}

	private void initView() {
		currentIndex = 0;
		texts = new ArrayList<String>();
		this.setFactory(this);
		this.setInAnimation(createInAnimation());
		this.setOutAnimation(createOutAnimation());
	}

	private Animation createInAnimation() {
		// Y moves from one full own height below to its resting place over 1.5 s at a constant
		// rate.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
				-0.0f);
		translateAnimation.setDuration(1500);
		translateAnimation.setInterpolator(new LinearInterpolator());
		return translateAnimation;
	}

	private Animation createOutAnimation() {
		Animation outAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		outAnimation.setDuration(1500);
		outAnimation.setInterpolator(new LinearInterpolator());
		return outAnimation;
	}

	public View makeView() {
		TextView tv = new FocusedTextView(this.getContext(), attributeSet);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		tv.setLayoutParams(fl);
		return tv;
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			removeCallbacks(switchRunnable);
			super.onDetachedFromWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置轮播文字
	 */
	public void setTextList(ArrayList<String> list) {
		// Cancels any pending switch so two cycles never overlap, copies the list so later changes
		// by the caller are not seen, and clears the shown text; the first string appears after
		// 500 ms.
		removeCallbacks(switchRunnable);
		currentIndex = 0;
		textCount = list.size();
		texts = new ArrayList<String>(list);
		setText(null);
		postDelayed(switchRunnable, 500);
	}

	private class FocusedTextView extends TextView {
		public FocusedTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Always reports focus, so focus-dependent TextView behaviour such as marquee scrolling
		 * acts as if focused.
		 */
		public boolean isFocused() {
			return true;
		}
	}
}
