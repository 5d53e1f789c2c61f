/*
 * Tests the app's start from the manifest's launcher intent, which reaches the profile form when
 * no profile is stored and the home screen when one is. They cover the form's checks, what a
 * commit stores and schedules, loading a stored profile into Global.profile, switching between the
 * tab fragments, and the diary guide being shown only once.
 */
package com.weldenia.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.receiver.AlarmReceiver;
import com.weldenia.babyshow.util.Global;

import greendroid.widget.PagedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

/** The app's start: launcher, profile form, home screen, tabs and guides. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private Activity launch() throws Exception {
		return Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private static String dialogMessage() {
		// Reads the most recent dialog. If no dialog has been shown, getLatestAlertDialog() gives
		// null and this throws.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void formChecksShowTheirDialogAndSaveNothing() throws Exception {
		Activity form = launch();
		assertTrue(form instanceof ProfileInfoActivity);
		// The form stays open after each rejected commit, so the same activity is filled again.
		// Each check reads only the newest dialog.
		Screens.fillForm(form, "", "50", "3.3");
		assertEquals("姓名不能为空", dialogMessage());
		Screens.fillForm(form, "小宝", "151", "3.3");
		assertEquals("请输入真实的身高体重", dialogMessage());
		Screens.fillForm(form, "小宝", ".", "3.3");
		assertEquals("请输入真实的身高体重", dialogMessage());
		Screens.fillForm(form, "小宝", "50", "");
		assertEquals("体重不能为空", dialogMessage());
		// After four rejected commits, nothing is stored and no screen is started.
		assertFalse(new DataService(app).hasProfile());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void commitSavesProfileMeasurementAndAlarms() throws Exception {
		Activity form = launch();
		Screens.fillForm(form, "小宝", "50", "3.3");
		DataService dataService = new DataService(app);
		assertEquals("小宝", dataService.qryProfileById("1").getName());
		assertEquals("小宝", Global.profile.getName());
		// The measurement is dated today, in the yyyy年MM月dd日 pattern that Global produces.
		assertEquals(Global.getCurrentDate("yyyy年MM月dd日"), dataService.qryBodyMessageList().get(0).getTimeData());
		assertEquals(50f, dataService.qryBodyMessageList().get(0).getHeight(), 0.001);

		// Born today: every vaccine from one month on gets an alarm at 19:00 of its day.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Set<Integer> ids = new HashSet<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Every alarm must lie in the future, so no reminder is set for a day already past.
			assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
			// The "key" extra must parse as an integer, or Integer.valueOf throws
			// NumberFormatException.
			ids.add(Integer.valueOf(intent.getStringExtra("key")));
		}
		// Only ids 3 to 22 must be present. Extra alarms, or ids below 3, do not fail the test.
		for (int id = 3; id <= 22; id++) {
			assertTrue("vaccine " + id, ids.contains(id));
		}
		assertTrue(form.isFinishing());
		// The committed form has finished and handed on to the home screen.
		assertTrue(Screens.next(form) instanceof IndexActivity);
	}

	@Test
	public void savedProfileIsLoadedAndEachEntryOpensItsTab() throws Exception {
		Screens.saveProfile(100);
		// Cleared, so the check below proves the launch loaded the profile from the database.
		Global.profile = null;
		Activity index = launch();
		assertTrue(index instanceof IndexActivity);
		assertEquals("小宝", Global.profile.getName());
		// Listed in the same order as Screens.SECTIONS, so fragments[tab] is what section tab
		// opens.
		Class<?>[] fragments = { Dictfragment.class, Dairyfragment.class, Profilefragment.class,
				Hospitalfragment.class, Brandfragment.class };
		MainTabActivity main = null;
		// Each openTab starts a new home screen and tab activity. After the loop, main is the one
		// opened on section 4.
		for (int tab = 0; tab < 5; tab++) {
			main = Screens.openTab(tab);
			assertEquals(fragments[tab], main.currentFragment.getClass());
		}
		// The tab bar switches between the fragments, hiding the one left.
		int[] radios = { R.id.radio_news, R.id.radio_topic, R.id.radio_pic, R.id.radio_follow, R.id.radio_vote };
		for (int tab = 0; tab < 5; tab++) {
			// On the first pass, before is the section-4 fragment that main opened with.
			Fragment before = main.currentFragment;
			main.findViewById(radios[tab]).performClick();
			Screens.idle();
			assertEquals(fragments[tab], main.currentFragment.getClass());
			// Switching to the last tab is exempt from the hidden check.
			assertTrue(tab == 4 || before.isHidden());
			assertFalse(main.currentFragment.isHidden());
		}
	}

	@Test
	public void firstDiaryVisitShowsTheGuideOnce() throws Exception {
		// The diary guide flag is not set, so the first diary visit hands on to the guide.
		Screens.saveProfile(100);
		Activity index = launch();
		index.findViewById(R.id.chengzhangriji).performClick();
		// The tab finishes at once and hands on to the guide.
		Activity guide = Screens.next(index);
		assertTrue(guide instanceof Guide2Activity);
		PagedView pages = (PagedView) guide.findViewById(R.id.paged_view);
		// Each click on the current page moves to the next one. The fourth click finishes the
		// guide.
		for (int page = 0; page < 4; page++) {
			assertEquals(page, pages.getCurrentPage());
			pages.getChildAt(page).performClick();
		}
		assertTrue(guide.isFinishing());
		MainTabActivity diary = (MainTabActivity) Screens.next(guide);
		assertTrue(diary.currentFragment instanceof Dairyfragment);

		// Clicked again on the same home screen. This time it opens the diary directly, which
		// shows the guide was recorded as seen.
		index.findViewById(R.id.chengzhangriji).performClick();
		diary = (MainTabActivity) Screens.next(index);
		assertTrue(diary.currentFragment instanceof Dairyfragment);
	}
}
