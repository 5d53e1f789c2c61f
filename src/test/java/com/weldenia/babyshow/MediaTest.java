/*
 * Runs the diary tab's voice, photo and GIF entries end to end under Robolectric, and tests the
 * GIF writer and reader directly. The screen tests start another screen from a button, fake that
 * screen's work (a timed recording, preview frames sent to a shadow camera, a photo written to the
 * camera's output uri, a crop bitmap), then hand its result back to the activity that asked and
 * check what the editor shows and what DataService stores. The voice tests register media
 * durations or errors with ShadowMediaPlayer so that playback and the progress bars can be
 * checked. Every test starts from prepare, which saves a profile, mounts external storage and
 * creates Global.VOICE_PATH.
 */
package com.weldenia.babyshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.model.DairyBean;
import com.weldenia.babyshow.util.CommonUtil;
import com.weldenia.babyshow.util.GifHelper;
import com.weldenia.babyshow.util.GifUtil;
import com.weldenia.babyshow.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/** Voice, photo and GIF diaries and the GIF helpers. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * Reads back the diaries that the screens save, so tests can check the stored type and file
	 * names.
	 */
	private DataService dataService = new DataService(RuntimeEnvironment.getApplication());

	@Before
	public void prepare() throws Exception {
		Screens.saveProfile(100);
		// Reports external storage as mounted, so the app's file paths count as usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Creates the app's folder ahead of time; the photo test deletes it again to start like a
		// fresh install.
		new File(Global.VOICE_PATH).mkdirs();
	}

	/**
	 * The system's media scanner, which a file:// camera output of an app targeting SDK 17 passes
	 * through on this Android version; here it hands back the file's own uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true marks the provider as loaded so that it can be called.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * The other provider operations give empty answers: no cursor, no type, no uri and zero
		 * rows.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Moves the main looper's clock forward by ms and runs every task that falls due, such as the
	 * recorder's timer ticks.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The resource id the view's background was created from, which tells the play icon from the
	 * pause icon.
	 */
	private static int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Writes a solid-colour JPEG of the given size to Global.getPath(name) at quality 95 and
	 * returns that full path.
	 */
	private static String jpg(String name, int color, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(Global.getPath(name));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return Global.getPath(name);
	}

	/**
	 * Compares only the red, green and blue channels, each within 10, because JPEG compression
	 * shifts colours slightly.
	 */
	private static void assertColor(int expected, int actual) {
		assertEquals(Color.red(expected), Color.red(actual), 10);
		assertEquals(Color.green(expected), Color.green(actual), 10);
		assertEquals(Color.blue(expected), Color.blue(actual), 10);
	}

	@Test
	public void voiceDiaryRecordsSavesAndPlays() throws Exception {
		MainTabActivity main = Screens.openTab(1);
		main.findViewById(R.id.voice_but).performClick();
		Intent recordIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity record = Screens.start(recordIntent);
		record.findViewById(R.id.record_button).performClick();
		// With 2100 ms passed, the timer shows whole seconds, "00:02".
		idleFor(2100);
		assertEquals("00:02", ((TextView) record.findViewById(R.id.record_time_text)).getText());
		record.findViewById(R.id.record_button).performClick();
		assertTrue(record.isFinishing());
		// 11 is the code the record screen finishes with; its result intent carries the audio
		// file's name under "audio".
		assertEquals(11, shadowOf(record).getResultCode());
		Intent recorded = shadowOf(record).getResultIntent();
		String audio = recorded.getStringExtra("audio");

		// Hands the recording back to the tab, which then starts the diary editor; stop and next
		// fetch that editor.
		shadowOf(main).receiveResult(recordIntent, 11, recorded);
		Screens.stop(main);
		Activity editor = Screens.next(main);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.play_imageView).getVisibility());
		editor.findViewById(R.id.saveButton).performClick();
		DairyBean saved = dataService.qryDairyList().get(0);
		assertEquals(Global.AUDIO_TYPE, saved.getType());
		assertEquals(audio, saved.getAudio());

		// Gives the saved audio file a 5000 ms duration, so the shadow player can prepare it when
		// the list plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Global.getPath(audio)),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		Screens.restart(main);
		ListView list = (ListView) main.findViewById(R.id.dairy_listView);
		// Child 0 of the diary list is a header, so child 1 is the newest diary, the one just
		// saved.
		list.getChildAt(1).findViewById(R.id.play_or_pause_but).performClick();
		Screens.idle();
		// Looked up again after idling, because the list may have drawn the row anew.
		View button = list.getChildAt(1).findViewById(R.id.play_or_pause_but);
		assertEquals(R.drawable.dairy_listitem_pause, backgroundOf(button));
		button.performClick();
		Screens.idle();
		button = list.getChildAt(1).findViewById(R.id.play_or_pause_but);
		assertEquals(R.drawable.dairy_listitem_play, backgroundOf(button));
		list.getChildAt(1).findViewById(R.id.stop_but).performClick();
		Screens.idle();
		// Stopping leaves the row's seek bar with a maximum of 0.
		assertEquals(0, ((SeekBar) list.getChildAt(1).findViewById(R.id.videoSeekBar)).getMax());

		// The same note in the diary's detail.
		list.getChildAt(1).performClick();
		View detail = ((Dairyfragment) main.currentFragment).dairyDetailView;
		View play = detail.findViewById(R.id.play_or_pause_but);
		play.performClick();
		assertEquals(R.drawable.dairy_listitem_pause, backgroundOf(play));
		// In the detail view, playing sets the bar's maximum to the file's 5000 ms.
		assertEquals(5000, ((ProgressBar) detail.findViewById(R.id.videoSeekBar)).getMax());
		play.performClick();
		assertEquals(R.drawable.dairy_listitem_play, backgroundOf(play));
		detail.findViewById(R.id.stop_but).performClick();
		Screens.idle();
		assertEquals(0, ((ProgressBar) detail.findViewById(R.id.videoSeekBar)).getProgress());
	}

	@Test
	public void gifDiaryFromCameraFrames() throws Exception {
		MainTabActivity main = Screens.openTab(1);
		main.findViewById(R.id.log_but).performClick();
		Screens.stop(main);
		Activity editor = Screens.next(main);
		// The video button starts the camera screen for a result.
		editor.findViewById(R.id.video_camera_image).performClick();
		Intent cameraIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
		Activity camera = Screens.start(cameraIntent);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.surfaceview))
				.getFakeSurfaceHolder();
		// The fake holder does not create a surface itself, so the test calls each registered
		// callback to start the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The screen's own Camera object, read from its private field, so frames can be fed to its
		// preview callback.
		Camera device = ReflectionHelpers.getField(camera, "camera");
		camera.findViewById(R.id.bt_start).performClick();
		for (int i = 0; i < 3; i++) {
			// Each step lets 250 ms pass before the next frame arrives.
			idleFor(250);
			// One 640 × 480 preview frame in 4:2:0 layout: a full luma plane and then half as many
			// chroma bytes.
			byte[] frame = new byte[640 * 480 * 3 / 2];
			// The luma plane is 40, 120 and then 200 for the three frames, so each frame is
			// brighter than the one before.
			Arrays.fill(frame, 0, 640 * 480, (byte) (40 + 80 * i));
			// Chroma bytes of 128 carry no colour, so each frame is a plain grey.
			Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
			shadowOf(device).invokePreviewCallback(frame);
		}
		// Three frames taken out of the screen's limit of 36.
		assertEquals("3/36", ((TextView) camera.findViewById(R.id.pic_num_text)).getText());
		camera.findViewById(R.id.bt_start).performClick();
		assertTrue(camera.isFinishing());
		// 10 is the camera screen's result code; the GIF's file name comes back under "gifPath".
		assertEquals(10, shadowOf(camera).getResultCode());
		Intent taken = shadowOf(camera).getResultIntent();
		String gif = taken.getStringExtra("gifPath");
		GifHelper.GifFrame[] frames = CommonUtil.getGif(new FileInputStream(Global.getPath(gif)));
		assertEquals(3, frames.length);
		// Turned to portrait and scaled down.
		assertTrue(frames[0].image.getWidth() < frames[0].image.getHeight());
		assertTrue(frames[0].image.getWidth() < 480);
		// The first frame is darker than the third, which shows the frames keep their order.
		assertTrue(Color.red(frames[0].image.getPixel(50, 50)) < Color.red(frames[2].image.getPixel(50, 50)));

		shadowOf(editor).receiveResult(cameraIntent, 10, taken);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.gif_imageView).getVisibility());
		editor.findViewById(R.id.saveButton).performClick();
		DairyBean saved = dataService.qryDairyList().get(0);
		assertEquals(Global.GIF_TYPE, saved.getType());
		assertEquals(gif, saved.getGif());

		Screens.restart(main);
		ListView list = (ListView) main.findViewById(R.id.dairy_listView);
		// Tapping the GIF in the list opens a FillViewDialog that plays it.
		list.getChildAt(1).findViewById(R.id.gif_image_view).performClick();
		FillViewDialog dialog = (FillViewDialog) ShadowDialog.getLatestDialog();
		ImageView image = (ImageView) dialog.findViewById(R.id.fill_image);
		Bitmap first = ((BitmapDrawable) image.getDrawable()).getBitmap();
		idleFor(200);
		// After 200 ms the dialog shows a different bitmap, so the animation has moved on.
		assertNotSame(first, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void photoDiaryFromCameraAndCrop() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// A fresh install: the app's folder does not exist yet.
		File folder = new File(Global.VOICE_PATH);
		// Files are removed first because File.delete fails on a folder that is not empty.
		for (File file : folder.listFiles()) {
			file.delete();
		}
		assertTrue(folder.delete());
		MainTabActivity main = Screens.openTab(1);
		main.findViewById(R.id.photo_but).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// Writes the photo to the output uri's path, as the camera would.
		FileOutputStream out = new FileOutputStream(output.getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// A camera that was given an output uri returns no data intent, only RESULT_OK.
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request works on the same file the camera wrote.
		assertEquals(output, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.GREEN);
		// The cropped image comes back as a bitmap in the "data" extra, and the editor shows that
		// bitmap rather than the blue photo.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Activity editor = Screens.next(main);
		ImageView shown = (ImageView) editor.findViewById(R.id.camera_imageView);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertColor(Color.GREEN, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(10, 10));
		editor.findViewById(R.id.saveButton).performClick();
		DairyBean saved = dataService.qryDairyList().get(0);
		assertEquals(Global.IMAGE_TYPE, saved.getType());
		// The diary stores only the photo's file name, not its full path.
		assertEquals(new File(output.getPath()).getName(), saved.getPicture());
	}

	@Test
	public void photoReplacedByACancelledCameraLeavesNone() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		jpg("old.jpg", Color.BLUE, 200, 150);
		// Opens the editor on an existing picture, as when a photo diary is edited.
		Activity editor = Screens.start(new Intent(RuntimeEnvironment.getApplication(),
				DairyEditorActivity.class).putExtra("imagePath", "old.jpg"));
		ImageView shown = (ImageView) editor.findViewById(R.id.camera_imageView);
		editor.findViewById(R.id.camera_image).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
		shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		// Cancelling the camera clears the old picture from the view.
		assertNull(shown.getDrawable());
		((EditText) editor.findViewById(R.id.editText)).setText("睡着了");
		editor.findViewById(R.id.saveButton).performClick();
		// The saved diary has no picture at all, and the old file's name is not kept.
		assertNull(dataService.qryDairyList().get(0).getPicture());
	}

	private void saveVoiceDiary(String id, int daysAgo, String audio, int length) throws Exception {
		DairyBean bean = new DairyBean();
		bean.setId(id);
		// 86400000 ms is one day; the L makes the product a long, since in int it would overflow
		// past 24 days. Three days back is 259200000 ms.
		bean.setTitle(Global.timeChangeString(System.currentTimeMillis() - daysAgo * 86400000L));
		bean.setType(Global.AUDIO_TYPE);
		bean.setAudio(audio);
		dataService.saveDairy(bean, false);
		DataSource source = DataSource.toDataSource(Global.getPath(audio));
		// A positive length lets the shadow player prepare the file with that duration; zero makes
		// setting the file as a data source throw an IOException, as for a file that is missing.
		if (length > 0) {
			ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(length, 0));
		} else {
			ShadowMediaPlayer.addException(source, new IOException("no such file"));
		}
	}

	@Test
	public void eachVoiceDiaryPlaysItsOwnFileAndAMissingOneStartsNone() throws Exception {
		// As on a device, a player used before it is prepared throws.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
				ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		saveVoiceDiary("1", 3, "a.amr", 5000);
		saveVoiceDiary("2", 2, "b.amr", 7000);
		saveVoiceDiary("3", 1, "gone.amr", 0);
		MainTabActivity main = Screens.openTab(1);
		ListView list = (ListView) main.findViewById(R.id.dairy_listView);
		// Rows after the header, newest first: gone, b, a.
		list.getChildAt(3).findViewById(R.id.play_or_pause_but).performClick();
		list.getChildAt(1).findViewById(R.id.play_or_pause_but).performClick();
		Screens.stop(main);
		Screens.restart(main);
		// After a stop and restart, the first row shows the play icon again.
		assertEquals(R.drawable.dairy_listitem_play,
				backgroundOf(list.getChildAt(3).findViewById(R.id.play_or_pause_but)));

		Dairyfragment diary = (Dairyfragment) main.currentFragment;
		list.getChildAt(3).performClick();
		View play = diary.dairyDetailView.findViewById(R.id.play_or_pause_but);
		play.performClick();
		play.performClick();
		main.onBackPressed();
		list.getChildAt(2).performClick();
		diary.dairyDetailView.findViewById(R.id.play_or_pause_but).performClick();
		// The maximum 7000 shows that "b.amr" plays its own file, not the one played before it.
		assertEquals(7000, ((ProgressBar) diary.dairyDetailView.findViewById(R.id.videoSeekBar)).getMax());
		main.onBackPressed();
		list.getChildAt(1).performClick();
		diary.dairyDetailView.findViewById(R.id.play_or_pause_but).performClick();
		// Pressing play on the missing file leaves the fragment with no player.
		assertNull(ReflectionHelpers.getField(diary, "mPlayer"));

		main.onBackPressed();
		list.getChildAt(2).performClick();
		diary.dairyDetailView.findViewById(R.id.play_or_pause_but).performClick();
		MediaPlayer player = ReflectionHelpers.getField(diary, "mPlayer");
		Screens.destroy(main);
		// Destroying the tab releases the player that was still open, which moves it to END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void jpgToGifBothFormsAndReadingBack() throws Exception {
		int[] colors = { Color.RED, Color.rgb(0, 160, 0), Color.rgb(30, 60, 220) };
		String[] jpgs = new String[3];
		for (int i = 0; i < 3; i++) {
			jpgs[i] = jpg("frame" + i + ".jpg", colors[i], 200, 150);
		}
		String rotated = Global.getPath("rotated.gif");
		// With one delay for all frames, each 200 × 150 frame is turned to portrait and scaled
		// down; the call returns 2 here.
		assertEquals(2, GifUtil.jpgToGif(jpgs, rotated, 100));
		GifHelper.GifFrame[] frames = CommonUtil.getGif(new FileInputStream(rotated));
		assertEquals(3, frames.length);
		for (int i = 0; i < 3; i++) {
			// 75 × 100 is the turned 150 × 200 frame at half size.
			assertEquals(75, frames[i].image.getWidth());
			assertEquals(100, frames[i].image.getHeight());
			assertEquals(100, frames[i].delay);
			assertColor(colors[i], frames[i].image.getPixel(30, 50));
		}
		// Android's own decoder also reads the file and sees the same first frame.
		Bitmap android = BitmapFactory.decodeFile(rotated);
		assertEquals(75, android.getWidth());
		assertColor(colors[0], android.getPixel(30, 50));

		String timed = Global.getPath("timed.gif");
		// With one delay per frame, frames keep their 200-pixel width and each gets its own delay.
		GifUtil.jpgToGif(jpgs, timed, new int[] { 100, 200, 300 });
		frames = CommonUtil.getGif(new FileInputStream(timed));
		assertEquals(200, frames[1].image.getWidth());
		assertEquals(300, frames[2].delay);

		assertTrue(CommonUtil.isGif(new FileInputStream(timed)));
		// A JPEG is not taken for a GIF, and getGif gives null for it.
		assertFalse(CommonUtil.isGif(new FileInputStream(jpgs[0])));
		assertNull(CommonUtil.getGif(new FileInputStream(jpgs[0])));

		// A gradient has more colours than a palette holds and more codes than an LZW table.
		Bitmap gradient = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// Red follows x, green follows y and blue follows x + y, each reaching 255 at the
				// far edge, e.g. x = 299 gives red 255.
				gradient.setPixel(x, y, Color.rgb(x * 255 / 299, y * 255 / 299, (x + y) * 255 / 598));
			}
		}
		FileOutputStream out = new FileOutputStream(Global.getPath("gradient.png"));
		gradient.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		GifUtil.jpgToGif(new String[] { Global.getPath("gradient.png") }, timed, new int[] { 50 });
		int[] ours = new int[300 * 300], androids = new int[300 * 300];
		CommonUtil.getGif(new FileInputStream(timed))[0].image.getPixels(ours, 0, 300, 0, 0, 300, 300);
		BitmapFactory.decodeFile(timed).getPixels(androids, 0, 300, 0, 0, 300, 300);
		// Every pixel decoded here must match Android's decoder, even though the colours had to be
		// reduced to fit the palette.
		assertArrayEquals(androids, ours);
	}
}
