/*
 * Reads and writes the playfile table through one SqlDatabase that the constructor opens.
 * selectAll collects every play_no, and insert adds one. clasedb closes that connection. The
 * constructor also loads the app's shared preferences into sp.
 */
package com.galdalio.android.moegomi.database.playfile;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import java.util.ArrayList;

public class PlayFileQuery {

	/**
	 * Table name that selectAll and insert both use.
	 */
	private String PLAYFILE_TABLE = "playfile";	


	/**
	 *　SharedPreferences型でインスタンス化し、簡単な設定は端末に保存する
	 */
	SharedPreferences sp = null;

	/**
	 * 
	 * SqlDatatbaseからインスタンス化
	 */
	private SqlDatabase sqldatabase;


	/**
	 * SqlDatabase、Sharedpreferencesの初期化
	 * @param ctx
	 */
	public PlayFileQuery(Context ctx){
		// Each instance opens its own SqlDatabase, so each instance needs its own clasedb call.
		this.sqldatabase = new SqlDatabase(ctx);
		this.sp = StrPreFerencesUtl.getSharedPreferences(ctx.getApplicationContext());    //設定値の取得
	}

	/**
	 * PlayFileテーブルのplay_noを全取得
	 * @return ArrayList<integer>
	 */
	public ArrayList<Integer> selectAll(){
		ArrayList<Integer> sqllist = new ArrayList<Integer>();
		Cursor csr;
		// Only the play_no column is asked for, with no selection or ordering arguments, so the
		// list follows whatever row order the query returns.
		csr = this.sqldatabase.query(PLAYFILE_TABLE, new String[] {"play_no"}, null, null, null);

		// moveToFirst is false on an empty table, so the caller gets an empty list, never null.
		if (csr.moveToFirst()) {
			// Walks exactly getCount rows. Each index i is filled from the row the cursor is on,
			// then the cursor steps forward, so list order matches cursor order.
			for (int listCount = 0; listCount < csr.getCount(); listCount++) {
				sqllist.add(listCount, csr.getInt(csr
						.getColumnIndex("play_no")));
				csr.moveToNext();
			}
		}
		// The cursor is closed before returning. The list holds copied int values and does not
		// depend on it.
		csr.close();
		return sqllist;

	}

	/**
	 * play_noをPlayFileテーブルに追加し、insertの結果を返す。
	 * @param filenum
	 * @return
	 */
	public long insert(int filenum) {
		ContentValues initialValues = new ContentValues();

		// One column per row. Calling this twice with the same filenum passes the same value
		// twice; this code does no duplicate check.
		initialValues.put("play_no", filenum);

		// 追加(insert)結果を戻す
		return this.sqldatabase.insert(PLAYFILE_TABLE, initialValues);
	}

	/**
	 * SqlDatabaseを閉じる。以後このインスタンスは使えない。
	 */
	public void clasedb() {
		this.sqldatabase.clasedb();
	}

}
