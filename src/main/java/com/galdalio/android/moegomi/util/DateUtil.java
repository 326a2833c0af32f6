/*
 * Date helpers for the alarm and the calendar. They format a Calendar as an eight-digit
 * year-month-day string and build calendars at the saved alarm time. They also compare two dates
 * by day, name weekdays in Japanese and convert days or hours to milliseconds. The alarm hour and
 * minute come from the preference keys alarm_time_h and alarm_time_m, falling back to the 6:30
 * default constants.
 */
package com.galdalio.android.moegomi.util;

import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {

	/**
	 * Defaults are kept as strings and parsed with Integer.valueOf where used, so "00" becomes 0.
	 */
	public static final String DEFALT_ALERM_START_H = "6";
	public static final String DEFALT_ALERM_START_M = "30";
	public static final String DEFALT_ALERM_END_H = "9";
	public static final String DEFALT_ALERM_END_M = "00";

	/**カレンダーから文字列に変換(月・日を2桁にゼロ埋めして連結)*/
	public static String getStrDate(Calendar cal){
		// The month is 0-based and needs +1. Month and day are zero-padded, so 2026/1/11 and
		// 2026/11/1 give 20260111 and 20261101.
		String today = String.valueOf(cal.get(Calendar.YEAR));
		today += String.format(Locale.US, "%02d", cal.get(Calendar.MONTH)+1); //0〜11
		today += String.format(Locale.US, "%02d", cal.get(Calendar.DATE));
		return today;
	}
	
	/**カレンダーのGregorianCalenderの指定月取得
	 * @param year 指定年
	 * @param month 指定月(1始まり)
	 * @param sp アラーム時刻を保持する設定
	 * @return 表示する日カレンダー
	 */
	public static Calendar getDefaltCalender(int year, int month, SharedPreferences sp){
		// Example: year 2026, month 3 gives month index 2, which is March 1, set at the saved
		// alarm time. Seconds and milliseconds are 0.
		return new GregorianCalendar(year, month-1, 1, sp.getInt("alarm_time_h", Integer.valueOf(DEFALT_ALERM_START_H)), sp.getInt("alarm_time_m", Integer.valueOf(DEFALT_ALERM_START_M)));
	}
	
	public static Calendar getAlarmCal(Calendar now, SharedPreferences sp){
		// Keeps the date of now and replaces its time with the saved alarm hour and minute.
		// Seconds and milliseconds become 0.
		return new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),now.get(Calendar.DATE), sp.getInt("alarm_time_h", Integer.valueOf(DEFALT_ALERM_START_H)), sp.getInt("alarm_time_m", Integer.valueOf(DEFALT_ALERM_START_M)));
	}
	
	/**日付比較*/
	public static boolean isToday(Calendar sysdate, Calendar nowdate){
		// Only year, month and day are compared, so 2026-01-11 00:01 and 2026-01-11 23:59 count as
		// the same day.
		int sdYear = sysdate.get(Calendar.YEAR);
		int sdMonth = sysdate.get(Calendar.MONTH);
		int sdDate = sysdate.get(Calendar.DATE);
		
		int ndYear = nowdate.get(Calendar.YEAR);
		int ndMonth = nowdate.get(Calendar.MONTH);
		int ndDate = nowdate.get(Calendar.DATE);
		
		boolean isToday = false;
		
		if(sdYear == ndYear) {
			if(sdMonth == ndMonth) {
				if(sdDate == ndDate) {
					isToday = true;
				}
			}
		}
		
		return isToday;
	}
	
	//カレンダークラスから文字列で曜日を取得（例　日曜日）
	public static String getStrweek(int week){
		// Calendar.SUNDAY through SATURDAY are 1 to 7. Any other value falls to the default "？曜日".
		String strWeekday = "";
		switch(week) {
			case java.util.Calendar.SUNDAY:
				// 日曜のとき
				strWeekday = "日曜日";
				break;
			case java.util.Calendar.MONDAY:
				// 月曜のとき
				strWeekday = "月曜日";
				break;
			case java.util.Calendar.TUESDAY:
				// 火曜のとき
				strWeekday = "火曜日";
				break;
			case java.util.Calendar.WEDNESDAY:
				// 水曜のとき
				strWeekday = "水曜日";
				break;
			case java.util.Calendar.THURSDAY:
				// 木曜のとき
				strWeekday = "木曜日";
				break;
			case java.util.Calendar.FRIDAY:
				// 金曜のとき
				strWeekday = "金曜日";
				break;
			case java.util.Calendar.SATURDAY:
				// 土曜のとき
				strWeekday = "土曜日";
				break;
			default:
				// それ以外
				strWeekday = "？曜日";
				break;
		}
		return strWeekday;
	}
	
	/**あえて文字列で曜日を取得*/
	public static String getStrweek(String week){
		// Integer.valueOf throws NumberFormatException for a non-numeric string such as "Mon".
		return getStrweek(Integer.valueOf(week));
	}
	
	/**日数をミリ秒に変換*/
	public static long getDaymils(int day){
		// The cast to long comes before the multiplication, so 30 days gives 2,592,000,000 without
		// int overflow.
		return (long) day * 24 * 60 * 60 * 1000;
	}
	
	/**時間をミリ秒に変換*/
	public static long getHourmils(int hour){
		// One hour is 3,600,000 ms, so 2 gives 7,200,000.
		return hour * 60 * 60 * 1000;
	}
}
