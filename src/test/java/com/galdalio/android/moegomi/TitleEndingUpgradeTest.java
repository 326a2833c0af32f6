/*
 * Checks three parts of the app under Robolectric: the title screen's looping music, the ending
 * movie's reset of progress, and SqlDatabase's upgrade of a version-2 database file. The tests
 * observe the app through shadows of MediaPlayer and VideoView, through shared preferences, and
 * through row counts read back with the app's own SqlDatabase. The upgrade test first writes an
 * old-schema file under the name SqlDatabase opens and seeds start_time, so opening SqlDatabase
 * runs its upgrade on the seeded rows.
 */
package com.galdalio.android.moegomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.galdalio.android.moegomi.activity.EndingMovie;
import com.galdalio.android.moegomi.activity.Start;
import com.galdalio.android.moegomi.activity.call.CallStart;
import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The title screen, the ending and the database upgrade. */
@RunWith(RobolectricTestRunner.class)
public class TitleEndingUpgradeTest {

	private final Context context = Device.context();
	/**
	 * The app's own preferences, holding the start_time and fStart values that both the title and
	 * the ending write.
	 */
	private final SharedPreferences sp = StrPreFerencesUtl.getSharedPreferences(context);

	private static void assertPlaying(MediaPlayer mp) {
		// The shadow records the raw resource each player was created from, which shows the player
		// is bgm_01_a.
		assertEquals(R.raw.bgm_01_a, shadowOf(mp).getSourceResId());
		assertTrue(mp.isPlaying());
	}

	/** Start loops bgm_01_a, again after a return; a touch stops it, stores start_time and opens CallStart. */
	@Test
	public void titleLoopsBgmUntilTouched() throws Exception {
		// Synchronized because players may be created off the test thread, as the polling loop
		// below allows for.
		List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
		Device.media(1000);
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		ActivityController<Start> title = Robolectric.buildActivity(Start.class).setup();
		Start start = title.get();
		// Setup alone creates exactly one player, which is already playing.
		assertEquals(1, players.size());
		assertPlaying(players.get(0));
		// Runs the looper 1001 ms, just past the 1000 given to Device.media, then polls for up to
		// about three seconds until a second player exists and plays.
		Device.idle(1001);
		for (int i = 0; i < 300 && (players.size() < 2 || !players.get(1).isPlaying()); i++) {
			Thread.sleep(10);
		}
		assertPlaying(players.get(1));
		// Pausing and stopping, then restarting and resuming, must create a third player that
		// starts playing on resume.
		title.pause().stop();
		Thread.sleep(50);
		title.restart().resume();
		assertPlaying(players.get(2));
		long before = System.currentTimeMillis();
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.get(2)).getState());
		assertEquals(CallStart.class.getName(), Device.next(start).getComponent().getClassName());
		// The touch stores the current time, so start_time must lie between the readings taken
		// before and after it.
		long stored = sp.getLong("start_time", 0);
		assertTrue(before <= stored && stored <= System.currentTimeMillis());
		assertTrue(start.isFinishing());
		Device.idle(2000);
		Thread.sleep(50);
		// Two more seconds pass with no fourth player, so the stopped loop is not started again.
		assertEquals(3, players.size());
	}

	private int count(String table) {
		SqlDatabase db = new SqlDatabase(context);
		Cursor c = db.query(table, null, null, null, null);
		int n = c.getCount();
		c.close();
		// Closes the connection each time, so every count reads what is committed at that moment.
		db.clasedb();
		return n;
	}

	/** EndingMovie plays mv_ending in landscape, ignores back, and at its end wipes progress and opens Start. */
	@Test
	public void endingWipesProgressAndOpensStart() {
		Device.insert("mail", Device.mail(1, "s"));
		ContentValues v = new ContentValues();
		v.put("ansmachine_name", "n");
		v.put("ansmachine_time", 1);
		v.put("ansmachine_voice_1", 1);
		v.put("ansmachine_voice_2", 1);
		v.put("ansmachine_voice_3", 1);
		Device.insert("ansmachine", v);
		v = new ContentValues();
		v.put("play_no", 1);
		Device.insert("playfile", v);
		v = new ContentValues();
		v.put("week", "2");
		v.put("kind", 0);
		v.put("arrive", 0);
		Device.insert("alarm", v);
		// fStart false and start_time 1 mark a game in progress, so the ending must set both back.
		sp.edit().putBoolean("fStart", false).putLong("start_time", 1).commit();

		EndingMovie ending = Robolectric.buildActivity(EndingMovie.class).setup().get();
		ShadowVideoView video = shadowOf((VideoView) ending.findViewById(R.id.endingmovie_video));
		assertEquals("android.resource://" + context.getPackageName() + "/" + R.raw.mv_ending, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ending.getRequestedOrientation());
		// Both halves of the back key are consumed, and the activity neither finishes nor starts
		// anything.
		assertTrue(ending.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ending.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(ending.isFinishing());
		assertNull(Device.next(ending));

		long before = System.currentTimeMillis();
		// Calls the completion listener directly with a null player, so the listener must not use
		// its argument.
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(0, count("mail"));
		assertEquals(0, count("ansmachine"));
		assertEquals(0, count("playfile"));
		// The alarm table keeps its row while mail, ansmachine and playfile are emptied.
		assertEquals(1, count("alarm"));
		assertTrue(sp.getBoolean("fStart", false));
		assertTrue(sp.getLong("start_time", 0) >= before);
		assertEquals(Start.class.getName(), Device.next(ending).getComponent().getClassName());
		assertTrue(ending.isFinishing());
	}

	/** A version-2 file opened by SqlDatabase loses the dropped mails and gets new send times from start_time's day. */
	@Test
	public void upgradeFromVersion2DeletesAndRetimesMails() {
		// Builds the old schema at version 2 under the same name that SqlDatabase opens, so
		// opening SqlDatabase afterwards triggers its upgrade.
		SQLiteOpenHelper v2 = new SQLiteOpenHelper(context, "Books", null, 2) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table mail(_id integer primary key autoincrement, server_id integer not null, "
						+ "character_id integer not null, charge integer not null, pass_days integer, outline text, "
						+ "mail_subject text not null, mail_text text not null, replay_type integer, image_flg numeric, "
						+ "day_of_the_week integer, answer_one text, answer_one_sub text, answer_two text, answer_two_sub text, "
						+ "answer_thr text, answer_thr_sub text, is_send_time numeric, send_time none, "
						+ "default_flg numeric default '0', already_flg numeric default '0', send_mail_flg numeric default '0');");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		for (int id : new int[] {10, 11, 12, 14, 34, 41, 50}) {
			ContentValues v = Device.mail(id, "s");
			// Every row starts with send_time 7, so a row that still shows 7 was left untouched by
			// the upgrade.
			v.put("send_time", 7);
			v2.getWritableDatabase().insert("mail", null, v);
		}
		v2.close();
		ZoneId zone = ZoneId.systemDefault();
		// start_time is 18:30 on a day and day is midnight of that day, both in the system zone
		// the upgrade reads.
		long st = ZonedDateTime.of(2024, 5, 20, 18, 30, 0, 0, zone).toInstant().toEpochMilli();
		long day = ZonedDateTime.of(2024, 5, 20, 0, 0, 0, 0, zone).toInstant().toEpochMilli();
		sp.edit().putLong("start_time", st).commit();

		SqlDatabase db = new SqlDatabase(context);
		Cursor c = db.query("mail", new String[] {"server_id", "send_time"}, null, null, "server_id");
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			rows.append(c.getInt(0)).append('=').append(c.getLong(1)).append(' ');
		}
		c.close();
		db.clasedb();
		// Rows come ordered by server_id: 11, 12, 34 and 41 are deleted; 10 moves to day +
		// 43200000 ms (12 h); 14 moves to 63 days plus 75600000 ms (21 h) after day; 50 keeps 7.
		assertEquals("10=" + (day + 43200000L) + " 14=" + (day + 63 * 86400000L + 75600000L) + " 50=7 ", rows.toString());
	}
}
