/*
 * Hosts five tab fragments under a RadioGroup and swaps them by hiding and showing, so each tab
 * keeps its state once created. The first visit to the second and third tabs goes to a guide
 * screen instead, and a flag in shared preferences stops it from showing again. A diary jump takes
 * two steps: the "activity_change" broadcast looks up a dictionary entry and switches to tab 0,
 * and the next "fragment_start" broadcast shows that entry's detail. Location updates feed a
 * background city lookup that reports back through the Handler, which then stops the updates.
 * onCreate registers the receivers and the location request, and onStart selects the radio button
 * whose check event builds the fragment.
 */
package com.weldenia.babyshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.RadioGroup;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.fragment.MyFragment;
import com.weldenia.babyshow.model.DairyBean;
import com.weldenia.babyshow.model.YingYu;
import com.weldenia.babyshow.util.Global;
import com.weldenia.babyshow.util.LocationUtil;

import java.text.ParseException;

public class MainTabActivity extends FragmentActivity {
	public MyFragment currentFragment;
	/**
	 * Selected tab, 0 to 4 in the order news, topic, pic, follow, vote; checkIndex and makeDetail
	 * treat any other value as 0.
	 */
	private int tabIndex = 0;
	/**
	 * Radio id last handled by the listener, 0 before the first selection; a repeated check of the
	 * same id does nothing.
	 */
	private int indexId = 0;
	private SharedPreferences guideinfo;
	private boolean isActivityChange = false; // 是否等待fragment启动后显示日记对应的详情
	/**
	 * Both guide flags are reloaded from guideinfo in onStart and set to true here once a guide
	 * has been launched.
	 */
	private boolean isDanganGuided = false;
	private boolean isChengZhangGuided = false;

	private IntentFilter intentFilter;

	private IntentFilter intentFilter2;

	private RadioGroup radioGroup;
	private LocationManager locationManager;
	private YingYu yingYu;

	String tempCity; // 当前城市名称
	Location publicLocation = null; // 当前地址信息

	/**
	 * Maps radio ids to tabIndex and shows the fragment through makeDetail; topic and pic may
	 * launch a guide instead.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Log.d("tag", "$$$$$$$$$$$$tabIndex = " + tabIndex);

			switch (checkedId) {
			case R.id.radio_news:

				if (indexId != R.id.radio_news) {
					tabIndex = 0;
					makeDetail();
					Log.d("tag", "!!!! = 0");
					indexId = R.id.radio_news;
				}
				break;
			case R.id.radio_topic:

				if (indexId != R.id.radio_topic) {
					indexId = R.id.radio_topic;
					Log.d("tag", "isChengZhangGuided = " + isChengZhangGuided);
					// The flag is committed before leaving, so returning to this tab opens the
					// fragment directly; indexId is already updated although no fragment is shown
					// before finish().
					if (!isChengZhangGuided) {
						guideinfo.edit().putBoolean("isChengZhangGuided", true)
								.commit(); // 完成成长试图镶嵌引导
						isChengZhangGuided = true;

						Intent intent = new Intent();
						intent.setClass(MainTabActivity.this,
								Guide2Activity.class);
						intent.putExtra("tabIndex", 1);
						startActivity(intent);
						finish();
					} else {
						tabIndex = 1;
						makeDetail();
					}

				}
				break;
			case R.id.radio_pic:

				if (indexId != R.id.radio_pic) {
					indexId = R.id.radio_pic;
					if (!isDanganGuided) {
						guideinfo.edit().putBoolean("isDanganGuided", true)
								.commit(); // 完成档案试图镶嵌引导
						isDanganGuided = true;

						Intent intent = new Intent();
						intent.setClass(MainTabActivity.this,
								Guide2Activity.class);
						intent.putExtra("tabIndex", 2);
						startActivity(intent);
						finish();

					} else {
						tabIndex = 2;
						makeDetail();

					}

				}
				break;
			case R.id.radio_follow:

				if (indexId != R.id.radio_follow) {
					indexId = R.id.radio_follow;
					tabIndex = 3;
					makeDetail();
					Log.d("tag", "!!!! = 3");
				}

				break;
			case R.id.radio_vote:
				if (indexId != R.id.radio_vote) {
					indexId = R.id.radio_vote;
					tabIndex = 4;
					makeDetail();
					Log.d("tag", "!!!! = 4");
				}
				break;
			// Any other id is handled as the news tab.
			default:
				if (indexId != R.id.radio_news) {
					indexId = R.id.radio_news;
					tabIndex = 0;
					makeDetail();
					Log.d("tag", "!!!! = 0");
				}
				break;

			}

		}
	};

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {
			// A null location makes updateWithNewLocation post message 11, which stops the
			// updates.
			MainTabActivity.this.updateWithNewLocation(null);
			Log.d("tag", "获取到不到位置 ！！");
			publicLocation = null;

		}

		@Override
		public void onLocationChanged(Location location) {
			MainTabActivity.this.updateWithNewLocation(location);
			Log.d("tag", "获取到位置 = " + location);
			// publicLocation is set after the lookup thread starts; the thread only uses the
			// copied coordinates.
			publicLocation = location;

		}

	};

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// On ParseException the trace is printed and Global.profile keeps its previous value.
			Global.profile = new DataService(this).qryProfileById("1");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.main_tab_activity);

		guideinfo = getSharedPreferences("guideInfo", MODE_PRIVATE);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// The network provider is used if it is enabled; otherwise GPS is requested even if it is
		// also off.
		String provider;
		if (locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else {
			provider = LocationManager.GPS_PROVIDER;
		}

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// Seeds publicLocation with the last fix, which may be null until onLocationChanged runs.
		publicLocation = locationManager.getLastKnownLocation(provider);
		// Updates come at most every 800 ms and only after at least 10 m of movement; they are
		// stopped in onDestroy or by handler messages 10 and 11.
		locationManager.requestLocationUpdates(provider, 800, 10,
				locationListener);
		
		
		// Without a tabIndex extra the field keeps 0, the news tab.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tabIndex = bundle.getInt("tabIndex", 0);
		}

		// 注册日记跳转广播
		intentFilter = new IntentFilter();
		intentFilter.addAction("activity_change");
		registerReceiver(broadcastReceiver, intentFilter);

		
		intentFilter2 = new IntentFilter();
		intentFilter2.addAction("fragment_start");
		registerReceiver(fragmentStartBroadcastReceiver, intentFilter2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the two registerReceiver() calls and the location request in onCreate().
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(fragmentStartBroadcastReceiver);
		locationManager.removeUpdates(locationListener);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Read on every start so flags committed by an earlier instance are seen.
		isDanganGuided = guideinfo.getBoolean("isDanganGuided", false);
		isChengZhangGuided = guideinfo.getBoolean("isChengZhangGuided", false);

		// The listener must be attached before checkIndex, so the check it makes reaches
		// makeDetail and shows a fragment.
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		checkIndex();
	}

	/**
	 * 按照tabIndex值 更正对应的view
	 */
	private void checkIndex() {
		// Only selects the radio button; the fragment change comes from checkedChangeListener.
		switch (tabIndex) {
		case 0:
			radioGroup.check(R.id.radio_news);
			break;
		case 1:
			radioGroup.check(R.id.radio_topic);
			break;
		case 2:
			radioGroup.check(R.id.radio_pic);
			break;
		case 3:
			radioGroup.check(R.id.radio_follow);
			break;
		case 4:
			radioGroup.check(R.id.radio_vote);
			break;
		default:
			radioGroup.check(R.id.radio_news);
			break;
		}
	}

	/**
	 * 按照tabIndex值 显示对应的fragment
	 */
	private void makeDetail() {
		// Tags double as FragmentManager tags, so showDetails finds the same instance on later
		// switches.
		switch (tabIndex) {
		case 0:
			showDetails("dict");
			break;
		case 1:
			showDetails("dairy");
			break;
		case 2:
			showDetails("profile");
			break;
		case 3:
			showDetails("hospital");
			break;
		case 4:
			showDetails("brand");
			break;
		default:
			showDetails("dict");
			break;
		}
	}

	public void showDetails(String tag) {
		// Reuses the fragment added earlier under this tag; a new one is created only on the first
		// visit.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (fragment == null) {

			if (tag.equals("dict")) {
				fragment = new Dictfragment();
			} else if (tag.equals("dairy")) {
				fragment = new Dairyfragment();
			} else if (tag.equals("profile")) {
				fragment = new Profilefragment();
			} else if (tag.equals("hospital")) {
				fragment = new Hospitalfragment();
			} else if (tag.equals("brand")) {
				fragment = new Brandfragment();
			}

			ft.add(R.id.tabcontent, fragment, tag);
			ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
		}

		// The first call has nothing to hide: the added fragment is committed alone and is visible
		// by default, and one restored hidden is shown. Later calls hide the old fragment and show
		// the new one in one transaction, so tab state survives switching.
		if (currentFragment != null) {
			ft.hide(currentFragment);
			ft.show(fragment);
			ft.commit();
		} else {
			ft.show(fragment);
			ft.commit();
		}
		// The cast requires every tab fragment to be a MyFragment; the helper methods below cast
		// it again to the concrete tab type.
		currentFragment = (MyFragment) fragment;
	}

	
	@Override
	public void onBackPressed() {
		// Back handling goes wholly to the visible fragment; this activity adds no default
		// behaviour.
		currentFragment.onBackPressed();
	}

	/**
	 * 显示详情
	 * 
	 * @param yingYu
	 */
	public void showDictDetailView(YingYu yingYu) {
		((Dictfragment) currentFragment).showDetailView(yingYu);
	}

	/**
	 * 显示详情(从宝宝日记过来)
	 * 
	 * @param yingYu
	 */
	public void showDetailViewFromDairy(YingYu yingYu) {
		((Dictfragment) currentFragment).showDetailViewFromDairy(yingYu);
	}

	/**
	 * 查看同类
	 * 
	 * @param yingYu
	 */
	public void showTypeDetailView(YingYu yingYu) {
		((Dictfragment) currentFragment).showTypeDetailView(yingYu);
	}

	/**
	 * 查看同类
	 * 
	 * @param type
	 */
	public void showTypeDicView(String type) {
		((Dictfragment) currentFragment).showTypeDicViewByTypeOrSearch(type, true);
	}

	/**
	 * 日记详情查看
	 * 
	 * @param dairyBean
	 */
	public void showDairyDetailView(DairyBean dairyBean) {
		((Dairyfragment) currentFragment).showDairyDetailView(dairyBean);
	}
	
	/**
	 * 刷新日记列表
	 */
	public void refushDairyView(){
		((Dairyfragment) currentFragment).refush();
	}
	
	/**
	 * Like the helpers above, this cast works only while the hospital tab is current; from any
	 * other tab it throws ClassCastException.
	 */
	public void showHospitalList(String city){
		((Hospitalfragment) currentFragment).showHospitalList(city);
	}
	
	
	
	/**
	 * 接收宝宝日记跳转广播，按名称查询词条并切换到小智页
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Carries the diary entry's name; the lookup itself runs in the handler under message
			// 0.
			final String name = intent.getStringExtra("name");
			Log.e("tag", name);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			msg.setData(bundle);
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};

	/**
	 * fragment启动广播，如果是由日记跳转过来的，则显示对应的详情
	 */
	private BroadcastReceiver fragmentStartBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first fragment start after a diary jump shows the detail; clearing the flag
			// stops later starts from repeating it.
			if (isActivityChange) {
				handler.sendEmptyMessage(1);
				isActivityChange = false;
			}

		}

	};

	
	
	/**
	 * Messages 0 and 1 are the two steps of the diary jump; 10 and 11 end location tracking with
	 * or without a city.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				String name = msg.getData().getString("name");
				DataService dataService = new DataService(
						MainTabActivity.this);
				// The entry is kept in yingYu until the dict fragment reports its start and
				// message 1 shows it.
				yingYu = dataService.qryDictionaryByName(name);

				// Switching through checkIndex goes through the radio listener, so tab 0 is shown
				// the same way as a user tap.
				tabIndex = 0;
				checkIndex();
				isActivityChange = true;

				break;
			}
			case 1:
				showDetailViewFromDairy(yingYu); // 显示详情
				break;
			case 10:
				// A single city lookup is enough, so updates stop after the first result.
				locationManager.removeUpdates(locationListener);
				Log.d("tag", "tempCity = " + tempCity);
				// A provider turned off while the lookup ran has cleared publicLocation.
				if (publicLocation != null) {
					Log.d("tag", "publicLocation.getLatitude() = " + publicLocation.getLatitude());
					Log.d("tag", "publicLocation.getLongitude() = " + publicLocation.getLongitude());
				}
				
				
				
				break;
			case 11:
				locationManager.removeUpdates(locationListener);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * 根据新位置获取城市名称
	 * 
	 * @param location
	 */
	private void updateWithNewLocation(Location location) {

		if (location != null) {
			// The coordinates are copied into finals because the lookup thread outlives this call.
			final double lat = location.getLatitude();
			final double lng = location.getLongitude();
			// 根据经纬读获取城市名称
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.d("tag", "正在获取城市名称。。。。");
					// The lookup runs off the main thread; tempCity is written here and read on
					// the main thread once message 10 arrives.
					tempCity = LocationUtil.getCity(lat, lng);
					Log.d("tag", "获取城市名称 = " + tempCity);
					handler.sendEmptyMessage(10);
				}
			}).start();

		} else {
			// No location means no lookup, so updates are stopped through message 11.
			handler.sendEmptyMessage(11);
		}

	}
}
