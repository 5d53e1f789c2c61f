/*
 * Reschedules vaccine reminder alarms from a birth date and the vaccine table. addAlarm first
 * cancels each alarm whose id was saved under "alarm" in the "babyshow" preferences. It then
 * computes each vaccine's due date as the birth date plus the vaccine's year-month-day offset at
 * 19:00, and sets an RTC_WAKEUP alarm for each one still in the future. The new ids are saved back
 * as a comma-joined string, which lets the next call cancel exactly these alarms.
 */
package com.weldenia.babyshow.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.model.VaccineBean;
import com.weldenia.babyshow.receiver.AlarmReceiver;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 添加或者修改疫苗通知铃声设置
 *
 */
public class SaveOrUpdateAlarm {

	/**
	 * 当疫苗表中有数据发生变化时需要重新设置闹钟
	 * @param caller
	 * @param birthDay
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean addAlarm(Activity caller,String birthDay) throws ParseException{
		DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		SharedPreferences sharedPreferences = caller.getSharedPreferences("babyshow", Context.MODE_PRIVATE);
        String alarm = sharedPreferences.getString("alarm", "");
        DataService dataService = new DataService(caller);
        List<VaccineBean> allList = dataService.qryVaccine();
		/**
		 * 删除可能之前已经设置好的闹钟
		 */
		if(!alarm.equals("")){//如果之前有设置报警通知疫苗注射的话
			List<Integer> list = getIntListFromString(alarm);//将报警疫苗的ID全部取出
			for(int i =0 ;i<list.size();i++){//有多少个报警，就循环取消多少个预设的闹钟
				int id = list.get(i);
				Intent intent = new Intent(caller, AlarmReceiver.class);
				// Cancelling matches on the same request code (the vaccine id) and the same target
				// class used when scheduling; extras are not part of the match, so a bare intent
				// is enough.
				PendingIntent pendingIntent = PendingIntent.getService(caller, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) caller.getSystemService(caller.ALARM_SERVICE);
				am.cancel(pendingIntent);
			}
		}

	//再开始逐个添加闹钟
		alarm ="";
		String day = SaveOrUpdateAlarm. getCurrentDate("yyyy年MM月dd日");
		Calendar bir = Calendar.getInstance();
		Calendar sta = Calendar.getInstance();
		// birthDay must match df's pattern; otherwise ParseException reaches the caller after the
		// old alarms are cancelled but before the preference is rewritten.
		bir.setTime(df.parse(birthDay));
		sta.setTime(df.parse(day));
		int birthDay_year = bir.get(Calendar.YEAR);
		int birthDay_month = bir.get(Calendar.MONTH);
		int birthDay_day = bir.get(Calendar.DATE);

		for(int i=0;i<allList.size();i++){
			VaccineBean vaccineBean = allList.get(i);
			String son_str = vaccineBean.getTime();
			// getTime() must be "years-months-days" with two dashes, for example "1-6-0"; a value
			// without dashes throws here.
			int son_year = Integer.valueOf(son_str.substring(0, son_str.indexOf("-")));
			int son_month = Integer.valueOf(son_str.substring(son_str.indexOf("-")+1, son_str.indexOf("-",son_str.indexOf("-")+1)));
			int son_day = Integer.valueOf(son_str.substring(son_str.lastIndexOf("-")+1));

			// Calendar is lenient, so sums that overflow roll over: born 2020年03月15日 (month index
			// 2) with offset "0-11-20" gives month 13 and day 35, which set turns into 7 March
			// 2021 at 19:00.
			int tem_year = birthDay_year+son_year;
			int tem_month = birthDay_month+son_month;
			int tem_day = birthDay_day+son_day;
			int tem_hour = 19;
			
			Calendar temCalendar = Calendar.getInstance();
			temCalendar.set(tem_year, tem_month, tem_day, tem_hour, 0, 0);

			// sta is today at midnight, so this drops earlier days; the millisecond check below
			// also drops a 19:00 today that has already passed.
			if(temCalendar.after(sta)){//只有当预定通知时间是大于当前时间的话，才重新设置闹钟
					Intent intent = new Intent(caller,AlarmReceiver.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", vaccineBean.getId());
					bundle.putString("key", vaccineBean.getId());
					bundle.putString("value", vaccineBean.getName());
					intent.putExtras(bundle);
					// The vaccine id doubles as the request code, so it must parse as an int;
					// running the method again replaces an alarm instead of adding a second one.
					PendingIntent pendingIntent = PendingIntent.getService(caller,Integer.valueOf(vaccineBean.getId()),intent,PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager alarmManager = (AlarmManager) caller.getSystemService(caller.ALARM_SERVICE);
					long alarm_millis = temCalendar.getTimeInMillis();
					//测试log用
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					System.out.println(sdf.format(alarm_millis));
					if(alarm_millis > System.currentTimeMillis())///精度至毫秒
					{
						alarmManager.set(AlarmManager.RTC_WAKEUP, alarm_millis, pendingIntent);
						// Only ids that actually got an alarm are recorded, and the trailing comma
						// is trimmed below.
						alarm += vaccineBean.getId()+",";
					}
			}
		}

		if(!alarm.equals(""))
			alarm = alarm.substring(0,alarm.length()-1);
		sharedPreferences.edit().putString("alarm", alarm).commit();
		return false;
	}

	//inteager zip to list
	private static List<Integer> getIntListFromString(String value){
		List<Integer> list = new ArrayList<Integer>();
		int index = value.lastIndexOf(",");
		if((index)>=0){
			while(value.indexOf(",")!=-1){
				String id = value.substring(0,value.indexOf(","));
				list.add(Integer.parseInt(id));
				value = value.substring(value.indexOf(",")+1,value.length());
			}
			list.add(Integer.parseInt(value));

		}else{
			list.add(Integer.parseInt(value));
		}
		return list;
	}


	//	返回指定格式的当前日期
	public static String getCurrentDate(String format) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 0);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(day.getTime());
	}
}
