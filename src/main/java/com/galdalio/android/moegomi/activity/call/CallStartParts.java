/*
 * Helpers for CallStart: finishing first-run setup, moving to the calendar screen, and checking
 * connectivity. nextActivity runs firstProsess only while "fStart" is still true. That clears the
 * flag and inserts default mail data, so later calls skip it. It then starts CalenderMain.
 */
package com.galdalio.android.moegomi.activity.call;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdalio.android.moegomi.activity.calender.CalenderMain;
import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.database.mail.DefaltInsert;

public class CallStartParts {

	//初回起動処理->第1関門
	protected static void firstProsess(Context context,SharedPreferences sp){
		//初回起動フラグはオフ
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("fStart", false);
		editor.commit();

		SqlDatabase sqldatabase = new SqlDatabase(context);
		DefaltInsert.insert(sqldatabase, sp);

	}


	//次画面へ進む
	protected static void nextActivity(Context context,SharedPreferences sp){
		//初回起動処理かをチェックし
		if(sp.getBoolean("fStart", true)){
			firstProsess(context,sp);
		}
		//カレンダー画面へ遷移する
		Intent intent = new Intent(context,CalenderMain.class);
		// NEW_TASK is needed to start an activity from an application context; CLEAR_TOP drops
		// activities above an existing calendar instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}


	//インターネット接続処理（未接続ならtrue）
	protected static boolean isNetwork(Context context){
		//一応
		boolean result = true;

		ConnectivityManager conManager =
	    	(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo.State mobile = null;
		NetworkInfo.State wifi = null;
	    try {
	      // getNetworkInfo can return null on a device without that network type; the caught
	      // exception leaves the state null.
	      mobile = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
	    }
	    //getNetworkInfoがnullを返す場合に備える
	    catch(NullPointerException e){}
	    try {
	      wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	    }
	    catch(NullPointerException e){}

	    // Either mobile or Wi-Fi connected counts as online and returns false.
	    if(mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED){
	    	result = false;
	    }

		return result;
	}
}
