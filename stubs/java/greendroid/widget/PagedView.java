/*
 * Stand-in for GreenDroid's greendroid.widget.PagedView, which no registry serves: written here
 * from this app's callers. Shows one page of a PagedAdapter at a time; a horizontal swipe, or
 * scrollToNext / scrollToPrevious / scrollToPage, turns the page. A page's view is made once and
 * bound again when the adapter reports a data change.
 */
package greendroid.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PagedView extends FrameLayout {

	public interface OnPagedViewChangeListener {
		void onStartTracking(PagedView pagedView);

		void onStopTracking(PagedView pagedView);

		void onPageChanged(PagedView pagedView, int previousPage, int newPage);
	}

	private PagedAdapter adapter;
	private View[] pages = new View[0];
	private int currentPage;
	private OnPagedViewChangeListener listener;
	private float downX, downY;
	private final int touchSlop;

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagedAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		pages = new View[adapter.getCount()];
		currentPage = 0;
		showPage();
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				for (int i = 0; i < pages.length; i++) {
					if (pages[i] != null) {
						PagedView.this.adapter.getView(i, pages[i], PagedView.this);
					}
				}
			}
		});
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
		this.listener = listener;
	}

	public void scrollToNext() {
		scrollToPage(currentPage + 1);
	}

	public void scrollToPrevious() {
		scrollToPage(currentPage - 1);
	}

	public void scrollToPage(int page) {
		if (adapter == null || page < 0 || page >= pages.length) {
			return;
		}
		int previous = currentPage;
		currentPage = page;
		showPage();
		if (previous != page && listener != null) {
			listener.onPageChanged(this, previous, page);
		}
	}

	private void showPage() {
		for (View page : pages) {
			if (page != null) {
				page.setVisibility(View.GONE);
			}
		}
		if (pages.length == 0) {
			return;
		}
		if (pages[currentPage] == null) {
			pages[currentPage] = adapter.getView(currentPage, null, this);
			addView(pages[currentPage]);
		}
		pages[currentPage].setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			return false;
		}
		float dx = Math.abs(ev.getX() - downX);
		return ev.getAction() == MotionEvent.ACTION_MOVE && dx > touchSlop
				&& dx > Math.abs(ev.getY() - downY);
	}

	/**
	 * Unlike GreenDroid's PagedView, nothing moves while the finger drags and no page turn is
	 * animated: the page changes at once on release when the net horizontal travel passes the
	 * touch slop, so with a slop of 16 a lift 40 pixels left of the press goes to the next page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			if (listener != null) {
				listener.onStartTracking(this);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (listener != null) {
				listener.onStopTracking(this);
			}
			float dx = ev.getX() - downX;
			if (dx < -touchSlop) {
				scrollToNext();
			} else if (dx > touchSlop) {
				scrollToPrevious();
			}
			return true;
		default:
			return true;
		}
	}
}
