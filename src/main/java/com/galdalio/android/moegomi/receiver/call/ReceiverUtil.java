/*
 * Schedules and cancels a daily wake-up broadcast to Gudon through AlarmManager. Both methods
 * build the PendingIntent the same way: request code 0, the same intent and no flags. That match
 * is what lets cancelAlarmManager remove the alarm that setAlarmManager registered. Calling set
 * again therefore replaces the earlier alarm instead of adding a second one.
 */
package com.galdalio.android.moegomi.receiver.call;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class ReceiverUtil {
	
	/**アラームをセットする*/
	public static boolean setAlarmManager(Context context, int hourOfDay, int minute){
		Intent intentReceiver = new Intent(context, Gudon.class);

		// PendingIntentの作成
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intentReceiver, 0);

		// Example: it is now 07:45. Asking for 7:30 moves to tomorrow, because 30 < 45 at the same
		// hour, while asking for 8:00 stays today.
		Calendar cal = Calendar.getInstance();
		// 通知時刻(時)が現在の時より前なら日付を進める
		if (hourOfDay < cal.get(Calendar.HOUR_OF_DAY) ) {
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
			//NowHour通知時刻と同じ&時間が過ぎてれば 日付を進める
		} else if (hourOfDay == cal.get(Calendar.HOUR_OF_DAY) && (minute < cal.get(Calendar.MINUTE))) {
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
		}
		// 時フィールドを1つロールする（直後に時刻を上書き）
		cal.roll(Calendar.HOUR, true);
		
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are zeroed so the first trigger falls exactly on the requested
		// minute.
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		Log.v("ReceiverUtil", ""+cal.getTime());
		
		// アラームに登録
		AlarmManager alarmManager = (AlarmManager) context.getSystemService (Context.ALARM_SERVICE);

		// すでにpendingIntentが登録されてる場合は削除する
		cancelAlarmManager(context);

		// The first trigger is at cal, and it then repeats every INTERVAL_DAY, waking the device.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
		
		return true;
	}
	
	/**アラームをキャンセルする*/
	public static boolean cancelAlarmManager(Context context){
		Intent intentReceiver = new Intent(context, Gudon.class);

		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intentReceiver, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// AlarmManager matches alarms by intent equality, so this matching PendingIntent cancels
		// the one registered by setAlarmManager.
		alarmManager.cancel(sender);
		return true;
	}

}
