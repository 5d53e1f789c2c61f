/*
 * Holds app-wide constants and shared state (server base addresses, the current profile, the
 * shared diary list) plus static helpers. Most helpers format or compare dates in the 年月日 pattern,
 * manage the voice folder on external storage, decode cached images at reduced size, or assemble
 * text for display. The helpers keep no state between calls; the public static fields are the only
 * shared state.
 */
package com.weldenia.babyshow.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.weldenia.babyshow.model.DairyBean;
import com.weldenia.babyshow.model.Profile;
import com.weldenia.babyshow.model.YingYu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Global {
	public static final String TAG = "babyshow";
	public static final boolean isDebug = true;
	
	public static final String BASE_URL = "http://app.nurseryhub.example/";
	
	public static final String SERVER_DOMAIN = "http://app.nurseryhub.example/";
	public static final String IMAGE_PATH_BASE_URL = SERVER_DOMAIN + "admin/upload/Image/";
	public static Profile profile;
	/**
	 * The reference is final but the list is mutable and shared by every caller.
	 */
	public static final List<DairyBean> dairyBeanList = new ArrayList<DairyBean>();

	public static final int GIF_IMAGE_MAX = 36;
	
	public static final String DATABASE_FILENAME = "data.sqlite";
	
	public static final float MAX_HEIGHT = 150.0f;
	public static final float MAX_WEIGHT = 30.0f;
	
	public static final String TEXT_TYPE = "text";
	public static final String IMAGE_TYPE = "image";
	public static final String GIF_TYPE = "gif";
	public static final String AUDIO_TYPE = "audio";

	public static final String GUANAI = "关爱";
	public static final String JIBING = "疾病";
	public static final String HULI = "护理";
	
	public static final String WEIYANG = "喂养";
	public static final String YINSHI = "饮食";
	public static final String ZAOJIAO = "早教";

	/**
	 * Read once when the class loads, so it reflects the storage root at that moment.
	 */
	public static final String VOICE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/babyshow";
	
	public static final String ALARM= "alarm";

	/**
	 * Parses the legacy string form of the API level; returns 0 if it is not a number.
	 */
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Fourteen digits, year down to second, with no separators.
	 */
	public static String getCurrentTimeString(){  
		long time = System.currentTimeMillis();  
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);  
		sdf.applyPattern("yyyyMMddHHmmss");
		return sdf.format(time);
	} 
	
	/**
	 * Counts days inclusively: equal dates give 1, consecutive dates 2. Unparseable input yields
	 * 0.
	 */
	public static int getCurrentDayNum(String beginDate,String endDate){
		int num = 0;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
		try {
			Date sd=sdf.parse(beginDate);
			Date ed=sdf.parse(endDate);
			long d=(ed.getTime()-sd.getTime())/(24*60*60*1000)+1;
			num = (int)d;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Measured against the current moment; the time already passed today is cut off by integer
	 * division, so a begin date of today gives 1.
	 */
	public static int getCurrentDayNum(String beginDate){
		int num = 0;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
		try {
			Date sd=sdf.parse(beginDate);
			Date ed=new Date();
			long d=(ed.getTime()-sd.getTime())/(24*60*60*1000)+1;
			num = (int)d;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Age text from startDay to today as whole years, then months, then days, each part left out
	 * when zero; unparseable input throws ParseException.
	 */
	public static String getOldInfo(String startDay) throws ParseException{
		int diffy = 0;
		int diffm = 0;
		int diffd = 0;
		String currentDate = getCurrentDate("yyyy年MM月dd日");
		DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(df.parse(startDay));
		c2.setTime(df.parse(currentDate));
		// Counts how many yearly steps stay on or before c2, then steps back once, leaving c1 at
		// the last anniversary not after c2; the month pass repeats this.
		while (!c1.after(c2)) {
			diffy++;
			c1.add(Calendar.YEAR, 1);// 比较年
		}
		diffy--;
		c1.add(Calendar.YEAR, -1);
		
		while (!c1.after(c2)) {
			diffm++;
			c1.add(Calendar.MONTH, 1);// 比较月
		}
		diffm--;
		c1.add(Calendar.MONTH, -1);

		// Not decremented, so the day count is inclusive: when c1 lands exactly on c2 it is 1. For
		// a start date equal to today the result is 1天.
		while (!c1.after(c2)) {
			diffd++;
			c1.add(Calendar.DATE, 1);// 比较天
		}
		
		
		// A 30-day remainder is shown as one more month.
		if (diffd == 30){
			diffd = 0;
			diffm ++;
		}
		
		String result = "";
		
		if (diffy != 0){
			result += diffy + "年";
		}
		if (diffm != 0){
			result += diffm + "月";
		}
		if (diffd != 0){
			result += diffd + "天";
		}
		
		return result;
	}
	
	/**
	 * Same steps as the one-argument form, measured to endDay instead of today.
	 */
	public static String getOldInfo(String startDay, String endDay) throws ParseException{
		int diffy = 0;
		int diffm = 0;
		int diffd = 0;
		DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(df.parse(startDay));
		c2.setTime(df.parse(endDay));
		while (!c1.after(c2)) {
			diffy++;
			c1.add(Calendar.YEAR, 1);// 比较年
		}
		diffy--;
		c1.add(Calendar.YEAR, -1);
		
		while (!c1.after(c2)) {
			diffm++;
			c1.add(Calendar.MONTH, 1);// 比较月
		}
		diffm--;
		c1.add(Calendar.MONTH, -1);

		while (!c1.after(c2)) {
			diffd++;
			c1.add(Calendar.DATE, 1);// 比较天
		}
		
		
		if (diffd == 30){
			diffd = 0;
			diffm ++;
		}
		
		String result = "";
		
		if (diffy != 0){
			result += diffy + "年";
		}
		if (diffm != 0){
			result += diffm + "月";
		}
		if (diffd != 0){
			result += diffd + "天";
		}
		
		return result;
	}
	
	public static String getCurrentDate(String format){
		Calendar day = Calendar.getInstance();
		// Adding zero days leaves the calendar on today.
		day.add(Calendar.DATE, 0);
		SimpleDateFormat sdf = new SimpleDateFormat(format);      
		return sdf.format(day.getTime());
	}
	
	public static String getPath(String path){
		return VOICE_PATH+"/"+path;
	}
	
	public static String getCurrentTime(){
		return timeChangeString(System.currentTimeMillis());
	} 
	
	public static String timeChangeString(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);  
		sdf.applyPattern("yyyy年MM月dd日");
		return sdf.format(time);
	}
	
	/**
	 * Creates the voice folder only when external storage is mounted; the true result does not
	 * depend on mkdir succeeding.
	 */
	public static boolean preparPath(){
		boolean right = false;
		String sdStatus = Environment.getExternalStorageState();
		if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
			isExist();
			right = true;
		}
		return right;
	}
	
	/**
	 * Requests a sample size of 10 to shrink the bitmap and save memory. A missing file gets its
	 * parent folders created and yields null, as does any read or decode failure.
	 */
	public static Bitmap getImageInCache(String url) {
		Bitmap image = null;
		try {
			File file = new File(url);
			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inDither = false;
			bfOptions.inPurgeable = true;
			bfOptions.inInputShareable = true;
			bfOptions.inTempStorage = new byte[32 * 1024];
			bfOptions.inSampleSize = 10;

			FileInputStream fs = null;

			try {
				if (file.exists()) {
					fs = new FileInputStream(file);
				} else {
					file.getParentFile().mkdirs();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				if (fs != null) {
					image = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
							bfOptions);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
	
	/**
	 * mkdir makes only the last level, so the storage root must already exist.
	 */
	public static void isExist(){
		File file = new File(VOICE_PATH);
		if (!file.exists()){
			file.mkdir();
		}
	}
	
	/**
	 * Joins each non-empty field, prefixed by its bracketed heading, in a fixed order; all fields
	 * empty or null give an empty string.
	 */
	public static String getAllString(YingYu yingYu) {
		String string = "";
		if (yingYu.getDefinition() != null && !yingYu.getDefinition().equals("")) {
			string += "【婴语解读】" + yingYu.getDefinition();
		}
		if (yingYu.getStory() != null && !yingYu.getStory().equals("")) {
			string += "【婴语故事】" + yingYu.getStory();
		}
		if (yingYu.getComment() != null && !yingYu.getComment().equals("")) {
			string += "【禾苗母婴营养研究中心专家团建议】" + yingYu.getComment();
		}
		if (yingYu.getSolution() != null && !yingYu.getSolution().equals("")) {
			string += "【父母应该怎么做】" + yingYu.getSolution();
		}
		if (yingYu.getTips() != null && !yingYu.getTips().equals("")) {
			string += "【特别提醒】" + yingYu.getTips();
		}
		return string;
	}

	/**
	 * The number typed in a height or weight field. Text that is no number, such as a lone ".",
	 * counts as 0, which the forms refuse as not real.
	 */
	public static float getFloat(String text) {
		// Float.parseFloat throws NullPointerException on null, which this catch does not handle.
		try {
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
