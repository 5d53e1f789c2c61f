/*
 * Gives a list a touch index of 27 equal cells. sectionAt turns a touch height into a section
 * code, and onTouchEvent looks that code up through the adapter's SectionIndexer. onDraw paints
 * the search mark as a circle and a line in the top cell and A to Z below, over the same cells.
 * setListView must be called before the first touch.
 */
package com.weldenia.babyshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Vertical index beside a list: a search mark (section 33, the search box at the top), then A to
 * Z. Touching an entry asks the list's SectionIndexer for its position and moves the list there.
 */
public class SideBar extends View {
	public static final int SEARCH_SECTION = 33;
	private ListView listView;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/** Entry 0 is the search mark, entries 1 to 26 the letters. */
	private int sectionAt(float y) {
		// With a height of 540 each cell is 20 pixels, and a touch at y = 45 gives index 2,
		// section 'B' (66); touches above or below the bar are clamped to the end cells.
		int index = (int) (y * 27 / getHeight());
		index = Math.max(0, Math.min(26, index));
		return index == 0 ? SEARCH_SECTION : 'A' + index - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ListAdapter adapter = listView.getAdapter();
		// A list with header or footer views wraps its adapter, and the wrapped adapter is the one
		// that is a SectionIndexer.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		int position = ((SectionIndexer) adapter).getPositionForSection(sectionAt(event.getY()));
		if (position != -1) {
			listView.setSelection(position);
		}
		// Every event is consumed, moves included, so dragging along the bar keeps repositioning
		// the list.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getHeight() / 27f;
		float x = getWidth() / 2f;
		paint.setColor(Color.GRAY);
		paint.setTextSize(cell * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(x - cell * 0.1f, cell * 0.4f, cell * 0.25f, paint);
		canvas.drawLine(x + cell * 0.08f, cell * 0.58f, x + cell * 0.3f, cell * 0.8f, paint);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 1; i < 27; i++) {
			canvas.drawText(String.valueOf((char) ('A' + i - 1)), x, cell * (i + 0.8f), paint);
		}
	}
}
