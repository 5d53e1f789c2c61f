/*
 * Tests the utility section (number 3), with the stub server started before and stopped after each
 * test, since the tab's lookups go to it. Location fixes are fed through Robolectric's location
 * manager shadow, and waitFor covers city lookups that finish off the main thread. The tests cover
 * the city list and its search, the offer of the located city, hospital distances, and removal of
 * the location listener. They also follow the vaccine list, a reminder alarm firing into a
 * notification that reopens the tab, and LocationUtil's city and distance results.
 */
package com.weldenia.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.model.DairyBean;
import com.weldenia.babyshow.receiver.AlarmReceiver;
import com.weldenia.babyshow.util.Global;
import com.weldenia.babyshow.util.LocationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The utility tab: hospitals by city, vaccines and their reminders. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Runs before every test, so each test starts with the server up, including the last one,
		// which stops it early.
		StubServer.start();
	}

	@After
	public void stopServer() {
		// @After runs even when a test fails, so the server never carries over into the next test.
		StubServer.stop();
	}

	private static Location location(double lat, double lng) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamped with the current time, so the fix is recent when the tab receives it.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static List<String> items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> items = new ArrayList<String>();
		// Starts after the header rows, which the list's adapter counts first, so the search
		// header is not counted as a city. Each item is recorded through its toString.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			items.add(String.valueOf(adapter.getItem(i)));
		}
		return items;
	}

	@Test
	public void citiesAreSortedAndSearched() throws Exception {
		Screens.saveProfile(100);
		MainTabActivity main = Screens.openTab(3);
		main.findViewById(R.id.hospital).performClick();
		Screens.idle();
		ListView cities = (ListView) main.findViewById(R.id.city_listView);
		// The cities are expected in pinyin order (Beijing, Chengdu, Guangzhou, Shanghai,
		// Tianjin), not in code-point order.
		assertEquals("[北京, 成都, 广州, 上海, 天津]", items(cities).toString());
		// Child 0 is the header row, which holds the search field and its cancel button.
		View head = cities.getChildAt(0);
		((EditText) head.findViewById(R.id.editText1)).setText("州");
		assertEquals("[广州]", items(cities).toString());
		View cancel = head.findViewById(R.id.search_cancel_but);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		// Cancelling restores all five cities and hides the cancel button again.
		assertEquals(5, items(cities).size());
		assertEquals(View.GONE, cancel.getVisibility());
		// Back leaves the city list and shows the utility menu again.
		main.onBackPressed();
		assertEquals(View.VISIBLE, main.findViewById(R.id.hospital).getVisibility());
	}

	@Test
	public void locatedCityIsOfferedAndItsHospitalsShowDistances() throws Exception {
		Screens.saveProfile(100);
		MainTabActivity main = Screens.openTab(3);
		LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is off here, so the tab listens to GPS.
		Location fix = location(39.95, 116.30);
		// Set to GPS because the tab listens only to that provider here, so a network fix would
		// not be delivered.
		fix.setProvider(LocationManager.GPS_PROVIDER);
		shadowOf(manager).simulateLocation(fix);
		// The city lookup for the fix finishes off the main thread, so the test polls instead of
		// asserting at once.
		Screens.waitFor(() -> main.tempCity != null);
		assertEquals("北京", main.tempCity);

		main.findViewById(R.id.hospital).performClick();
		// With a located city, the hospital entry opens a CityDialog offering that city instead of
		// opening the list straight away.
		CityDialog dialog = (CityDialog) ShadowDialog.getLatestDialog();
		assertEquals("北京", ((TextView) dialog.findViewById(R.id.city_name)).getText());
		dialog.findViewById(R.id.okButton).performClick();
		Screens.idle();
		assertTrue(!dialog.isShowing());
		assertEquals("北京", ((TextView) main.findViewById(R.id.cityButton)).getText());
		ListView hospitals = (ListView) main.findViewById(R.id.hospital_listView);
		// The child count is the number of rows laid out, two for Beijing.
		assertEquals(2, hospitals.getChildCount());
		View first = hospitals.getChildAt(0);
		assertEquals("北京儿童医院", ((TextView) first.findViewById(R.id.chineseName)).getText());
		assertEquals("西城区南礼士路56号", ((TextView) first.findViewById(R.id.address)).getText());
		// Expects the exact string LocationUtil builds from the fix to the hospital, so the row
		// uses the same formatting.
		assertEquals(LocationUtil.getDistance(39.95, 116.30, 39.9134, 116.3544),
				((TextView) first.findViewById(R.id.distance)).getText());

		main.findViewById(R.id.cityButton).performClick();
		// The city button opens the city list.
		assertEquals(View.VISIBLE, main.findViewById(R.id.city_layout).getVisibility());
	}

	@Test
	public void locationListenerEndsWithItsProviderOrItsScreen() throws Exception {
		Screens.saveProfile(100);
		MainTabActivity closed = Screens.openTab(3);
		LocationManager manager = (LocationManager) closed.getSystemService(Context.LOCATION_SERVICE);
		// Destroying the screen must leave no location listener registered.
		Screens.destroy(closed);
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

		// The provider goes off while the fix's city is still being looked up.
		MainTabActivity main = Screens.openTab(3);
		Location fix = location(39.95, 116.30);
		fix.setProvider(LocationManager.GPS_PROVIDER);
		shadowOf(manager).simulateLocation(fix);
		// Turned off right after the fix, while its lookup is still running. The city must still
		// arrive, but publicLocation ends null.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Screens.waitFor(() -> main.tempCity != null);
		assertEquals("北京", main.tempCity);
		assertNull(main.publicLocation);
	}

	@Test
	public void vaccineSchedule() throws Exception {
		Screens.saveProfile(100);
		MainTabActivity main = Screens.openTab(3);
		main.findViewById(R.id.vaccine).performClick();
		Screens.idle();
		ListView list = (ListView) main.findViewById(R.id.vaccine_layout);
		// All 22 vaccines are listed. The first row is the dose due within 24 hours of birth.
		assertEquals(22, list.getAdapter().getCount());
		assertEquals("出生24小时内", ((TextView) list.getChildAt(0).findViewById(R.id.vaccine_time)).getText());
		assertEquals("乙肝疫苗（第1剂）", ((TextView) list.getChildAt(0).findViewById(R.id.vaccine_name)).getText());
	}

	@Test
	public void vaccineAlarmPostsANotificationThatOpensTheUtilityTab() throws Exception {
		Activity form = Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Screens.fillForm(form, "小宝", "50", "3.3");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Takes one scheduled reminder and its saved intent, to run it by hand below.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Intent fired = shadowOf(alarm.operation).getSavedIntent();

		// AlarmReceiver is run as a service here: it is created, then given one start command with
		// flags 0 and start id 1.
		Robolectric.buildService(AlarmReceiver.class, fired).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("婴语大典", shadowOf(notification).getContentTitle());
		// The notification's text is the alarm's "value" extra.
		assertEquals(fired.getStringExtra("value"), shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();

		// A fresh process: the home screen never ran, and the tabs read the profile.
		Global.profile = null;
		// A diary is stored directly, because this path never passes through the home screen.
		DairyBean diary = new DairyBean();
		diary.setTitle(Global.getCurrentTime());
		diary.setType(Global.TEXT_TYPE);
		diary.setContent("第一次笑");
		new DataService(app).saveDairy(diary, false);
		// Guides are marked seen, so switching tabs shows the fragments and not a guide.
		app.getSharedPreferences("guideInfo", 0).edit().putBoolean("isChengZhangGuided", true)
				.putBoolean("isDanganGuided", true).commit();
		// The notification's intent opens the tab activity directly on the utility fragment.
		MainTabActivity main = (MainTabActivity) Screens.start(open);
		assertTrue(main.currentFragment instanceof Hospitalfragment);
		main.findViewById(R.id.radio_pic).performClick();
		Screens.idle();
		View profile = ((Profilefragment) main.currentFragment).profileView;
		assertEquals("小宝", ((TextView) profile.findViewById(R.id.baby_name)).getText());
		// The age text must match Global.getOldInfo applied to the birth of the reloaded profile.
		assertEquals(Global.getOldInfo(Global.profile.getBirth()),
				((TextView) profile.findViewById(R.id.baby_age)).getText());
		main.findViewById(R.id.radio_topic).performClick();
		Screens.idle();
		assertEquals(2, ((ListView) ((Dairyfragment) main.currentFragment).dairyView
				.findViewById(R.id.dairy_listView)).getChildCount());
	}

	@Test
	public void locationUtilCityAndDistance() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With no fix available, the Activity overload returns the message string, not null.
		assertEquals("无法获取地理信息", LocationUtil.getCity(activity));
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The city for the fix comes from the stub server, which must still be running here.
		shadowOf(manager).simulateLocation(location(31.2, 121.5));
		assertEquals("上海", LocationUtil.getCity(activity));

		String distance = LocationUtil.getDistance(39.9087, 116.3975, 31.2304, 121.4737);
		double km = Double.parseDouble(distance.replace("km", ""));
		// Beijing to Shanghai is about 1,068 km, so the range 1060 to 1075 allows for rounding.
		// The suffix "km" is stripped before parsing.
		assertTrue(distance, km > 1060 && km < 1075);
		// A zero distance has no leading zero. 0.01° of latitude is about 1.11 km, which is shown
		// with one decimal as "1.1km".
		assertEquals(".0km", LocationUtil.getDistance(30, 104, 30, 104));
		assertEquals("1.1km", LocationUtil.getDistance(30, 104, 30.01, 104));

		StubServer.stop();
		// With the server stopped, the Location overload returns null, unlike the Activity
		// overload's message string.
		assertNull(LocationUtil.getCity(location(30.7, 104.0)));
	}
}
