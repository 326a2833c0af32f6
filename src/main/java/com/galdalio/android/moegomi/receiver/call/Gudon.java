package com.galdalio.android.moegomi.receiver.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.galdalio.android.moegomi.activity.calender.CalenderParts;
import com.galdalio.android.moegomi.activity.call.CallStart;
import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.database.calender.CalenderQuery;
import com.galdalio.android.moegomi.util.DateUtil;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import java.util.Calendar;

/**
 * Receives the alarm broadcast and decides whether to open the CallStart screen.
 */
public class Gudon extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("Gudon", "onReceive");
		
		SqlDatabase sqlDatabase = new SqlDatabase(context);
		
		// 最新のおきてを取得
		int kind = CalenderQuery.selectNowkind(sqlDatabase);

		// 本日が不定期ポイントなのかを判断
		// 現在の日付
		String strnow = DateUtil.getStrDate(Calendar.getInstance());
		// 不定期ポイント
		boolean gomiFlg = true;
		// If today's number appears among the stored points, gomiFlg becomes false. The first
		// match is enough, so the loop breaks.
		for (int date : CalenderQuery.selectShapoint(sqlDatabase)) {
			if (date == Integer.parseInt(strnow)) {
				gomiFlg = false;
				break;
			}
		}

		// Close the database after the last query, before the preferences are read.
		sqlDatabase.clasedb();

		SharedPreferences sp = StrPreFerencesUtl.getSharedPreferences(context);
		
		// アラーム設定の確認
		boolean isAlarm = sp.getBoolean("alarm", true);
		boolean isAlarmOvertime = sp.getBoolean("alarm_overtime", true);
		Log.v("Gudon", "isAlarm = " + isAlarm +" isAlarmOvertime = " + isAlarmOvertime);
		Log.v("Gudon", "gomiFlg = " +gomiFlg);
		Intent arriveIintent = new Intent(context, CallStart.class);
		// This branch needs all four conditions. Otherwise the else-if below needs only isAlarm.
		// Both branches start the same activity with the same flags; the second one tells CallStart
		// to use the out-of-hours voice, which names no garbage kind.
		if (isAlarm && CalenderParts.GOMI_KIND_SIZE != kind && gomiFlg && isAlarmOvertime) {
			Log.v("Gudon", "普通のボイス");
			// FLAG_ACTIVITY_NEW_TASK is required because this receiver's context is not an
			// Activity.
			arriveIintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(arriveIintent);
		} else if (isAlarm) {
			Log.v("Gudon", "時間外のボイス");
			arriveIintent.putExtra("alarm_overtime", false);
			arriveIintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(arriveIintent);
		}
	}

}
