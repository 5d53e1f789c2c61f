/*
 * Robolectric tests of the diary tab (tab 1) and of DairyTimeLineAdapter's bitmap helpers. Each
 * test starts with a saved profile and the voice directory in place. Diaries are either written
 * through the editor screen or put straight into DataService with saveDiary, and picture writes
 * the image files they point to. Screens opens the tab and steps from one activity to the next.
 */
package com.weldenia.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.model.DairyBean;
import com.weldenia.babyshow.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The diary tab: text diary, timeline, detail and full-screen view. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
	private DataService dataService = new DataService(RuntimeEnvironment.getApplication());

	@Before
	public void saveProfile() throws Exception {
		Screens.saveProfile(100);
		// mkdirs creates any missing parent directories and does nothing when the path already
		// exists.
		new File(Global.VOICE_PATH).mkdirs();
	}

	static String picture(String name, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid colour is enough, since only the file's size and presence are checked.
		bitmap.eraseColor(Color.rgb(200, 100, 50));
		FileOutputStream out = new FileOutputStream(Global.getPath(name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Global.getPath(name);
	}

	private void saveDiary(String id, int daysAgo, String type, String content, String picture)
			throws Exception {
		DairyBean bean = new DairyBean();
		bean.setId(id);
		// The long literal keeps the product in range: 30 days is 2,592,000,000 ms, above the int
		// maximum of 2,147,483,647.
		bean.setTitle(Global.timeChangeString(System.currentTimeMillis() - daysAgo * 86400000L));
		bean.setType(type);
		bean.setContent(content);
		bean.setPicture(picture);
		dataService.saveDairy(bean, false);
	}

	@Test
	public void textDiaryLeadsToTheMatchingDictionaryEntry() throws Exception {
		MainTabActivity main = Screens.openTab(1);
		main.findViewById(R.id.log_but).performClick();
		Screens.stop(main);
		Activity editor = Screens.next(main);
		((EditText) editor.findViewById(R.id.editText)).setText("宝宝今天哭了好久，还吐奶");
		editor.findViewById(R.id.saveButton).performClick();
		// Saving closes the editor and stores a text diary titled with today's date.
		assertTrue(editor.isFinishing());
		List<DairyBean> saved = dataService.qryDairyList();
		assertEquals(Global.TEXT_TYPE, saved.get(0).getType());
		assertEquals(Global.getCurrentTime(), saved.get(0).getTitle());

		Activity success = Screens.next(editor);
		ListView list = (ListView) success.findViewById(R.id.listView);
		// The success screen lists three rows, and the second is the dictionary term that appears
		// in the diary text.
		assertEquals(3, list.getChildCount());
		assertEquals("吐奶", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText());
		list.getChildAt(1).performClick();
		assertTrue(success.isFinishing());
		Screens.restart(main);
		// Picking the term finishes the success screen, and once main resumes it shows the
		// dictionary fragment open on that entry.
		assertTrue(main.currentFragment instanceof Dictfragment);
		assertEquals("吐奶", ((TextView) ((Dictfragment) main.currentFragment).dictDetailView
				.findViewById(R.id.dict_detail_title)).getText());
	}

	@Test
	public void emptyDiaryIsNotPublished() throws Exception {
		MainTabActivity main = Screens.openTab(1);
		main.findViewById(R.id.log_but).performClick();
		Activity editor = Screens.next(main);
		editor.findViewById(R.id.saveButton).performClick();
		assertEquals("您的日记没有内容，不能发布！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(dataService.qryDairyList().isEmpty());
		assertTrue(!editor.isFinishing());
	}

	@Test
	public void timelineOrderDetailAndDelete() throws Exception {
		saveDiary("1", 30, Global.TEXT_TYPE, "第一次笑", null);
		// The picture file only has to exist before the tab opens, so it is written after its
		// record is saved.
		saveDiary("2", 2, Global.IMAGE_TYPE, null, "photo.png");
		picture("photo.png", 60, 40);
		MainTabActivity main = Screens.openTab(1);
		Dairyfragment diary = (Dairyfragment) main.currentFragment;
		ListView list = (ListView) diary.dairyView.findViewById(R.id.dairy_listView);
		// Diary rows start at child 1, newest first: the diary from 2 days ago comes before the
		// one from 30 days ago.
		View newest = list.getChildAt(1);
		View older = list.getChildAt(2);
		String birth = Global.profile.getBirth();
		// The day label is the baby's age on that diary's date, computed from the profile's birth
		// date.
		assertEquals(Global.getOldInfo(birth, Global.timeChangeString(System.currentTimeMillis() - 2 * 86400000L)),
				((TextView) newest.findViewById(R.id.dairy_day_text)).getText());
		// The timeline icon follows the diary type: image diaries get the small image icon and
		// text diaries the small text icon.
		assertEquals(R.drawable.timeline_image_small, shadowOf(((ImageView) newest.findViewById(
				R.id.timeline_icon_image)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.timeline_text_small, shadowOf(((ImageView) older.findViewById(
				R.id.timeline_icon_image)).getDrawable()).getCreatedFromResId());
		assertEquals("第一次笑", ((TextView) older.findViewById(R.id.timeline_title_text)).getText());

		// A picture opens the full-screen view.
		newest.findViewById(R.id.static_image_view).performClick();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof FillViewDialog);
		assertNotNull(((ImageView) shown.findViewById(R.id.fill_image)).getDrawable());
		shown.findViewById(R.id.fill_image).performClick();
		assertTrue(!shown.isShowing());

		older.performClick();
		assertEquals("第一次笑", ((TextView) diary.dairyDetailView.findViewById(R.id.dairy_content)).getText());
		// A text diary has no recording, so its voice area is hidden.
		assertEquals(View.GONE, diary.dairyDetailView.findViewById(R.id.voice_layout).getVisibility());
		main.onBackPressed();

		older.performLongClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除？", shadowOf(ask).getMessage().toString());
		// Confirming removes the diary from the database and from the list, which keeps its other
		// child and the remaining row.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(1, dataService.qryDairyList().size());
		assertEquals(2, list.getChildCount());
	}

	@Test
	public void bitmapFromFileIsSampledDown() throws Exception {
		String path = picture("big.png", 400, 300);
		MainTabActivity main = Screens.openTab(1);
		DairyTimeLineAdapter adapter = new DairyTimeLineAdapter(main);
		Bitmap small = adapter.getBitmapFromFile(path, 100, 100);
		assertEquals(100, small.getWidth());
		// A 400×300 picture asked to fit 100×100 keeps its 4:3 shape as 100×75; bounds of zero
		// return it at full size.
		assertEquals(75, small.getHeight());
		assertEquals(400, adapter.getBitmapFromFile(path, 0, 0).getWidth());
		// Reading a picture that is not there yet leaves its name free for the file.
		assertNull(Global.getImageInCache(Global.getPath("later.png")));
		picture("later.png", 40, 30);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 4000;
		options.outHeight = 3000;
		// The expected values follow the pixel limit: 4000×3000 halved is still 3,000,000 pixels,
		// above 1080×1920 = 2,073,600, while a quarter is 1000×750 = 750,000.
		assertEquals(4, DairyTimeLineAdapter.computeSampleSize(options, 1080, 1080 * 1920));
		options.outWidth = 2600;
		options.outHeight = 2600;
		// Likewise, 2600×2600 at 1/8 is 325×325 = 105,625 pixels, over 40000, and at 1/16 about
		// 162×162, under it; with -1 for both limits the expected size is 1.
		assertEquals(16, DairyTimeLineAdapter.computeSampleSize(options, -1, 40000));
		assertEquals(1, DairyTimeLineAdapter.computeSampleSize(options, -1, -1));
	}
}
