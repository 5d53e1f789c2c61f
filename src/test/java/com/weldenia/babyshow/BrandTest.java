/*
 * Robolectric tests of the brand news tab and of NetworkUtil against StubServer, which is started
 * with a saved profile before each test and stopped after it. openBrand opens tab 4 and waits for
 * the first rows. rows reads the list children that are laid out, titles reads the whole adapter,
 * and pullUp and shownPage drive the list and read the detail pager. Tests that stop the server do
 * so themselves, and stopServer still runs after them.
 */
package com.weldenia.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldenia.babyshow.model.BroadcastBean;
import com.weldenia.babyshow.util.NetworkUtil;

import greendroid.widget.PagedView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Brand news from the server stand-in and the other server calls. */
@RunWith(RobolectricTestRunner.class)
public class BrandTest {
	private MainTabActivity main;
	private PullToRefreshListView pull;
	private ListView list;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		Screens.saveProfile(100);
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	private void openBrand() throws Exception {
		main = Screens.openTab(4);
		pull = (PullToRefreshListView) main.findViewById(R.id.listView);
		list = pull.getRefreshableView();
		// Waits until at least one news row is attached, so callers can use rows() at once.
		Screens.waitFor(() -> rows().size() > 0);
	}

	/** The news shown, in list order. */
	private List<View> rows() {
		Screens.idle();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only children tagged with a BroadcastBean count, so other views in the list are
			// skipped, and only rows currently laid out are seen.
			if (list.getChildAt(i).getTag() instanceof BroadcastBean) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	private int shownCount() {
		return titles().size();
	}

	/** The titles of all the news in the list. */
	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		// Reads the adapter rather than the children, so items scrolled out of view are counted
		// too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof BroadcastBean) {
				titles.add(((BroadcastBean) list.getAdapter().getItem(i)).getTittle());
			}
		}
		return titles;
	}

	/** Drags the list up from its bottom, as a finger pulling for more. */
	private void pullUp() {
		// Selecting the last item first puts the list at its end, where the upward drag below can
		// load more.
		list.setSelection(list.getAdapter().getCount() - 1);
		Screens.idle();
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// Thirty moves of 20 pixels, from 280 down to -300; event times run from t + 20 to t +
		// 600, and the release at t + 700 keeps them increasing.
		for (int y = 280; y >= -300; y -= 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, -300, 0));
	}

	private View shownPage(PagedView pages) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				return pages.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void newsPagesByPullingUpUntilTheLast() throws Exception {
		openBrand();
		// The first load gives 10 items and a pull-up adds 10 more; the third page brings only 4,
		// after which pulling is disabled.
		assertEquals(10, shownCount());
		BroadcastBean first = (BroadcastBean) rows().get(0).getTag();
		assertEquals("母乳喂养的第一步：正确衔乳", first.getTittle());
		assertEquals(first.getTittle(), ((TextView) rows().get(0).findViewById(R.id.first_title)).getText());
		// The first row shows first_title and hides other_layout; its picture arrives later, hence
		// the wait, and is 320 pixels wide.
		assertEquals(View.GONE, rows().get(0).findViewById(R.id.other_layout).getVisibility());
		ImageView image = (ImageView) rows().get(0).findViewById(R.id.first_image);
		Screens.waitFor(() -> image.getDrawable() != null);
		assertEquals(320, image.getDrawable().getIntrinsicWidth());

		pullUp();
		Screens.waitFor(() -> shownCount() == 20);
		assertEquals(20, shownCount());
		pullUp();
		Screens.waitFor(() -> shownCount() == 24);
		assertEquals(24, shownCount());
		assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());

		// Switches the list to another set of news, which holds 6 items.
		main.findViewById(R.id.radio_button02).performClick();
		assertEquals(6, shownCount());
		assertEquals("宝宝的第一次体检", titles().get(0));
	}

	@Test
	public void serverDownShowsTheNetworkToast() throws Exception {
		StubServer.stop();
		main = Screens.openTab(4);
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailWithPreviousAndNext() throws Exception {
		openBrand();
		rows().get(0).performClick();
		PagedView pages = (PagedView) main.findViewById(R.id.paged_view);
		// A detail counts as open once the pager reports page 1; the visible child then holds the
		// chosen news.
		Screens.waitFor(() -> pages.getCurrentPage() == 1);
		View page = shownPage(pages);
		assertEquals("母乳喂养的第一步：正确衔乳", ((TextView) page.findViewById(R.id.tittle)).getText());
		assertEquals("来源：母乳喂养指南", ((TextView) page.findViewById(R.id.laiyuan)).getText());
		assertEquals(View.GONE, page.findViewById(R.id.previous).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.next).getVisibility());

		page.findViewById(R.id.next).performClick();
		Screens.waitFor(() -> pages.getCurrentPage() == 1);
		page = shownPage(pages);
		assertEquals("按需喂养还是按时喂养", ((TextView) page.findViewById(R.id.tittle)).getText());
		assertEquals(View.VISIBLE, page.findViewById(R.id.previous).getVisibility());
		page.findViewById(R.id.previous).performClick();
		Screens.waitFor(() -> pages.getCurrentPage() == 1);
		assertEquals("母乳喂养的第一步：正确衔乳", ((TextView) shownPage(pages).findViewById(R.id.tittle)).getText());

		main.onBackPressed();
		assertEquals(View.VISIBLE, list.getVisibility());
		main.findViewById(R.id.radio_button02).performClick();
		// Scrolling to the end makes the last attached row the set's last news, whose detail hides
		// next.
		list.setSelection(list.getAdapter().getCount() - 1);
		List<View> rows = rows();
		rows.get(rows.size() - 1).performClick();
		PagedView lastPages = (PagedView) main.findViewById(R.id.paged_view);
		Screens.waitFor(() -> lastPages.getCurrentPage() == 1);
		page = shownPage(lastPages);
		assertEquals("亲子阅读从什么时候开始", ((TextView) page.findViewById(R.id.tittle)).getText());
		assertEquals(View.GONE, page.findViewById(R.id.next).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.previous).getVisibility());
	}

	@Test
	public void failedDetailLoadLetsALaterOneOpen() throws Exception {
		openBrand();
		// Stopped only after the list has loaded, so only the detail request fails.
		StubServer.stop();
		rows().get(0).performClick();
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());

		StubServer.start();
		// After the failure the same detail must still open once the server is back; the wait is
		// for a non-empty title.
		main.onBackPressed();
		rows().get(0).performClick();
		PagedView pages = (PagedView) main.findViewById(R.id.paged_view);
		Screens.waitFor(() -> ((TextView) shownPage(pages).findViewById(R.id.tittle)).getText().length() > 0);
		View page = shownPage(pages);
		assertEquals("母乳喂养的第一步：正确衔乳", ((TextView) page.findViewById(R.id.tittle)).getText());
		assertEquals(View.VISIBLE, page.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void feedbackDeviceTokenAndNetworkCheck() {
		// NetworkUtil is called directly, without an activity; StubServer keeps what it receives
		// in feedback and tokens.
		assertTrue(NetworkUtil.checkNetwork());
		// Text with spaces and an ampersand must arrive unchanged, as the contains check below
		// requires.
		assertTrue(NetworkUtil.sendFeedback("hello world & more"));
		assertTrue(NetworkUtil.sendDeviceID("device42"));
		assertTrue(StubServer.feedback.contains("hello world & more"));
		assertTrue(StubServer.tokens.contains("device42"));

		Map<String, Object> unknown = NetworkUtil.getBroadcastBeanList(null, "9", 1, 10);
		assertTrue(unknown.containsKey("errorMessage"));
		assertFalse(unknown.containsKey("list"));
		assertTrue(NetworkUtil.getOneBroadcastBean(null, "999").containsKey("errorMessage"));

		StubServer.stop();
		assertFalse(NetworkUtil.checkNetwork());
		assertFalse(NetworkUtil.sendFeedback("hello"));
		// With the server down the list call returns an empty map, unlike the errorMessage map
		// returned for an unknown id.
		assertTrue(NetworkUtil.getBroadcastBeanList(null, "1", 1, 10).isEmpty());
	}
}
