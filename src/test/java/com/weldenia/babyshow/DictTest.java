/*
 * Drives the dictionary tab under Robolectric: from the category grid into a category's list, into
 * a paged entry and back, through the A–Z list's search box and letter side bar, and through a
 * search started on the category screen. Every test starts from openDictionary, so dict is the
 * fragment tab 0 shows. rows turns each adapter row into plain text so that a whole list compares
 * as one value, while swipe and focusedDot turn and read the entry pages. The last test checks
 * TextUtil's paging on its own, with a Paint sized so that two characters fit on a line.
 */
package com.weldenia.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenia.babyshow.util.TextUtil;
import com.weldenia.babyshow.view.PageControlView;

import greendroid.widget.PagedView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dictionary tab and TextUtil's pages. */
@RunWith(RobolectricTestRunner.class)
public class DictTest {
	/**
	 * The tab activity, kept so that tests can press back and take screenshots.
	 */
	private MainTabActivity main;
	/**
	 * The fragment the tab shows, cast from main.currentFragment; the tests reach its dictView,
	 * typeListView and dictDetailView through it.
	 */
	private Dictfragment dict;

	@Before
	public void openDictionary() throws Exception {
		// Runs before the tab opens, so the screens find a stored profile when they build.
		Screens.saveProfile(100);
		main = Screens.openTab(0);
		dict = (Dictfragment) main.currentFragment;
	}

	/** Each row of a list (header rows left out) as "letter-header|title" or its title. */
	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// The loop starts at the header count, so the search-box row at position 0 is skipped, and
		// asks the adapter for each row rather than the list's children, so rows scrolled off
		// screen are still counted.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView catalog = (TextView) row.findViewById(R.id.catalog);
			String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
			// A row shows its letter header only when it opens a group, so the rows read "T|吐奶"
			// and then plain "挑食" for the next entry under the same letter.
			rows.add(catalog != null && catalog.getVisibility() == View.VISIBLE ? catalog.getText() + "|" + title : title);
		}
		return rows;
	}

	/**
	 * Sends down, move and up at y 200, 10 ms apart, with the move halfway between the two x
	 * values; going from 280 to 40 moves left and turns to the next page.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/**
	 * Returns the index of the one dot drawn from page_indicator_focused, or -1 if no dot is
	 * focused.
	 */
	private static int focusedDot(PageControlView dots) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId()
					== R.drawable.page_indicator_focused) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void categoryListEntryPagesAndBack() throws Exception {
		GridView grid = (GridView) dict.dictView.findViewById(R.id.gridView);
		// Six category cells; the cell at index 1 opens the "喂养" list.
		assertEquals(6, grid.getChildCount());
		grid.getChildAt(1).performClick();
		Screens.idle();
		assertEquals("喂养", ((TextView) dict.typeListView.findViewById(R.id.dict_type)).getText());
		ListView list = (ListView) dict.typeListView.findViewById(R.id.listView);
		assertEquals(Arrays.asList("咂嘴", "吐奶"), rows(list));

		// Child 0 is the search header, so child 2 is the second entry, "吐奶".
		list.getChildAt(2).performClick();
		Screens.idle();
		View detail = dict.dictDetailView;
		assertEquals("吐奶", ((TextView) detail.findViewById(R.id.dict_detail_title)).getText());
		PagedView pages = (PagedView) detail.findViewById(R.id.paged_view);
		PageControlView dots = (PageControlView) detail.findViewById(R.id.pageControl);
		// One dot for each page of the entry, and the first page is focused on opening.
		assertEquals(5, dots.getChildCount());
		assertEquals(0, focusedDot(dots));
		assertEquals("【婴语解读】", ((TextView) pages.getChildAt(0).findViewById(R.id.yingyu_detail_tittle)).getText());
		Screens.picture(main, "target/dict-detail.png");

		swipe(pages, 280, 40);
		// The left swipe moves the page and the dot together, which shows the page control follows
		// the paged view.
		assertEquals(1, pages.getCurrentPage());
		assertEquals(1, focusedDot(dots));
		assertEquals("【婴语故事】", ((TextView) pages.getChildAt(1).findViewById(R.id.yingyu_detail_tittle)).getText());
		assertTrue(((TextView) pages.getChildAt(1).findViewById(R.id.yingyu_detail_text)).getText().toString()
				.contains("妞妞每次吃完奶"));
		swipe(pages, 40, 280);
		assertEquals(0, pages.getCurrentPage());

		main.onBackPressed();
		// The first back press takes the detail view out of the hierarchy and shows the category
		// list again; the second returns to the grid.
		assertNull(detail.getParent());
		assertEquals(View.VISIBLE, dict.typeListView.getVisibility());
		main.onBackPressed();
		assertEquals(View.VISIBLE, dict.dictView.getVisibility());
	}

	@Test
	public void azListSortsFiltersAndJumps() throws Exception {
		// The switch button changes the category grid to one list of every entry, sorted by
		// letter.
		dict.dictView.findViewById(R.id.switchBtn).performClick();
		Screens.idle();
		ListView list = (ListView) dict.dictView.findViewById(R.id.listView);
		assertEquals(Arrays.asList("C|吃手", "K|哭闹", "L|拉肚子", "R|揉眼睛", "T|吐奶", "挑食", "踢被子",
				"Y|咿呀学语", "要抱抱", "Z|咂嘴", "抓东西", "抓耳朵"), rows(list));

		View head = list.getChildAt(0);
		((EditText) head.findViewById(R.id.editText1)).setText("抓");
		assertEquals(Arrays.asList("Z|抓东西", "抓耳朵"), rows(list));
		View cancel = head.findViewById(R.id.search_cancel_but);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		// Cancel clears the filter, which brings all 12 entries back, and hides itself.
		cancel.performClick();
		assertEquals(12, rows(list).size());
		assertEquals(View.GONE, cancel.getVisibility());

		Screens.idle();
		View sideBar = dict.dictView.findViewById(R.id.sideBar);
		// The side bar is split into 27 equal slots with the letters starting at slot 1, so 'T' is
		// slot 'T' − 'A' + 1 = 20, and adding 0.5 aims at its middle: y = 20.5 × height / 27.
		float y = (('T' - 'A' + 1) + 0.5f) * sideBar.getHeight() / 27;
		long t = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		Screens.idle();
		// 吐奶 is the fifth entry, the sixth row after the search box.
		assertEquals(5, list.getFirstVisiblePosition());
		// A touch at y 1 lands in the top slot, which scrolls the list back to the search box at
		// position 0.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1, 0));
		Screens.idle();
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void searchFromTheCategoryScreen() throws Exception {
		((EditText) dict.dictView.findViewById(R.id.type_layout).findViewById(R.id.editText1)).setText("抓");
		Screens.idle();
		assertEquals("搜索结果", ((TextView) dict.typeListView.findViewById(R.id.dict_type)).getText());
		ListView list = (ListView) dict.typeListView.findViewById(R.id.listView);
		assertEquals(Arrays.asList("抓东西", "抓耳朵"), rows(list));
		((EditText) list.getChildAt(0).findViewById(R.id.editText1)).setText("吐");
		assertEquals(Arrays.asList("吐奶"), rows(list));
	}

	@Test
	public void textUtilSplitsPagesUnderHeadings() {
		Paint paint = new Paint();
		paint.setTextSize(20);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// One line's height in pixels, the font's span from top to descent rounded up, plus 2.
		int lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
		// Two and a half widths of one character, so two fit on a line and a third does not.
		int width = (int) (2.5 * Math.ceil(paint.measureText("甲")));
		// Each body line holds two characters; the last one overflows and still gets its line.
		List<List<String>> pages = new TextUtil("【一】甲乙丙丁戊己庚辛【二】壬癸子", width, 2 * lineHeight, 20).getTextInfo();
		assertEquals("[[【一】, 甲乙], [【一】, 丙丁], [【一】, 戊己], [【一】, 庚辛], [【二】, 壬癸], [【二】, 子]]",
				pages.toString());
		// A trailing newline stays part of the last line rather than being dropped.
		pages = new TextUtil("【三】甲乙丙\n", width, 2 * lineHeight, 20).getTextInfo();
		assertEquals("[[【三】, 甲乙], [【三】, 丙\n]]", pages.toString());
		// A heading right after another gets no empty line between them.
		pages = new TextUtil("【四】【五】甲", width, 2 * lineHeight, 20).getTextInfo();
		assertEquals("[[【四】], [【五】, 甲]]", pages.toString());
	}
}
