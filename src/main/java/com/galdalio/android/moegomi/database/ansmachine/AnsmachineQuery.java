/*
 * Reads, adds and removes answering-machine entries in the ansmachine table through a SqlDatabase
 * opened in the constructor. Each method does its work and then closes that shared connection
 * before returning.
 */
package com.galdalio.android.moegomi.database.ansmachine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.database.SqlDatabase.DataColums;

import java.util.ArrayList;

public class AnsmachineQuery {

	private SqlDatabase sqldatabase;

	private String ANSMACHINE_TABLE;

	public AnsmachineQuery(Context context) {
		sqldatabase = new SqlDatabase(context);
		ANSMACHINE_TABLE = SqlDatabase.ANSMACHINE_TABLE;
	}

	/**
	 * Returns all entries newest first by ansmachine_time, copying the cursor row by row into
	 * records. The cursor is closed before the database, and an empty table gives an empty list.
	 */
	public ArrayList<AnsmachineRecord> selectAll() {

		Cursor c;
		int listCount;

		c = sqldatabase.query(ANSMACHINE_TABLE, null, null, null,
				DataColums.ANSMACHINE_TIME + " desc");
		ArrayList<AnsmachineRecord> result = new ArrayList<AnsmachineRecord>();

		if (c.moveToFirst()) {
			for (listCount = 0; listCount < c.getCount(); listCount++) {
				AnsmachineRecord record = new AnsmachineRecord();
				record.setAnsmachineId(c.getLong(c
						.getColumnIndex(DataColums._ID)));
				record.setAnsmachineName(c.getString(c
						.getColumnIndex(DataColums.ANSMACHINE_NAME)));
				record.setAnsmachineTime(c.getLong(c
						.getColumnIndex(DataColums.ANSMACHINE_TIME)));
				record.setAnsmachineVoice1(c.getInt(c
						.getColumnIndex(DataColums.ANSMACHINE_VOICE_1)));
				record.setAnsmachineVoice2(c.getInt(c
						.getColumnIndex(DataColums.ANSMACHINE_VOICE_2)));
				record.setAnsmachineVoice3(c.getInt(c
						.getColumnIndex(DataColums.ANSMACHINE_VOICE_3)));

				// listCount equals the list size at each step, so this appends records in cursor
				// order.
				result.add(listCount, record);

				c.moveToNext();
			}

		}
		c.close();

		sqldatabase.clasedb();

		return result;
	}

	/**
	 * Passing the id as rowId with no where removes at most the row with that _id and returns 0
	 * when none matches. An id of -1 takes the other branch of SqlDatabase.delete with a null
	 * where, which removes every row.
	 */
	public int delete(long id) {

		int delcount = sqldatabase.delete(ANSMACHINE_TABLE, id, null, null);

		sqldatabase.clasedb();

		return delcount;
	}

	/**
	 * Stores a new entry stamped with the current time and a fixed name, and returns its _id. A
	 * failed insert throws SQLException from SqlDatabase.insert.
	 */
	public long insert(int vo1, int vo2, int vo3) {

		ContentValues values = new ContentValues();
		values.put(DataColums.ANSMACHINE_NAME, "ハルカ");
		values.put(DataColums.ANSMACHINE_TIME, System.currentTimeMillis());
		values.put(DataColums.ANSMACHINE_VOICE_1, vo1);
		values.put(DataColums.ANSMACHINE_VOICE_2, vo2);
		values.put(DataColums.ANSMACHINE_VOICE_3, vo3);

		long id = sqldatabase.insert(ANSMACHINE_TABLE, values);

		sqldatabase.clasedb();

		return id;
	}
}
