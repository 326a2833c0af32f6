/*
 * Collects the key names used in one private preferences file, along with the single method that
 * opens that file. Every class that reads or writes these keys goes through getSharedPreferences,
 * so they all share the file named by PRE_PACKAGE_NAME. The constants are only key strings, and
 * the code that uses each key decides the type of its value. For example, PlaytimeSetting reads
 * and writes PLAY_TIME as a long. Two classes storing different types under the same key would
 * make the typed getters fail.
 */
package com.galdalio.android.moegomi.util;

import android.content.Context;
import android.content.SharedPreferences;

public class StrPreFerencesUtl {

	/**
	 * アプリ用プリファレンスキー
	 */
	public static final String PRE_PACKAGE_NAME = "moeGomi";

	/**
	 * Like the other keys, only its string is fixed here; the code that uses it chooses the stored
	 * type.
	 */
	public static final String PRE_KEY_FSTART = "fStart";
	/**
	 * ゴミポイント キー
	 */
	public static final String GOMI_POINT = "gomiPoint";
	/**
	 * 郵便番号左 キー
	 */
	public static final String POST_NO_LEFT ="postNoLeft";
	/**
	 * 郵便番号右 キー
	 */
	public static final String POST_NO_RIGHT ="postNoRight";
	/**
	 * アンサマ 受信数キー
	 */
	public static final String ANSMACHINE_COUNT = "ansmachineCount";
	/**
	 * ユーザーネームキー
	 */
	public static final String USER_NAME = "userName";
	/**
	 * 生年月日 年
	 */
	public static final String BIRTH_DAY_YYYY = "birthDayyyyy";
	/**
	 *  生年月日 月
	 */
	public static final String BIRTH_DAY_MM = "birthDaymm";
	/**
	 * 生年月日　日
	 */
	public static final String BIRTH_DAY_DD = "birthDaydd";
	/**
	 * 累計再生時間
	 */
	public static final String PLAY_TIME= "playTime";
	/**
	 * 風フラグ
	 */
	public static final String IS_KAZE= "is_kaze";
	/**
	 * アラームキー
	 */
	public static final String IS_ALARM ="alarm";
	/**
	 * アラーム設定時_時間キー
	 */
	public static final String ALARM_TIME_H ="alarm_time_h";
	/**
	 * アラーム設定時_分キー
	 */
	public static final String ALARM_TIME_M ="alarm_time_m";
	/**
	 * アラーム時_開始時間
	 */
	public static final String START_TIME = "start_time";
	/**
	 * アラーム超過フラグ
	 */
	public static final String ALARM_OVERTIME = "alarm_overtime";
	/**
	 * アラーム 鳴動フラグ
	 */
	public static final String IS_ALARM_OPEN = "is_alarm_open";
	/**
	 * メール 鳴動フラグ
	 */
	public static final String IS_MAIL_OPEN = "is_mail_open";
	/**
	 * アラーム_バイブレーション用
	 */
	public static final String VIB = "vib";
	/**
	 * メール キー
	 */
	public static final String MAIL= "mail";
	/**
	 * ダウンロード済み音声ファイルリスト
	 */
	public static final String DL_VOICE = "dl_voice";
	/**
	 * A key string with no documented use here; its value type is decided by whatever code reads
	 * and writes it.
	 */
	public static final String COMMENT = "comment";

	/*
	 * プリファレンスオブジェクトの取得
	 */
	public static SharedPreferences getSharedPreferences(Context context){
		// MODE_PRIVATE keeps the file private to this app. Android returns the same
		// SharedPreferences object for a given name within a process, so values committed through
		// one caller are visible to all the others.
		return context.getSharedPreferences(PRE_PACKAGE_NAME,Context.MODE_PRIVATE);
	}

}
