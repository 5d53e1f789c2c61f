/*
 * Shows one ImageView per page in this LinearLayout. setCount rebuilds the dots without images, so
 * snapCurrentIndex must follow it before any dot is drawn; an index outside the range leaves every
 * dot unhighlighted.
 */
package com.weldenia.babyshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldenia.babyshow.R;

/**
 * Page dots: one per page, the current page's dot highlighted.
 */
public class PageControlView extends LinearLayout {

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			// Padding is in pixels, not density-independent units.
			dot.setPadding(4, 4, 4, 4);
			addView(dot);
		}
	}

	public void snapCurrentIndex(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == index ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator);
		}
	}
}
