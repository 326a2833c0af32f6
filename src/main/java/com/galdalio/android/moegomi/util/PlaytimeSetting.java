/*
 * Adds up total play time in the shared preferences by timing the span between startPlaytime and
 * stopPlaytime on the same instance and adding it to the stored total.
 */
package com.galdalio.android.moegomi.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class PlaytimeSetting {

	private  SharedPreferences sp = null;
	private long starttime = 0;

	public PlaytimeSetting(Context activity){

		sp = StrPreFerencesUtl.getSharedPreferences(activity);

	}

	/**
	 * 再生時間計算処理 開始
	 */
	public void startPlaytime(){
		Calendar cal = Calendar.getInstance();
		starttime = cal.getTimeInMillis();

	}

	/**
	 * 再生時間計算処理 終了時
	 */
	public void stopPlaytime(){
		SharedPreferences.Editor editor;
		Calendar cal = Calendar.getInstance();
		editor = sp.edit();

		//累計再生時間更新
		long pt = cal.getTimeInMillis() - starttime;
		// The elapsed milliseconds are added to the stored total, which defaults to 0; e.g. a
		// stored 60000 plus a 1500 ms span saves 61500.
		editor.putLong(StrPreFerencesUtl.PLAY_TIME,sp.getLong(StrPreFerencesUtl.PLAY_TIME, 0) + pt);
		editor.commit();
		// Clearing the start time means startPlaytime must run again before the next stop.
		starttime = 0;
	}

}
