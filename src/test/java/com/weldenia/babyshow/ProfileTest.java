/*
 * Runs the profile tab under Robolectric: the baby's header and growth chart, changing the chart's
 * scale, tapping a point, adding a measurement and editing the baby's info. Every test starts from
 * openProfile, which saves a profile and opens tab 2, so profile is the fragment on screen. The
 * chart is read through canvas and lines, which reach the MyCanvas inside the scroll layout and
 * its private list of lines, while dialogMessage reads the alert a rejected form raised. The last
 * test edits the birth date and then checks that the stored profile, the birth measurement and the
 * vaccine alarms all move with it.
 */
package com.weldenia.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.line.BobyData;
import com.weldenia.babyshow.line.DataLine;
import com.weldenia.babyshow.line.Line;
import com.weldenia.babyshow.line.MyCanvas;
import com.weldenia.babyshow.line.Point;
import com.weldenia.babyshow.model.BodyMessage;
import com.weldenia.babyshow.util.Global;
import com.weldenia.babyshow.util.SaveOrUpdateAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The profile tab: growth chart, measurements and the baby's info. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Reads back the measurements and the profile that the forms save.
	 */
	private DataService dataService = new DataService(RuntimeEnvironment.getApplication());
	private MainTabActivity main;
	private Profilefragment profile;

	@Before
	public void openProfile() throws Exception {
		Screens.saveProfile(100);
		main = Screens.openTab(2);
		profile = (Profilefragment) main.currentFragment;
	}

	private MyCanvas canvas() {
		// The chart is the first child of the scroll layout.
		ViewGroup group = (ViewGroup) profile.profileView.findViewById(R.id.myscrollview_layout);
		return (MyCanvas) group.getChildAt(0);
	}

	private List<Line> lines() {
		// The chart keeps its lines in a private field, so it is read by reflection.
		return ReflectionHelpers.getField(canvas(), "lineList");
	}

	private static String dialogMessage() {
		// The message of the latest alert dialog, where the forms show their errors.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Fills in height and weight and submits at once; a rejected value raises an alert and saves
	 * nothing.
	 */
	private void addRecord(String height, String weight) {
		((EditText) profile.profileAddRecordView.findViewById(R.id.shengao_editText)).setText(height);
		((EditText) profile.profileAddRecordView.findViewById(R.id.tizhong_editText)).setText(weight);
		profile.profileAddRecordView.findViewById(R.id.commit_but).performClick();
	}

	@Test
	public void profileShowsBabyAndGrowthChart() throws Exception {
		assertEquals("小宝", ((TextView) profile.profileView.findViewById(R.id.baby_name)).getText());
		assertEquals(Global.getOldInfo(Global.profile.getBirth()),
				((TextView) profile.profileView.findViewById(R.id.baby_age)).getText());
		// The avatar drawable follows the stored gender.
		assertEquals(R.drawable.nan_icon, shadowOf(((ImageView) profile.profileView.findViewById(
				R.id.avatar_icon)).getDrawable()).getCreatedFromResId());
		List<Line> lines = lines();
		assertEquals(4, lines.size());
		assertEquals(1, lines.get(0).getPoints().size());
		assertEquals(18, lines.get(2).getPoints().size());
		assertTrue(lines.get(2).isDottedLine());

		Bitmap picture = Screens.picture(main, "target/profile.png");
		int referenceHeight = 0;
		for (int x = 0; x < picture.getWidth(); x++) {
			for (int y = 0; y < picture.getHeight(); y++) {
				int c = picture.getPixel(x, y);
				// Counts pixels near RGB (231, 184, 78), within 30 on red and green and 40 on
				// blue; more than 50 of them show that a curve of that colour was drawn.
				if (Math.abs(Color.red(c) - 231) < 30 && Math.abs(Color.green(c) - 184) < 30
						&& Math.abs(Color.blue(c) - 78) < 40) {
					referenceHeight++;
				}
			}
		}
		assertTrue("height curve pixels: " + referenceHeight, referenceHeight > 50);

		// A dotted line without data draws nothing.
		DataLine empty = new DataLine();
		empty.setDatalist(new ArrayList<BobyData>());
		empty.setDottedLine(true);
		// Draws one dotted line that has no data; the test passes if drawing it and taking the
		// screenshot do not throw.
		canvas().drawData(Arrays.asList(empty), 7, 0, MyCanvas.WEEK_DAY_TYPE,
				(View) ReflectionHelpers.getField(canvas(), "coordinateYLayout"));
		Screens.picture(main, "target/profile-empty.png");
	}

	@Test
	public void scaleStepsAndClamps() throws Exception {
		// The first record is past the first month: the birth record moved to day 45.
		BodyMessage body = new BodyMessage();
		body.setUid("1");
		body.setTimeData(Global.timeChangeString(System.currentTimeMillis() - 55 * 86400000L));
		body.setHeight(55f);
		body.setWeight(4.5f);
		// Saving under the birth date's key replaces the birth record with this one, dated 55 days
		// ago.
		dataService.saveOrUpdateBodyMessageByTimeData(Global.profile.getBirth(), body, false);
		profile.profileView.findViewById(R.id.unit_add).performClick();
		// One press on plus moves from week scale to month scale, and the chart still has its one
		// point.
		assertEquals(MyCanvas.MONTH_DAY_TYPE, (int) ReflectionHelpers.getField(canvas(), "dayType"));
		assertEquals(1, lines().get(0).getPoints().size());
		for (int i = 0; i < 3; i++) {
			profile.profileView.findViewById(R.id.unit_add).performClick();
		}
		// Further presses step the scale up; the checks after each press fix the order of the
		// scales from WEEK_DAY_TYPE through HALF_OF_A_YEAR_DAY_TYPE up to
		// ONE_AND_HALF_OF_A_YEAR_DAY_TYPE.
		assertEquals(MyCanvas.ONE_AND_HALF_OF_A_YEAR_DAY_TYPE, (int) ReflectionHelpers.getField(canvas(), "dayType"));
		profile.profileView.findViewById(R.id.unit_minus).performClick();
		assertEquals(MyCanvas.HALF_OF_A_YEAR_DAY_TYPE, (int) ReflectionHelpers.getField(canvas(), "dayType"));
		for (int i = 0; i < 3; i++) {
			profile.profileView.findViewById(R.id.unit_minus).performClick();
		}
		assertEquals(MyCanvas.WEEK_DAY_TYPE, (int) ReflectionHelpers.getField(canvas(), "dayType"));
	}

	@Test
	public void tappingAPointShowsBabyAndReferenceValues() {
		// Each point on the chart has a clickable child view; child 0 is the birth measurement.
		canvas().getChildAt(0).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		// The popup shows the baby's value next to the reference value for the same point.
		assertEquals("宝宝：50.0cm", ((TextView) content.findViewById(R.id.textView)).getText());
		assertEquals("参考：50.1cm", ((TextView) content.findViewById(R.id.cankao_textView)).getText());
	}

	@Test
	public void addingAMeasurementChecksSavesAndRedraws() throws Exception {
		profile.profileView.findViewById(R.id.addRecordBut).performClick();
		// The date field starts as today.
		assertEquals(Global.getCurrentTime(),
				((TextView) profile.profileAddRecordView.findViewById(R.id.data_text)).getText());
		addRecord("", "6");
		assertEquals("身高不能为空", dialogMessage());
		addRecord("134", "6");
		assertEquals("请输入真实的身高体重", dialogMessage());
		addRecord("60", "31");
		assertEquals("请输入真实的身高体重", dialogMessage());
		addRecord(".", "6");
		assertEquals("请输入真实的身高体重", dialogMessage());
		// None of the four rejected entries was stored; only the birth record remains.
		assertEquals(1, dataService.qryBodyMessageList().size());

		addRecord("60", "6");
		List<BodyMessage> saved = dataService.qryBodyMessageList();
		assertEquals(2, saved.size());
		assertEquals(Global.getCurrentTime(), saved.get(1).getTimeData());
		assertEquals(View.VISIBLE, profile.profileView.getVisibility());
		assertEquals(2, lines().get(0).getPoints().size());
		assertEquals(2, lines().get(1).getPoints().size());

		// The new point can be tapped on the same scale.
		Screens.idle();
		View area = null;
		for (int i = 0; i < canvas().getChildCount(); i++) {
			// Each tap area carries its Point as a tag, so the new point is found by its "60.0cm"
			// text.
			if (((Point) canvas().getChildAt(i).getTag()).getText().equals("60.0cm")) {
				area = canvas().getChildAt(i);
			}
		}
		area.performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("宝宝：60.0cm", ((TextView) content.findViewById(R.id.textView)).getText());
	}

	private Set<String> scheduledVaccines() {
		Set<String> ids = new TreeSet<String>();
		// Collects the "key" extra of every alarm scheduled with AlarmManager; the TreeSet sorts
		// them as strings and removes duplicates.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) main.getSystemService(
				Context.ALARM_SERVICE)).getScheduledAlarms()) {
			ids.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("key"));
		}
		return ids;
	}

	@Test
	public void editingTheInfoMovesTheBirthMeasurementAndTheAlarms() throws Exception {
		// The alarms the profile form set for a baby born 100 days ago: from 4 months on.
		SaveOrUpdateAlarm.addAlarm(main, Global.profile.getBirth());
		assertTrue(scheduledVaccines().contains("7"));
		profile.profileView.findViewById(R.id.editInfoBut).performClick();
		View editor = profile.profileEditorInfoView;
		// The form opens filled with the stored height.
		assertEquals("50.0", ((EditText) editor.findViewById(R.id.shengao_editText)).getText().toString());
		((EditText) editor.findViewById(R.id.info_name_editText)).setText("小花");
		editor.findViewById(R.id.sex_nv).performClick();
		((EditText) editor.findViewById(R.id.shengao_editText)).setText("151");
		// A height of 151 and the lone "." are both rejected before anything is stored.
		editor.findViewById(R.id.commit_but).performClick();
		assertEquals("请输入真实的身高体重", dialogMessage());
		((EditText) editor.findViewById(R.id.shengao_editText)).setText(".");
		editor.findViewById(R.id.commit_but).performClick();
		assertEquals("请输入真实的身高体重", dialogMessage());

		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.DATE, -200);
		editor.findViewById(R.id.info_bri_editText).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Moves the birth date back 200 days and confirms it with the positive button.
		picker.updateDate(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		((EditText) editor.findViewById(R.id.shengao_editText)).setText("49");
		editor.findViewById(R.id.commit_but).performClick();

		String newBirth = Global.timeChangeString(birth.getTimeInMillis());
		assertEquals("小花", dataService.qryProfileById("1").getName());
		assertEquals("女", dataService.qryProfileById("1").getGender());
		assertEquals(newBirth, dataService.qryProfileById("1").getBirth());
		List<BodyMessage> bodies = dataService.qryBodyMessageList();
		// Still one measurement: the birth record moved to the new birth date and took the new
		// height of 49, rather than a second record being added.
		assertEquals(1, bodies.size());
		assertEquals(newBirth, bodies.get(0).getTimeData());
		assertEquals(49f, bodies.get(0).getHeight(), 0.001);
		assertEquals("小花", ((TextView) profile.profileView.findViewById(R.id.baby_name)).getText());
		// The avatar switches to the girl's icon after "女" is picked.
		assertEquals(R.drawable.nv_icon, shadowOf(((ImageView) profile.profileView.findViewById(
				R.id.avatar_icon)).getDrawable()).getCreatedFromResId());
		// Born 200 days ago, the vaccines up to 6 months are past: only those from 8 months on stay.
		assertEquals("[12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22]", scheduledVaccines().toString());
	}
}
