/*
 * Wraps one SQLite database for the app: a nested SQLiteOpenHelper creates seven tables on first
 * open, and on an upgrade from version 2 it deletes mail rows and gives others new send times. The
 * outer class opens a writable connection in its constructor and offers delete, insert, query and
 * update calls that take the table name as an argument. Callers take column names from the
 * DataColums interface, and these must match the create statements. Each instance holds one
 * connection from construction until clasedb closes it, and cursors returned by query read through
 * that connection.
 */
package com.galdalio.android.moegomi.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.galdalio.android.moegomi.util.DateUtil;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import java.util.Calendar;

public class SqlDatabase {

	private static final String DATABASE_NAME = "Books";
	public static final String MAIL_TABLE = "mail";
	public static final String CHARACTER_TABLE = "character";
	public static final String ALARM_TABLE = "alarm";
	public static final String GOMIPOINT_TABLE = "gomipoint";
	public static final String ANSMACHINE_TABLE = "ansmachine";
	public static final String PLAYFILE_TABLE = "playfile";
	public static final String ALRMTIME_TABLE = "alrmtime";
	public static final String USER_TABLE = "user";

	/**
	 * Schema version handed to the helper. When an existing database file has a lower stored
	 * version, opening it runs onUpgrade with the stored version and this one; a new file runs
	 * onCreate instead.
	 */
	private static final int DATABEE_VERSION = 3;

	private DatabaseHelper dbHelper;
	/**
	 * Writable connection opened in the constructor and shared by delete, insert, query and
	 * update; it stays open until clasedb is called.
	 */
	private SQLiteDatabase booksDB;

	/**
	 * Column names for every table are gathered in one interface, and extending BaseColumns
	 * supplies _ID, the autoincrement key that each create statement declares. Some constant names
	 * differ from their column strings, such as REPLY_TYPE for replay_type and PAY_FLAG for
	 * charge.
	 */
	public interface DataColums extends BaseColumns {
		public static final String MAIL_BODY = "mail_text";
		public static final String SEND_MAIL_FLG = "send_mail_flg";
		public static final String ALREADY_FLG = "already_flg";
		public static final String DEFAULT_FLG = "default_flg";
		public static final String IS_SEND_TIME = "is_send_time";
		public static final String SEND_TIME = "send_time";
		public static final String ANS_3_SUB = "answer_thr_sub";
		public static final String ANS_3 = "answer_thr";
		public static final String ANS_2_SUB = "answer_two_sub";
		public static final String ANS_2 = "answer_two";
		public static final String ANS_1_SUB = "answer_one_sub";
		public static final String ANS_1 = "answer_one";
		public static final String DAY_OF_THE_WEEK = "day_of_the_week";
		public static final String IMAGE_FLAG = "image_flg";
		public static final String REPLY_TYPE = "replay_type";
		public static final String SUBJECT = "mail_subject";
		public static final String OUTLINE = "outline";
		public static final String PASS_DAYS = "pass_days";
		public static final String PAY_FLAG = "charge";
		public static final String SERVER_MAIL_ID = "server_id";
		public static final String CHARA_ID = "character_id";
		public static final String CHARACTER_STATUS = "character_status";
		public static final String CHARACTER_NAME = "character_name";
		public static final String YEAR = "year";
		public static final String MONTH = "month";
		public static final String DAY = "day";
		public static final String KIND = "kind";
		public static final String HOUROFDAY = "hour_of_day";
		public static final String MINUTE = "minute";
		public static final String WEEK = "week";
		public static final String ARRIVE = "arrive";
		public static final String GP_DATE = "gp_date";
		public static final String GP_POINT = "gp_point";
		public static final String ANSMACHINE_NAME = "ansmachine_name";
		public static final String ANSMACHINE_TIME = "ansmachine_time";
		public static final String ANSMACHINE_VOICE_1 = "ansmachine_voice_1";
		public static final String ANSMACHINE_VOICE_2 = "ansmachine_voice_2";
		public static final String ANSMACHINE_VOICE_3 = "ansmachine_voice_3";
		public static final String PLAY_NO = "play_no";
		public static final String ALRM_TIME = "alrmTime";
		
	}

	/**
	 * Opening the writable database here runs onCreate or onUpgrade when needed. Any exception
	 * from the open is caught and discarded, which leaves booksDB null.
	 */
	public SqlDatabase(Context context) {
		dbHelper = new DatabaseHelper(context);
		try {
			booksDB = dbHelper.getWritableDatabase();
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the shared connection, so a caller should close any cursor from query before calling
	 * this.
	 */
	public void clasedb() {
		booksDB.close();
	}

	/**
	 * Builds and migrates the schema. It keeps the Context so that onUpgrade can read the
	 * start_time preference.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Mail rows carry a server-side id, content, up to three answer pairs and three flag
		 * columns that default to '0' when an insert leaves them out.
		 */
		private static final String MAIL_TABLE_CREATE = "create table "
				+ MAIL_TABLE
				+ "(_id integer primary key autoincrement, server_id integer not null, "
				+ "character_id integer not null, charge integer not null, pass_days integer, outline text, "
				+ "mail_subject text not null, mail_text text not null, replay_type integer, image_flg numeric, "
				+ "day_of_the_week integer, answer_one text, answer_one_sub text, answer_two text, answer_two_sub text, "
				+ "answer_thr text, answer_thr_sub text, is_send_time numeric, send_time none, "
				+ "default_flg numeric default '0', already_flg numeric default '0', send_mail_flg numeric default '0');";

		private static final String CHARACTER_TABLE_CREATE = "create table "
				+ CHARACTER_TABLE
				+ "(_id integer primary key autoincrement, character_name text not null,"
				+ "character_status integer not null);";

		private static final String ALARM_TABLE_CREATE = "create table "
				+ ALARM_TABLE
				+ "(_id integer primary key autoincrement, year integer,"
				+ "month integer,day integer,week integer,kind integer not null,arrive integer not null);";

		private static final String GOMIPOINT_TABLE_CREATE = "create table "
				+ GOMIPOINT_TABLE
				+ "(_id integer primary key autoincrement, gp_date integer not null,"
				+ "gp_point integer not null);";

		private static final String ANSMACHINE_TABLE_CREATE = "create table "
				+ ANSMACHINE_TABLE
				+ "(_id integer primary key autoincrement, ansmachine_name text not null,"
				+ "ansmachine_time integer not null,ansmachine_voice_1 integer not null,"
				+ "ansmachine_voice_2 integer not null,ansmachine_voice_3 integer not null);";

		private static final String PLAYFILE_TABLE_CREATE = "create table "
				+ PLAYFILE_TABLE
				+ "(_id integer primary key autoincrement, play_no integer not null);";

		private static final String ALRM_TIME_TABLE_CREATE = "create table "
				+ ALRMTIME_TABLE
				+ "(_id integer primary key autoincrement, alrmTime integer not null);";

		private Context context;
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABEE_VERSION);
			this.context = context;
		}

		/**
		 * Runs only when the database file does not yet exist; all seven tables are created empty
		 * and no rows are inserted here.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(MAIL_TABLE_CREATE);
			db.execSQL(CHARACTER_TABLE_CREATE);
			db.execSQL(ALARM_TABLE_CREATE);
			db.execSQL(GOMIPOINT_TABLE_CREATE);
			db.execSQL(ANSMACHINE_TABLE_CREATE);
			db.execSQL(PLAYFILE_TABLE_CREATE);
			db.execSQL(ALRM_TIME_TABLE_CREATE);
		}

		/**
		 * Only an old version of 2 changes anything: listed mail rows are deleted and others get a
		 * new send_time, while any other old version only logs. No table is dropped or created.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			Log.w("Content provider database", "upgrading database from version "	+ oldVersion + " to " + newVersion+ "which will destroy all old data");
			// Time offsets below are hours of the day in milliseconds
			if (2 == oldVersion) {
				{
					// Deletes and updates match on server_id, not _id, so each hits every row with
					// that server id, and an id with no rows affects nothing.
					db.execSQL("delete from mail where server_id = 34");
					db.execSQL("delete from mail where server_id = 35");
					db.execSQL("delete from mail where server_id = 36");
					db.execSQL("delete from mail where server_id = 37");
					db.execSQL("delete from mail where server_id = 38");
					db.execSQL("delete from mail where server_id = 39");
					db.execSQL("delete from mail where server_id = 40");

				}

				{
					// Base for the new send times: the saved start_time, truncated to local
					// midnight. If the preference is absent, st is 0 and the base becomes local
					// midnight of the day that holds the epoch instant.
					SharedPreferences sharedPreferences = StrPreFerencesUtl
							.getSharedPreferences(this.context);

					long st = sharedPreferences.getLong("start_time", 0l);
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(st);
					// 時・分・秒・ミリ秒が初期化される
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					// New send_time is base + DateUtil.getDaymils(5) + 79200000 ms. Since 79200000
					// / 3600000 = 22, the hour offset is 22:00, and the sum is concatenated into
					// the SQL as a literal long.
					db.execSQL("update mail set send_time = "
							+ ((cal.getTimeInMillis() + (DateUtil
									.getDaymils(5))+ 79200000L)) + " where server_id = 9");
					// Same pattern with getDaymils(0) and 43200000 ms, which is 12 hours.
					db.execSQL("update mail set send_time = "
							+ (cal.getTimeInMillis() + (DateUtil.getDaymils(0))
									+ 43200000L) + " where server_id = 10");
				}
				db.execSQL("delete from mail where server_id = 11");
				db.execSQL("delete from mail where server_id = 12");
				{
					// Each block rebuilds the same midnight base from the same preference, so all
					// three blocks use the same starting point.
					SharedPreferences sharedPreferences = StrPreFerencesUtl
							.getSharedPreferences(this.context);

					long st = sharedPreferences.getLong("start_time", 0l);
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(st);
					// 時・分・秒・ミリ秒が初期化される
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					// Hour offsets in this block: 75600000 = 21, 64800000 = 18, 79200000 = 22,
					// 82800000 = 23, 32400000 = 9 and 68400000 = 19. Each is added to the base and
					// to the getDaymils value for that row.
					db.execSQL("update mail set send_time = "
							+ (cal.getTimeInMillis() + (DateUtil
									.getDaymils(63)) + 75600000L) + " where server_id = 14");
					db.execSQL("update mail set send_time = "
							+ (cal.getTimeInMillis() + (DateUtil
									.getDaymils(71))+ 64800000L) + " where server_id = 15");
					db.execSQL("update mail set send_time = "
							+ (cal.getTimeInMillis() + (DateUtil
									.getDaymils(56)) + 79200000L) + " where server_id = 16");
					db.execSQL("update mail set send_time = "
							+(cal.getTimeInMillis()+(DateUtil.getDaymils(92))+82800000L) + " where server_id = 17");
					db.execSQL("update mail set send_time = "
							+ (cal.getTimeInMillis() + (DateUtil
									.getDaymils(0)) + 32400000L) + " where server_id = 18");
					db.execSQL("update mail set send_time = "
							+ (cal.getTimeInMillis() + (DateUtil
									.getDaymils(72)) + 68400000L) + " where server_id = 19");
					db.execSQL("update mail set send_time = "
							+ (cal.getTimeInMillis() + (DateUtil
									.getDaymils(74)) + 68400000L) + " where server_id = 20");
				}
				db.execSQL("delete from mail where server_id = 23");
				db.execSQL("delete from mail where server_id = 24");
				db.execSQL("delete from mail where server_id = 25");
				{
					SharedPreferences sharedPreferences = StrPreFerencesUtl
							.getSharedPreferences(this.context);

					long st = sharedPreferences.getLong("start_time", 0l);
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(st);
					// 時・分・秒・ミリ秒が初期化される
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					// 68400000 ms is 19 hours, added to the base plus getDaymils(14).
					db.execSQL("update mail set send_time = "
							+ (cal.getTimeInMillis() + (DateUtil
									.getDaymils(14)) + 68400000L) + " where server_id = 26");
				}
				db.execSQL("delete from mail where server_id = 27");
				db.execSQL("delete from mail where server_id = 41");
				
			}
		}

	}

	/**
	 * Deletes by row id, by a where clause, or by both. A rowId other than null or -1 becomes "_id
	 * = rowId", and a non-empty where is ANDed in parentheses: rowId 5 with "kind = ?" gives "_id
	 * = 5 AND (kind = ?)". With rowId null or -1 the where is used alone, and a null where then
	 * deletes every row. Returns the number of rows removed.
	 */
	public int delete(String tableName, Long rowId, String where,
			String[] selectedArgs) {
		int count;
		// The null check must come first because comparing with -1 unboxes rowId.
		if (rowId != null && -1 != rowId) {
			count = booksDB.delete(tableName,
					DataColums._ID + " = " + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					selectedArgs);
		} else {
			count = booksDB.delete(tableName, where, selectedArgs);
		}
		return count;

	}

	/**
	 * Inserts one row and returns its new _id. SQLiteDatabase.insert returns -1 on failure, and
	 * the check turns that into an SQLException carrying the values; because autoincrement ids
	 * start at 1, a result of 0 is also treated as failure.
	 */
	public long insert(String tableName, ContentValues values) {
		long rowID = 0;
		rowID = booksDB.insert(tableName, "", values);
		if (rowID <= 0) {
			throw new SQLException("Failed to insert row" + values.toString());
		}
		return rowID;
	}

	/**
	 * Runs a plain select on one table with no grouping or having clause. A null projection
	 * selects all columns, and a null sortOrder leaves the order to SQLite. The caller must close
	 * the returned cursor before clasedb.
	 */
	public Cursor query(String tableName, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(tableName);
		Cursor c = sqlBuilder.query(booksDB, projection, selection,
				selectionArgs, null, null, sortOrder);
		return c;
	}

	/**
	 * Updates only the row with the given _id, with any non-empty where ANDed on, so the where can
	 * narrow the match but never widen it: rowId 7 with "kind = ?" gives "_id = 7 AND (kind = ?)".
	 * Returns the number of rows changed, which is 0 when no row matches.
	 */
	public int update(String tableName, long rowId, ContentValues values, String where,
			String[] selectedArgs) {
		int count;

		count = booksDB.update(tableName, values, DataColums._ID + " = " + rowId
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				selectedArgs);

		return count;
	}

}
