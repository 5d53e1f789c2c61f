/*
 * Turns a position into a city name and measures distances between coordinate pairs.
 * getCity(Activity) takes the network provider's last known fix, and both that path and
 * getCity(Location) end in getCity(lat, lng), which queries a reverse-geocoding web service over
 * HTTP and picks the locality from the JSON reply. The distance helpers convert degrees to radians
 * and apply the haversine formula on a spherical Earth.
 */
package com.weldenia.babyshow.util;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationUtil {
	/**
	 * Uses only the last known network fix. The listener registered here (2 s / 10 m) is removed
	 * before return. The call blocks on an HTTP request, so run it off the UI thread.
	 */
	public static String getCity(Activity activity) {
		String provider = null;
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		provider = LocationManager.NETWORK_PROVIDER;

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		String city = "";

		// A null last fix gives the fixed message from updateWithNewLocation rather than a city.
		Location lastLocation = locationManager.getLastKnownLocation(provider);
		locationManager.requestLocationUpdates(provider, 2000, 10, locationListener);
		city = updateWithNewLocation(lastLocation);
		locationManager.removeUpdates(locationListener);
		return city;
	}

	private static final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
		}

		public void onProviderDisabled(String provider) {
			updateWithNewLocation(null);

		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}
	};

	/**
	 * Returns the geocoded city, which may be null when the lookup finds none, or the fixed
	 * message when location is null.
	 */
	private static String updateWithNewLocation(Location location) {
		double lat = 500;
		double lng = 500;
		String city = "";
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			city = getCity(lat, lng);
		} else {
			city = "无法获取地理信息";
		}
		return city;
	}

	/**
	 * location must not be null; its coordinates go straight to the lookup.
	 */
	public static String getCity(Location location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		return getCity(lat, lng);
	}

	/**
	 * Blocks on the network. Returns null if the reply has no matching component or any network or
	 * JSON error occurs.
	 */
	public static String getCity(double lat, double lng) {
		String city = null;
		String url = "http://maps.google.com/maps/api/geocode/json?latlng="
			+ lat + "," + lng + "&language=zh-CN&sensor=true";
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();

			BufferedReader buffReader = new BufferedReader(
					new InputStreamReader(entity.getContent()));
			StringBuffer strBuff = new StringBuffer();
			// Reads the body line by line; line breaks are dropped, which JSON parsing does not
			// need.
			for (String result = buffReader.readLine(); result != null;) {
				strBuff.append(result);
				result = buffReader.readLine();
			}
			String resultString = strBuff.toString();

			if (resultString != null && resultString.length() > 0) {

				JSONObject jsonObj = new JSONObject(resultString);
				JSONArray array = jsonObj.getJSONArray("results");
				boolean getCity = false;
				// Results are scanned in order and the first match wins.
				for (int i = 0; i < array.length() && !getCity; i++) {
					JSONArray address_components = array.getJSONObject(i)
					.getJSONArray("address_components");
					for (int j = 0; j < address_components.length(); j++) {
						String types = address_components.getJSONObject(j)
						.getJSONArray("types").toString();
						// Matches only a types array that serializes exactly to these two entries
						// in this order; extra or reordered types are skipped.
						if (types.equals("[\"locality\",\"political\"]")) {
							city = address_components.getJSONObject(j)
							.getString("short_name");
							getCity = true;
							Log.e("tag", "city = " + city);
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after an error so the connection is released.
			httpGet.abort();
		}
		return city;
	}
	/** 
	 * 地球 半径 m 
	 */  
	private static final double EARTH_RADIUS = 6378137.0;  

	private static double rad(double d){  
		return d * Math.PI / 180.0;  
	}  

	/** 
	 * 根据经纬度，计算两点间的大圆距离（米）
	 */  
	private static double GetDistance(double lat_a, double lng_a, double lat_b , double lng_b )  {  
		double radLat_a = rad(lat_a);  
		double radLat_b = rad(lat_b);  
		double a = radLat_a - radLat_b;  
		double b = rad(lng_a) - rad(lng_b) ;  
		// Haversine central angle times the radius gives the distance in metres.
		double result =  2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +  
				Math.cos(radLat_a)*Math.cos(radLat_b)*Math.pow(Math.sin(b/2),2)))*EARTH_RADIUS;  
		// Math.round gives a long and the division is integral, so the result is whole metres:
		// 1234.5678 m becomes 1234.
		result = Math.round(result * 10000) / 10000;  
		return result;  
	}  

	public static String getDistance(double lat_a , double lng_a , double lat_b , double lng_b ) {
		double result = GetDistance(lat_a, lng_a, lat_b, lng_b);
		DecimalFormat df = new DecimalFormat("###.0");
		// Metres to kilometres with one decimal and no forced integer digit: 1234 m gives 1.2km,
		// 500 m gives .5km.
		return df.format(result / 1000) + "km";
	}
}
