/*
 * Reads and changes rows of the mail table. Each method opens its own SqlDatabase from the context
 * and closes it with clasedb before returning. The list and count queries share one visibility
 * rule: a mail appears once more than pass_days whole days have passed since the start_time
 * preference, and only if its send_time is earlier than now.
 */
package com.galdalio.android.moegomi.database.mail;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import java.sql.Date;
import java.util.ArrayList;

public class MailQuery {
	//	メール一覧の取得
	public static ArrayList<MailRecord> selectMaillist(Context context) {
		SqlDatabase db = new SqlDatabase(context);
		final String MAIL_TABLE = "mail";
		Cursor c;
		SharedPreferences sp = StrPreFerencesUtl
				.getSharedPreferences(context.getApplicationContext());
		// start_time defaults to 0 when it is unset, so the elapsed time is then counted from the
		// epoch. Example: pass_days 2 needs more than 172,800,000 ms to have elapsed.
		Date date = new java.sql.Date(sp.getLong("start_time", 0));
		Date nowdate = new java.sql.Date(System.currentTimeMillis());
		long diffdate = nowdate.getTime() - date.getTime();
		// Rows come back newest send_time first. Each row is copied by MailRecord.setAlldata, so
		// every column that method reads must be present.
		c = db.query(MAIL_TABLE, null, "(pass_days * 1000 *60 *60 *24) < " + diffdate + " AND send_time < " + System.currentTimeMillis(), null,
				"send_time DESC");
		ArrayList<MailRecord> result = new ArrayList<MailRecord>();

		if (c.moveToFirst() != false) {
			for (int i = 0; i < c.getCount(); i++) {
				MailRecord record = new MailRecord();
				record.setAlldata(c);

				result.add(i, record);
				c.moveToNext();
			}
		}
		c.close();
		db.clasedb();
		return result;
	}
//		オシエテメールの取得
	public static ArrayList<MailRecord> selectOsietelist(Context context) {
		SqlDatabase db = new SqlDatabase(context);
		final String MAIL_TABLE = "mail";
		Cursor c;
		// Selects rows with replay_type 1 in ascending server_id order, without the time rule used
		// by the other queries.
		c = db.query(MAIL_TABLE, null, "replay_type = 1", null,
				"server_id asc");
		ArrayList<MailRecord> result = new ArrayList<MailRecord>();

		if (c.moveToFirst() != false) {
			for (int i = 0; i < c.getCount(); i++) {
				MailRecord record = new MailRecord();
				record.setAlldata(c);

				result.add(i, record);
				c.moveToNext();
			}
		}
		c.close();
		db.clasedb();
		return result;
	}
//	未読メールの数を取得
	public static int selectMailcount(Context context) {
		SqlDatabase db = new SqlDatabase(context);
		int resultcount;
		SharedPreferences sp = StrPreFerencesUtl
				.getSharedPreferences(context.getApplicationContext());
		Date date = new java.sql.Date(sp.getLong("start_time", 0));
		Date nowdate = new java.sql.Date(System.currentTimeMillis());
		long diffdate = nowdate.getTime() - date.getTime();

		// Counts rows with already_flg 0 under the same time rule. Only _id is fetched because
		// just the row count is used.
		Cursor csr = db.query("mail", new String[] { "_id" },
				"already_flg = 0 AND (pass_days * 1000 *60 *60 *24) < " + diffdate + " AND send_time < " + System.currentTimeMillis(), null, "");
		resultcount = csr.getCount();
		csr.close();
		db.clasedb();
		return resultcount;
	}
//	メール送信フラグの更新
	public static int updateSendmail(Context context, long id) {
		SqlDatabase db = new SqlDatabase(context);
		final String MAIL_TABLE = "mail";
		int resultupcount;
		ContentValues values = new ContentValues();
		values.put("send_mail_flg", 1);
		// Sets send_mail_flg to 1 on the row with this id and returns the number of rows changed.
		resultupcount = db.update(MAIL_TABLE, id , values,
				null, null);
		db.clasedb();
		return resultupcount;
	}
//	mail削除
	public static int deleteMail(Context context, long id, String selection, String[] selectionArgs ) {
		SqlDatabase db = new SqlDatabase(context);
		final String MAIL_TABLE = "mail";
		int resultupcount;
		// Deletes the row with this id and returns the count that db.delete reports.
		resultupcount = db.delete(MAIL_TABLE, id , null,null);
		db.clasedb();
		return resultupcount;
	}

}
