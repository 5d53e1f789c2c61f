/*
 * Drives the app's activities through Robolectric lifecycles so the tests and StartApp can go from
 * screen to screen as a user would. start builds each activity with an ActivityController and
 * keeps that controller in CONTROLLERS, so stop, restart and destroy drive the same instance
 * later. These three therefore only work on activities that came from start or next. saveProfile,
 * fillForm and openTab put the app into a known state, and waitFor, texts and picture read back
 * what ends up on screen.
 */
package com.weldenia.babyshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.model.BodyMessage;
import com.weldenia.babyshow.model.Profile;
import com.weldenia.babyshow.util.Global;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Helpers that drive the app's screens the way Android would, for the tests and StartApp. */
public class Screens {

	/** Starts the activity an intent names, and follows each one that finishes into another. */
	public static Activity start(Intent intent) throws Exception {
		// The intent must name an explicit component, or getComponent() is null and this throws.
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs the whole launch sequence (create, start, postCreate, resume, visible), so
		// the activity is on screen when it is returned.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		Activity activity = controller.get();
		// Entries are never removed, so every activity started here stays reachable for stop,
		// restart and destroy.
		CONTROLLERS.put(activity, controller);
		// Drains work the activity posted while starting, such as a hand-off to another screen,
		// before the finishing check below.
		idle();
		// peek leaves the intent queued. If the activity stays open, next() can still take the
		// intent later.
		Intent next = shadowOf(activity).peekNextStartedActivity();
		// The chain is followed only when the activity both finished and started another. For
		// example, a launcher that finishes into the profile form returns the form. An activity
		// that starts a screen but stays open is returned itself.
		if (activity.isFinishing() && next != null) {
			return start(shadowOf(activity).getNextStartedActivity());
		}
		return activity;
	}

	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS =
			new HashMap<Activity, ActivityController<? extends Activity>>();

	/** Takes an activity off the screen, as when another one covers it. */
	public static void stop(Activity activity) {
		// Follows Android's order when a screen is covered: state is saved after pause and before
		// stop.
		CONTROLLERS.get(activity).pause().saveInstanceState(new Bundle()).stop();
	}

	/** Brings a stopped activity back to the screen. */
	public static void restart(Activity activity) {
		// Drains work queued while the activity comes back, so callers see the resumed screen.
		CONTROLLERS.get(activity).restart().resume();
		idle();
	}

	/** Closes an activity for good. */
	public static void destroy(Activity activity) {
		// No state is saved, because the activity will not come back.
		CONTROLLERS.get(activity).pause().stop().destroy();
	}

	/** Starts the activity that the given one started last. */
	public static Activity next(Activity from) throws Exception {
		// Consumes the queued intent, so calling this twice for one start gives null the second
		// time, and start then fails on it.
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Saves profile "1" (a boy born the given number of days ago) and his birth measurement. */
	public static void saveProfile(int daysOld) throws Exception {
		// The long literal keeps the product in long arithmetic. For example, 100 days gives
		// 8,640,000,000 ms, which would overflow an int.
		String birth = Global.timeChangeString(System.currentTimeMillis() - daysOld * 86400000L);
		Profile profile = new Profile();
		profile.setId("1");
		profile.setEmail("user@mail.example");
		profile.setName("小宝");
		profile.setGender("男");
		profile.setBirth(birth);
		// The start time is set to the birth time, so the record begins at birth.
		profile.setStartTime(birth);
		DataService dataService = new DataService(RuntimeEnvironment.getApplication());
		dataService.saveProfile(profile, true);
		BodyMessage body = new BodyMessage();
		body.setUid("1");
		body.setTimeData(birth);
		body.setHeight(50f);
		body.setWeight(3.3f);
		// Adds a birth measurement of 50 and 3.3, dated at birth, to go with the profile.
		dataService.saveOrUpdateBodyMessage(body, false);
	}

	/** Fills in the profile form and commits it. */
	public static void fillForm(Activity form, String name, String height, String weight) {
		((EditText) form.findViewById(R.id.info_name_editText)).setText(name);
		((EditText) form.findViewById(R.id.shengao_editText)).setText(height);
		((EditText) form.findViewById(R.id.tizhong_editText)).setText(weight);
		// The commit runs during the click, so callers can check the resulting dialog or next
		// activity straight after this returns.
		form.findViewById(R.id.commit_but).performClick();
	}

	/** From the home screen, opens a section with its guide already seen. */
	public static MainTabActivity openTab(int tab) throws Exception {
		// commit() writes synchronously, so the flags are stored before the home screen reads
		// them. Without them, the diary section hands on to its guide (see StartTest), and the
		// cast below would fail.
		RuntimeEnvironment.getApplication().getSharedPreferences("guideInfo", 0).edit()
				.putBoolean("isChengZhangGuided", true).putBoolean("isDanganGuided", true).commit();
		Activity index = start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
		// tab must be 0 to 4, or the SECTIONS lookup throws ArrayIndexOutOfBoundsException.
		index.findViewById(SECTIONS[tab]).performClick();
		return (MainTabActivity) next(index);
	}

	/**
	 * The index in this array is the section number that openTab, StartApp's argument and the
	 * tests all use. Changing the order changes what each number opens.
	 */
	static final int[] SECTIONS = { R.id.yingyucidian, R.id.chengzhangriji, R.id.baobao_dangan,
			R.id.shiyonggongju, R.id.pinpaizhuanqu };

	public static void idle() {
		// Runs the tasks queued on the main looper, including those posted from background threads
		// before this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, giving background threads time. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each sleep, so there is no wait if it already holds.
		// After 100 rounds of 50 ms (about 5 s) this returns without failing, and the caller's own
		// assertion must catch the timeout.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** The texts (or, where empty, the hints) of the shown TextViews, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is GONE or INVISIBLE drops its whole subtree, even children whose own
		// visibility is VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// The hint is used only when the text is empty, so an empty EditText reports its hint.
			// A view with neither text nor hint adds nothing.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.add(shown.toString());
			}
		}
		// Walks depth-first with each parent before its children, so the list follows the layout
		// order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Draws the activity's window into a PNG file. */
	public static Bitmap picture(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The window must already be laid out. A width or height of 0 makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return bitmap;
	}
}
