/*
 * Shows a horizontally scrolling row of tab titles tied to a ViewPager, with TabStrip holding the
 * tab views and drawing the selection bar. setViewPager clears the strip, puts its own page
 * listener on the pager and builds one tab per adapter page. Pager events then move the bar and
 * scroll this view so the current tab stays in sight, and are passed on to the listener given to
 * setOnPageChangeListener. Tapping a tab changes the page, and the selected title turns white
 * while the rest are dimmed.
 */
package com.elterio.player.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.elterio.player.R;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment} call
 * {@link #setViewPager(android.support.v4.view.ViewPager)} providing it the ViewPager this layout is being used for.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private int tabTitleResId;
	private int tabLayoutResId;
	/**
	 * 48 dp in pixels; the current tab is scrolled to this distance from the left edge so part of
	 * the tab before it stays visible.
	 */
	private int tabScrollOffset;
	private final TabStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * Receives every pager event after this view handles it, since the pager's own listener slot
	 * is taken by InternalPageListener.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);

		tabScrollOffset = (int) (48 * getResources().getDisplayMetrics().density);
		tabStrip = new TabStrip(context);
		addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void populateTabs() {
		final PagerAdapter adapter = viewPager.getAdapter();
		final TabClickListener tabClickListener = new TabClickListener();

		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTextView = null;

			if (tabLayoutResId != 0) {
				// 如果设置了布局进来，但我们找不到对应的文本控件，所以我们会崩溃。
				tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
				tabTextView = tabView.findViewById(tabTitleResId);
			}
			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}
			// Title, dimmed colour (white at alpha 0xa3) and click handling are set only when the
			// tab view itself is a TextView, as with the default tab.
			if (tabTextView == null && TextView.class.isInstance(tabView)) {
				tabTextView = (TextView) tabView;
				tabTextView.setText(adapter.getPageTitle(i));
				tabTextView.setTextColor(0xa3ffffff);
				tabTextView.setTypeface(null, Typeface.NORMAL);
				tabTextView.setAllCaps(true);
				tabView.setOnClickListener(tabClickListener);
			}
			tabStrip.addView(tabView);
		}
		((TextView) tabStrip.getChildAt(0)).setTextColor(Color.WHITE);
	}

	/**
	 * Scrolls to the tab's left edge plus positionOffset pixels, minus tabScrollOffset unless this
	 * is the first tab at rest. With density 2 the offset is 96 px, so a tab at left 300 with no
	 * offset scrolls to 204.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;

			if (tabIndex > 0 || positionOffset > 0) {
				targetScrollX -= tabScrollOffset;
			}
			scrollTo(targetScrollX, 0);
		}
	}

	/**
	 * Bold 14 sp centred text with 14 dp padding and the theme's selectable item background for
	 * touch feedback.
	 */
	protected TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTypeface(Typeface.DEFAULT_BOLD);

		// These version checks guard selectableItemBackground and setAllCaps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			TypedValue outValue = new TypedValue();
			getContext().getTheme()
					.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
			textView.setBackgroundResource(outValue.resourceId);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			textView.setAllCaps(true);
		}

		int padding = (int) (14 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		return textView;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (viewPager != null) {
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	public void setActivePage(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			((TextView) tabStrip.getChildAt(i)).setTextColor(0xa3ffffff);
		}
		((TextView) tabStrip.getChildAt(position)).setTextColor(Color.WHITE);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setCustomColorizer(tabColorizer);
	}

	public void setDividerColors(int... colors) {
		tabStrip.setDividerColors(colors);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * TabStrip clears any custom colorizer here, so whichever of this and setCustomTabColorizer
	 * runs last wins.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setIndicatorColors(colors);
	}

	/**
	 * Old tabs are removed first, so calling again does not pile them up. The pager's existing
	 * page listener is replaced, so outside listeners must go through setOnPageChangeListener.
	 */
	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();

		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new InternalPageListener());
			populateTabs();
		}
	}

	private class InternalPageListener implements ViewPager.OnPageChangeListener {
		private int scrollState;

		public void onPageScrollStateChanged(int state) {
			this.scrollState = state;
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		/**
		 * positionOffset is the fraction of the way to the next page; halfway past a 200 px tab
		 * gives a scroll offset of 100 px.
		 */
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = tabStrip.getChildCount();
			if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
				return;
			}

			tabStrip.setIndicatorPosition(position, positionOffset);
			View selectedTitle = tabStrip.getChildAt(position);
			int offset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
			scrollToTab(position, offset);
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		public void onPageSelected(int position) {
			// Only when idle, as after a jump without animation; during a drag or settle,
			// onPageScrolled already keeps the bar and scroll in step.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.setIndicatorPosition(position, 0);
				scrollToTab(position, 0);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				((TextView) tabStrip.getChildAt(i)).setTextColor(getResources().getColor(
						R.color.ui_detail_text_grey));
			}
			((TextView) tabStrip.getChildAt(position)).setTextColor(Color.WHITE);
		}
	}

	private class TabClickListener implements View.OnClickListener {
		/**
		 * Finds the clicked tab's index by identity among the strip's children and shows that
		 * page.
		 */
		public void onClick(View v) {
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (v == tabStrip.getChildAt(i)) {
					viewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}
}
