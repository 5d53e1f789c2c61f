/*
 * Robolectric tests of DataService on the database the app ships and of Global's date helpers.
 * Each test builds records with the profile, body or dairy factory methods, saves them through
 * DataService and reads them back through its query methods.
 */
package com.weldenia.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.model.BodyMessage;
import com.weldenia.babyshow.model.DairyBean;
import com.weldenia.babyshow.model.Profile;
import com.weldenia.babyshow.model.ReferenceBodyMessage;
import com.weldenia.babyshow.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** DataService on the database the app ships (res/raw/data.sql). */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
	private DataService dataService = new DataService(RuntimeEnvironment.getApplication());

	private static Profile profile(String name, String birth) {
		Profile profile = new Profile();
		profile.setId("1");
		profile.setEmail("user@mail.example");
		profile.setName(name);
		profile.setGender("男");
		profile.setBirth(birth);
		profile.setStartTime(birth);
		return profile;
	}

	@Test
	public void profileSaveAndDelete() throws Exception {
		assertFalse(dataService.hasProfile());
		assertNull(dataService.qryProfileById("1"));
		// Saving the same id twice must not fail, and the stored birth date comes back with month
		// and day padded to two digits.
		dataService.saveProfile(profile("小宝", "2026年3月5日"), true);
		dataService.saveProfile(profile("小宝", "2026年3月5日"), true);
		assertTrue(dataService.hasProfile());
		Profile saved = dataService.qryProfileById("1");
		assertEquals("小宝", saved.getName());
		assertEquals("2026年03月05日", saved.getBirth());

		dataService.delProfile(saved);
		assertFalse(dataService.hasProfile());
		// hasProfile is expected to keep answering after close.
		dataService.close();
		assertFalse(dataService.hasProfile());
	}

	private static BodyMessage body(String day, float height, float weight) {
		BodyMessage body = new BodyMessage();
		body.setUid("1");
		body.setTimeData(day);
		body.setHeight(height);
		body.setWeight(weight);
		return body;
	}

	@Test
	public void bodyMessagesSaveUpdateAndMoveOntoARecord() throws Exception {
		dataService.saveOrUpdateBodyMessage(body("2026年03月05日", 50f, 3.3f), false);
		dataService.saveOrUpdateBodyMessage(body("2026年05月05日", 58f, 5.5f), false);
		dataService.saveOrUpdateBodyMessage(body("2026年04月05日", 54f, 4.2f), false);
		// A second save on an existing day replaces that day's record, so the three days give
		// three rows.
		dataService.saveOrUpdateBodyMessage(body("2026年04月05日", 55f, 4.4f), false);
		List<BodyMessage> list = dataService.qryBodyMessageList();
		assertEquals(3, list.size());
		// The list comes back in date order: the day saved third sits in the middle, carrying the
		// replacing height of 55.
		assertEquals("2026年04月05日", list.get(1).getTimeData());
		assertEquals(55f, list.get(1).getHeight(), 0.001);
		// The earliest saved day is returned as the initial date.
		assertEquals("2026年03月05日", dataService.qryBodyMessageinitDate());

		// A new birth date that already has a record overwrites it and drops the older ones.
		dataService.saveOrUpdateBodyMessageByTimeData("2026年03月05日", body("2026年04月05日", 56f, 4.5f), false);
		list = dataService.qryBodyMessageList();
		// Two rows remain, and the first now carries the overwritten record's new height.
		assertEquals(2, list.size());
		assertEquals(56f, list.get(0).getHeight(), 0.001);
	}

	@Test
	public void referenceGrowthMonthsBecomeDays() throws Exception {
		List<ReferenceBodyMessage> boys = dataService.qryReferenceBodyMessageList(true);
		List<ReferenceBodyMessage> girls = dataService.qryReferenceBodyMessageList(false);
		// Entry 6 of the monthly list is day 180, 30 days per step, and entry 44 of the daily list
		// is day 45, so the daily list starts at day 1.
		assertEquals(180, boys.get(6).getDayNumber());
		assertTrue(boys.get(6).getHeight() > girls.get(6).getHeight());
		List<ReferenceBodyMessage> days = dataService.qryReferenceBodyMessageDetailList(true);
		assertEquals(45, days.get(44).getDayNumber());
	}

	private static DairyBean dairy(String id, String day) {
		DairyBean dairy = new DairyBean();
		dairy.setId(id);
		dairy.setTitle(day);
		dairy.setType(Global.TEXT_TYPE);
		dairy.setContent("日记" + id);
		return dairy;
	}

	@Test
	public void sameDayDiariesNewestFirst() throws Exception {
		dataService.saveDairy(dairy("1", "2026年05月01日"), false);
		dataService.saveDairy(dairy("3", "2026年05月01日"), false);
		// Two diaries on the same day come back with the later-saved, higher id first.
		List<DairyBean> list = dataService.qryDairyList();
		assertEquals("3", list.get(0).getId());
		assertEquals("1", list.get(1).getId());
	}

	@Test
	public void hospitalsLeaveOutTheNoResultRow() {
		assertTrue(dataService.qryHospitalByCity("天津").isEmpty());
	}

	@Test
	public void globalDateHelpers() throws Exception {
		assertEquals("1年2月3天", Global.getOldInfo("2025年01月10日", "2026年03月12日"));
		// Day counts include both ends: the same date gives one day and day number 1.
		assertEquals("1天", Global.getOldInfo("2026年03月12日", "2026年03月12日"));
		// Exactly 30 counted days become a month.
		assertEquals("1月", Global.getOldInfo("2026年01月01日", "2026年01月30日"));
		assertEquals(1, Global.getCurrentDayNum("2026年03月12日", "2026年03月12日"));
		// Two dates 31 days apart give day number 32, and text that is not a full date gives 0.
		assertEquals(32, Global.getCurrentDayNum("2026年01月01日", "2026年02月01日"));
		assertEquals(0, Global.getCurrentDayNum("3月", "2026年02月01日"));
	}
}
