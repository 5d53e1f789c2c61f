/*
 * Runs a short tap-through guide. tabIndex (default 1) picks the picture set. GuideAdapter serves
 * one page per picture and gives every image the same nextListener, while the page listener keeps
 * the dot indicator on the current page. On the last page a tap hands tabIndex on to
 * MainTabActivity and closes the guide.
 */
package com.weldenia.babyshow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldenia.babyshow.view.PageControlView;

import greendroid.widget.PagedAdapter;
import greendroid.widget.PagedView;

/**
 * One-time guide of the diary tab (tabIndex 1) or the profile tab (tabIndex 2). A tap shows the
 * next picture; a tap on the last one opens MainTabActivity on that tab.
 */
public class Guide2Activity extends Activity {
	private int tabIndex;
	private int[] pictures;
	private PagedView pagedView;
	private PageControlView pageControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		tabIndex = getIntent().getIntExtra("tabIndex", 1);
		// Any tabIndex other than 2, including the default 1, gets the four-picture set.
		pictures = tabIndex == 2 ? new int[] { R.drawable.babadangan01, R.drawable.babadangan02,
				R.drawable.babadangan03 } : new int[] { R.drawable.chengzhangtiji01,
				R.drawable.chengzhangtiji02, R.drawable.chengzhangtiji03, R.drawable.chengzhangtiji04 };
		pagedView = (PagedView) findViewById(R.id.paged_view);
		pageControl = (PageControlView) findViewById(R.id.pageControl);
		pagedView.setAdapter(new GuideAdapter());
		pageControl.setCount(pictures.length);
		// Set to page 0 by hand, because onPageChanged fires only after the first page change.
		pageControl.snapCurrentIndex(0);
		pagedView.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
			public void onStartTracking(PagedView pagedView) {
			}

			public void onStopTracking(PagedView pagedView) {
			}

			public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
				pageControl.snapCurrentIndex(newPage);
			}
		});
	}

	/**
	 * A field initialiser runs at construction, before onCreate sets the adapter, so it is ready
	 * when GuideAdapter binds its first view.
	 */
	private View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			// With four pictures, taps on pages 0 to 2 scroll on and a tap on page 3 opens the
			// main screen.
			if (pagedView.getCurrentPage() < pictures.length - 1) {
				pagedView.scrollToNext();
			} else {
				Intent intent = new Intent(Guide2Activity.this, MainTabActivity.class);
				intent.putExtra("tabIndex", tabIndex);
				startActivity(intent);
				// Finishing keeps the guide out of the back stack, so back from MainTabActivity
				// does not return to it.
				finish();
			}
		}
	};

	class GuideAdapter extends PagedAdapter {
		public int getCount() {
			return pictures.length;
		}

		public Object getItem(int position) {
			return pictures[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled view keeps its inflated layout; its picture and listener are set
				// again below on every bind.
				convertView = getLayoutInflater().inflate(R.layout.guide_item, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			imageView.setImageResource(pictures[position]);
			imageView.setOnClickListener(nextListener);
			return convertView;
		}
	}
}
