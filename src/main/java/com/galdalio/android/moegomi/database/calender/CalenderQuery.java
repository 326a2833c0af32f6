/*
 * Stores and reads rows of the alarm table, which maps weekdays and single dates to a garbage
 * kind, and adds rows to the gomipoint table. A weekday rule is a row with a week value and year
 * 0. A date override is a row with year, month (1-12) and day, plus the week it falls on. The two
 * update methods reconcile these rows when a kind is set, using the private select helpers as
 * lookups. selectNowkind and selectDaykind read the kind back, and date rows win over weekday
 * rules. The caller owns the SqlDatabase, and none of these methods close it.
 */
package com.galdalio.android.moegomi.database.calender;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdalio.android.moegomi.activity.calender.CalenderParts;
import com.galdalio.android.moegomi.database.SqlDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class CalenderQuery {
	/**
	 * Index of the last entry in GOMI_KIND; when the kind equals it, both update methods set
	 * arrive to 1. With five kinds, for example, it is 4.
	 */
	private final static int KIND_LENGS = CalenderParts.GOMI_KIND.length - 1;

	/**
	 * Sets the kind for weekday rweek. If the weekday has no rows at all, a year-0 rule row is
	 * inserted with arrive 0.
	 */
	public static void updateAlarmTableIsWeek(SqlDatabase db, int wshich, String rweek) {
		Cursor c = CalenderQuery.selectAlarmtableIsWeek(db,rweek);

		if(c.getCount() == 0) {
			ContentValues val = new ContentValues();
			val.put("week", rweek);
			val.put("kind", wshich);
			val.put("arrive", 0);
			val.put("year", 0);
			db.insert("alarm", val);
		}else{
			ContentValues valup = new ContentValues();
			int delcount = 0;
			int upcount = 0;

			valup.put("kind", wshich);
			System.out.println("wshich : " + wshich);
			// arrive is 1 only for the last kind. The deletion test below spares rows marked this
			// way.
			if(wshich == KIND_LENGS){
				valup.put("arrive", 1);
			}else{
				valup.put("arrive", 0);
			}

			while (c.moveToNext()) {

				int year = c.getInt(c.getColumnIndex("year"));
				int arrive = c.getInt(c.getColumnIndex("arrive"));
				long dbid = c.getLong(c.getColumnIndex("_id"));

				// A dated row (year set) with arrive 0 overrides a single date on this weekday,
				// and it is removed so that the new weekly kind applies. Year-0 rows and marked
				// dated rows are updated instead. Example: one rule row and one unmarked dated row
				// give one delete and one update, so nothing is inserted afterwards.
				if(year != 0 && arrive == 0){
					db.delete("alarm", dbid, null, null);
					delcount++;
				}else{
					db.update("alarm", dbid, valup, null, null);
					upcount++;
				}
			}
			// If every row was a deleted dated override, no weekly rule is left. One is then
			// inserted with the new kind, the chosen arrive value and year 0.
			if(delcount != 0 && upcount == 0){
				valup.put("week", rweek);
				valup.put("kind", wshich);
				valup.put("year", 0);
				db.insert("alarm", valup);
			}
		}
		c.close();
	}

	/**
	 * Deletes every alarm row, both weekly and dated, and returns the count that db.delete
	 * reports.
	 */
	public static int deleteAllAlarmTable(SqlDatabase db) {
		int updatenum;
		updatenum = db.delete("alarm", null, null, null);
		return updatenum;
	}

	/**
	 * Sets the kind for one date. wmonth is 1-12, matching the Calendar.MONTH + 1 that
	 * selectNowkind queries with. A date with no row gets a new row with arrive 0 and its weekday.
	 */
	public static void updateAlarmTableIsDay(SqlDatabase db, int wshich , int wyear, int wmonth, int wday, String wweek) {
		Cursor c = CalenderQuery.selectAlarmtableIsDay(db,wyear,wmonth,wday);

		if(c.getCount() == 0) {
			ContentValues val = new ContentValues();
			val.put("year", wyear);
			val.put("month", wmonth);
			val.put("day", wday);
			val.put("kind", wshich);
			val.put("arrive", 0);
			val.put("week", wweek);
			db.insert("alarm", val);
		}else{
			ContentValues valup = new ContentValues();

			valup.put("kind", wshich);
			if(wshich == KIND_LENGS){
				valup.put("arrive", 1);
				String rweek;
				long dbid;
				while (c.moveToNext()) {
					rweek = c.getString(c.getColumnIndex("week"));
					Cursor weekc = selectAlarmtableIsWeek(db,rweek);
					int arrive;

					if(weekc.getCount() == 0){
						while (c.moveToNext()) {
							dbid = weekc.getLong(weekc.getColumnIndex("_id"));
							db.delete("alarm", dbid, null, null);
						}
					}else{
						while (weekc.moveToNext()) {
							arrive = weekc.getInt(weekc.getColumnIndex("arrive"));
							dbid = weekc.getLong(weekc.getColumnIndex("_id"));

							if(arrive == 0){
								db.update("alarm", dbid, valup, null, null);
							}else{
								db.delete("alarm", dbid, null, null);
							}
						}
					}
					weekc.close();
				}
			}else{
				// Any kind other than the last overwrites every row for this date and clears
				// arrive.
				valup.put("arrive", 0);
				while (c.moveToNext()) {
					long dbid = c.getLong(c.getColumnIndex("_id"));
					db.update("alarm", dbid, valup, null, null);
				}
			}
		}
		c.close();
	}

	/**
	 * Returns an open cursor over every row, weekly or dated, whose week equals rweek; the caller
	 * must close it. Month and day are not selected.
	 */
	private static Cursor selectAlarmtableIsWeek(SqlDatabase db, String rweek) {
		Cursor cursor;
		cursor = db.query(
				"alarm", // テーブル名
				new String[]{"_id","year","arrive","kind"}, // カラムの指定
				"week = ?" , // WHERE句
				new String[]{rweek}, // SELECTION ARGS
				"" // ORDER BY句
		);
		return cursor;
	}


	/**
	 * Returns an open cursor over the rows for one date, with year, month and day matched as text
	 * arguments; the caller must close it. Only _id, week and kind are selected.
	 */
	private static Cursor selectAlarmtableIsDay(SqlDatabase db,int wyear,int wmonth,int wday) {
		Cursor cursor;
		cursor = db.query(
				"alarm", // テーブル名
				new String[]{"_id","week","kind"}, // カラムの指定
				"year = ? AND month = ? AND day = ?" , // WHERE句
				new String[]{Integer.toString(wyear),Integer.toString(wmonth),Integer.toString(wday)}, // SELECTION ARGS
				"" // ORDER BY句
		);
		return cursor;
	}

	/**
	 * Lists each weekly rule (week set, year 0, arrive 0) as a map of week and kind, read by
	 * column position. Rules with arrive 1 are left out, and an empty table gives an empty list.
	 */
	public static ArrayList<HashMap<String, Integer>> selectAlarmtableIsAllWeek(SqlDatabase db) {
		Cursor cursor;
		cursor = db.query(
				"alarm", // テーブル名
				new String[]{"week","kind"}, // カラムの指定
				"week NOT NULL AND year = 0 AND arrive = 0 " , // WHERE句
				null, // SELECTION ARGS
				"" // ORDER BY句
		);
		ArrayList<HashMap<String, Integer>> rhash = new ArrayList<HashMap<String,Integer>>();

		while (cursor.moveToNext()) {
			HashMap<String, Integer> hash = new HashMap<String, Integer>();
			hash.put("week", cursor.getInt(0));
			hash.put("kind", cursor.getInt(1));
			rhash.add(hash);
		}
		cursor.close();
		return rhash;
	}

	/**
	 * A row for today's date wins over the weekday rule (the weekday's year-0 row). With neither,
	 * the result is GOMI_KIND_SIZE.
	 */
	public static int selectNowkind(SqlDatabase db) {
		int result = CalenderParts.GOMI_KIND_SIZE;
		final Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so adding 1 matches the 1-12 months stored in the rows.
		Cursor csr = CalenderQuery.selectAlarmtableIsDay(db, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1 , cal.get(Calendar.DAY_OF_MONTH));
		if(csr.moveToFirst() != false){
			result= csr.getInt(csr.getColumnIndex("kind"));
		}else{
			// DAY_OF_WEEK is sent as text, from 1 for Sunday to 7 for Saturday, so weekly rows
			// only match if their week is stored in that form.
			Cursor weekcsr = CalenderQuery.selectAlarmtableIsWeek(db, String.valueOf(cal.get(Calendar.DAY_OF_WEEK)));
			while(weekcsr.moveToNext()){
				// Only the weekly rule (year 0) counts: other dates' own rows share the weekday.
				if(weekcsr.getInt(weekcsr.getColumnIndex("year")) == 0){
					result= weekcsr.getInt(weekcsr.getColumnIndex("kind"));
				}
			}
			weekcsr.close();
		}
		csr.close();
		return result;
	}

	/**
	 * Returns the kind stored for the given date, or -1 when the date has no row. Weekly rules are
	 * not consulted.
	 */
	public static int selectDaykind(SqlDatabase db,int wyear, int wmonth, int wday) {
		int result = -1;
		Cursor csr = CalenderQuery.selectAlarmtableIsDay(db, wyear,wmonth,wday);

		if(csr.moveToFirst() != false){
			result= csr.getInt(csr.getColumnIndex("kind"));
		}
		csr.close();

		return result;
	}

	//　ゴミポイントの取得
	public static ArrayList<Integer> selectShapoint(SqlDatabase db) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		Cursor csr = db.query(
				"gomipoint", // テーブル名
				new String[]{"gp_date"}, // カラムの指定
				null , // WHERE句
				null, // SELECTION ARGS
				"" // ORDER BY句
		);

		// Rows are copied in cursor order into an int list. An empty table gives an empty list.
		if(csr.moveToFirst() != false){
			for (int i = 0; i < csr.getCount(); i++) {
				result.add(i,csr.getInt(csr.getColumnIndex("gp_date")));
				csr.moveToNext();
			}
		}
		csr.close();
		return result;
	}


	/**
	 * Stores ppoint with today's date as yyyyMMdd text; for example, month 3 and day 7 give the
	 * year followed by 0307.
	 */
	public static void insertGomiTable(SqlDatabase db,int ppoint) {
		final Calendar cal = Calendar.getInstance();
		int ryear = cal.get(Calendar.YEAR);
		int rmonth = cal.get(Calendar.MONTH) + 1;
		int rdate = cal.get(Calendar.DAY_OF_MONTH);
		// 年・月・日を連結(月・日はDateUtil.getStrDateと同じく2桁にゼロ埋め)
		String dateIntStr = String.valueOf(ryear) + String.format(Locale.US, "%02d%02d", rmonth, rdate);

		ContentValues val = new ContentValues();
		val.put("gp_date", dateIntStr);
		val.put("gp_point", ppoint);
		db.insert("gomipoint", val);
	}
}
