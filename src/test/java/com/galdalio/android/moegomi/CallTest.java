/*
 * Robolectric tests for incoming calls: the first-run tutorial call from Start, the daily alarm
 * call delivered to Gudon, and the replay from the about screen. Each test presses the call
 * screen's answer or decline button, or lets its 30 s timeout pass. It then checks which raw
 * sounds were opened, the caption text, preferences such as fStart and playTime, the next started
 * activity and the answering-machine rows left behind. sounds and rows turn resource ids into
 * type/name strings so expectations read as raw names. Device supplies the context, clock idling
 * and the record of opened sounds.
 */
package com.galdalio.android.moegomi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galdalio.android.moegomi.activity.Start;
import com.galdalio.android.moegomi.activity.calender.CalenderMain;
import com.galdalio.android.moegomi.activity.call.CallStart;
import com.galdalio.android.moegomi.activity.call.ReplayCallStart;
import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.database.ansmachine.AnsmachineQuery;
import com.galdalio.android.moegomi.database.ansmachine.AnsmachineRecord;
import com.galdalio.android.moegomi.database.calender.CalenderQuery;
import com.galdalio.android.moegomi.database.mail.MailQuery;
import com.galdalio.android.moegomi.database.playfile.PlayFileQuery;
import com.galdalio.android.moegomi.menu.MenuThisApplication;
import com.galdalio.android.moegomi.receiver.call.Gudon;
import com.galdalio.android.moegomi.receiver.call.ReceiverUtil;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;
import com.galdalio.android.moegomi.util.VoiceSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The first call, the morning call and the replayed first call. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

	private Context ctx;
	private SharedPreferences sp;

	@Before
	public void setUp() {
		Device.media(60000);
		ctx = Device.context();
		sp = StrPreFerencesUtl.getSharedPreferences(ctx);
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Builds type/name from a resource id, for example raw/tutorial_0.
	 */
	private static String name(int id) {
		return Device.context().getResources().getResourceTypeName(id) + "/"
				+ Device.context().getResources().getResourceEntryName(id);
	}

	/** The names of the sounds opened since media(); each must be a raw resource. */
	private static List<String> sounds() {
		List<String> names = new ArrayList<>();
		for (int id : Device.sounds()) {
			names.add(name(id));
		}
		return names;
	}

	/**
	 * Gives one string per stored message: voice1 alone when voice2 is 0, otherwise all three
	 * names separated by spaces.
	 */
	private static String[] rows() {
		List<String> rows = new ArrayList<>();
		for (AnsmachineRecord r : new AnsmachineQuery(Device.context()).selectAll()) {
			rows.add(name(r.ansmachineVoice1) + (r.ansmachineVoice2 == 0 ? "" : " " + name(r.ansmachineVoice2)
					+ " " + name(r.ansmachineVoice3)));
		}
		return rows.toArray(new String[0]);
	}

	/**
	 * n counts earlier sounds so that only clips after the answer are awaited; each clip gets
	 * 60000 ms, and then the call must finish.
	 */
	private static void answer(Activity call, int clips) throws InterruptedException {
		int n = Device.sounds().size();
		call.findViewById(R.id.call_arrive_phone_btn).performClick();
		for (int i = 1; i <= clips; i++) {
			int k = n + i;
			Device.until(() -> Device.sounds().size() == k);
			Device.idle(60000);
		}
		Device.until(call::isFinishing);
	}

	/** A morning after the first run with today's kind (or none); alarm_overtime unset, as after the long press's ON. */
	private void morning(int kind) {
		// fStart false marks the first run as done; a kind below 0 stores no rule, so today has no
		// collection.
		sp.edit().putBoolean("fStart", false).putLong("start_time", System.currentTimeMillis()).commit();
		if (kind >= 0) {
			SqlDatabase db = new SqlDatabase(ctx);
			// The rule is keyed by today's weekday, so today's kind becomes kind.
			CalenderQuery.updateAlarmTableIsWeek(db, kind,
					String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
			db.clasedb();
		}
	}

	/** A cold (is_kaze) call holds just the cold voice's three clips, whatever month it is (June to December add their own). */
	@Test
	public void coldCallHoldsThreeClips() {
		// Records id 1 in the play-file table before asking getVoiceFile for clips; is_kaze
		// selects the cold voice.
		sp.edit().putLong("start_time", System.currentTimeMillis()).putBoolean("is_kaze", true).commit();
		PlayFileQuery played = new PlayFileQuery(ctx);
		played.insert(1);
		played.clasedb();
		ArrayList<Integer> clips = new VoiceSetting().getVoiceFile(ctx, 0);
		assertEquals(3, clips.size());
		assertEquals(R.raw.v_01015_0, (int) clips.get(0));
	}

	/** Delivers the alarm's broadcast to Gudon and builds the call it opens. */
	private static ActivityController<CallStart> ring() {
		// The broadcast reaches Gudon directly without going through AlarmManager; idle(0) runs it
		// so that the started call intent can be taken.
		Device.context().sendBroadcast(new Intent(Device.context(), Gudon.class));
		Device.idle(0);
		return Robolectric.buildActivity(CallStart.class, started()).setup();
	}

	/** Start's touch rings the first call; answered, it plays tutorial_0 with its lines, and its end button runs the setup and opens the calendar. */
	@Test
	public void firstCallPlaysTutorialAndEndOpensCalendar() throws InterruptedException {
		sp.edit().putBoolean("vib", true).commit();
		Activity start = Robolectric.buildActivity(Start.class).setup().get();
		// A single ACTION_DOWN on Start is enough to ring the first call.
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity call = Robolectric.buildActivity(CallStart.class, Device.next(start)).setup().get();
		// The ring sound is the last one opened when the call screen appears.
		assertEquals("raw/se_call", sounds().get(sounds().size() - 1));
		Vibrator vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vib).isVibrating());
		// Pattern 0, 1500, 1500 with repeat 0 means: start at once, vibrate 1.5 s, pause 1.5 s,
		// and loop from the first entry.
		assertArrayEquals(new long[] {0, 1500, 1500}, shadowOf(vib).getPattern());
		assertEquals(0, shadowOf(vib).getRepeat());

		call.findViewById(R.id.call_arrive_phone_btn).performClick();
		// The end button is enabled only after answering, so the test waits for it and for
		// tutorial_0.
		Device.until(() -> call.findViewById(R.id.call_arrive_end_btn).isEnabled());
		Device.until(() -> sounds().get(sounds().size() - 1).equals("raw/tutorial_0"));
		// Answering stops the vibration.
		assertFalse(shadowOf(vib).isVibrating());
		TextView lines = call.findViewById(R.id.call_arrive_sview_txt);
		assertEquals("もしもし、お兄ちゃん？今大丈夫？？\n", lines.getText().toString());
		// 4000 ms of playback adds the next caption line after a blank line.
		Device.idle(4000);
		assertEquals("もしもし、お兄ちゃん？今大丈夫？？\n\nそう、よかった\n", lines.getText().toString());
		// fStart stays true while the call is in progress; only ending the call clears it.
		assertTrue(sp.getBoolean("fStart", true));

		call.findViewById(R.id.call_arrive_end_btn).performClick();
		assertTrue(call.isFinishing());
		assertFalse(sp.getBoolean("fStart", true));
		assertEquals(1, MailQuery.selectMaillist(ctx).size());
		assertEquals(CalenderMain.class.getName(), started().getComponent().getClassName());
		// The playback thread th must stop within 5 s of ending and must not open a second screen.
		Thread worker = ReflectionHelpers.getField(call, "th");
		worker.join(5000);
		assertFalse(worker.isAlive());
		assertNull(started());
	}

	/** The tutorial's own end also runs the first-run setup and opens the calendar. */
	@Test
	public void firstCallClipEndOpensCalendar() throws InterruptedException {
		Activity call = Robolectric.buildActivity(CallStart.class).setup().get();
		call.findViewById(R.id.call_arrive_phone_btn).performClick();
		// The two sounds are se_call and tutorial_0; the 60000 ms idle lets the tutorial play to
		// its end.
		Device.until(() -> Device.sounds().size() == 2);
		Device.idle(60000);
		Device.until(call::isFinishing);
		assertFalse(sp.getBoolean("fStart", true));
		assertEquals(CalenderMain.class.getName(), started().getComponent().getClassName());
		// A completed tutorial leaves nothing on the answering machine.
		assertEquals(0, rows().length);
	}

	/** The first call unanswered for 30 s, and declined, each leaves tutorial_1 on the answering machine. */
	@Test
	public void firstCallMissedOrDeclinedLeavesTutorial1() {
		long t = SystemClock.uptimeMillis();
		Activity call = Robolectric.buildActivity(CallStart.class).setup().get();
		// Idles to 29999 ms after t, one millisecond short of the timeout, so nothing is stored
		// yet.
		Device.idle(t + 29999 - SystemClock.uptimeMillis());
		assertEquals(0, rows().length);
		// The final millisecond reaches 30000 ms, which ends the call and stores tutorial_1.
		Device.idle(1);
		assertTrue(call.isFinishing());
		assertArrayEquals(new String[] {"raw/tutorial_1"}, rows());

		call = Robolectric.buildActivity(CallStart.class).setup().get();
		call.findViewById(R.id.call_arrive_cansel_btn).performClick();
		Device.idle(0);
		assertTrue(call.isFinishing());
		// Declining adds a second tutorial_1 row next to the missed one.
		assertArrayEquals(new String[] {"raw/tutorial_1", "raw/tutorial_1"}, rows());
	}

	/** The alarm is a daily broadcast to Gudon, which rings only while the alarm is on; answered, the call plays three clips for today's kind and leaving adds its length to playTime. */
	@Test
	public void morningCallPlaysTodaysKind() throws InterruptedException {
		morning(2);
		// Schedules the daily alarm for 7:00; the test then reads back its target, interval and
		// time.
		ReceiverUtil.setAlarmManager(ctx, 7, 0);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(Gudon.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// 86400000 ms is one day, so the alarm repeats daily.
		assertEquals(86400000L, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		// With the alarm preference off, firing the alarm must not open a call.
		sp.edit().putBoolean("alarm", false).commit();
		shadowOf(am).fireAlarm(alarm);
		Device.idle(0);
		assertNull(started());

		sp.edit().putBoolean("alarm", true).commit();
		// Once switched on, the next scheduled alarm rings; t0 is taken after it to bound the play
		// time.
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		Device.idle(0);
		long t0 = System.currentTimeMillis();
		ActivityController<CallStart> call = Robolectric.buildActivity(CallStart.class, started()).setup();
		answer(call.get(), 3);
		List<String> played = sounds();
		// The four sounds are se_call plus three clips; index 2, the middle clip, must match g01,
		// one digit, then 03.
		assertEquals(4, played.size());
		assertEquals("raw/se_call", played.get(0));
		assertTrue(played.get(2), played.get(2).matches("raw/g01\\d03"));
		assertEquals(CalenderMain.class.getName(), started().getComponent().getClassName());
		// Pausing the call adds its duration to PLAY_TIME, which cannot exceed the time since t0.
		call.pause();
		long added = sp.getLong(StrPreFerencesUtl.PLAY_TIME, 0);
		assertTrue(added > 0 && added <= System.currentTimeMillis() - t0);
	}

	/** Declined, and then unanswered for 30 s, the morning call stores getOutVoice's clips for today's kind; unanswered, it releases the wake lock and the keyguard. */
	@Test
	public void morningCallMissedStoresOutVoice() {
		morning(2);
		Activity call = ring().get();
		// Declining also opens the calendar and stores one of two accepted clip sets.
		call.findViewById(R.id.call_arrive_cansel_btn).performClick();
		Device.idle(0);
		assertTrue(call.isFinishing());
		assertEquals(CalenderMain.class.getName(), started().getComponent().getClassName());
		String first = String.join("|", rows());
		assertTrue(first, List.of("raw/v_01007_0 raw/g01003 raw/v_01007_1", "raw/v_01008_0 raw/g01103 raw/v_01008_1").contains(first));
		call = ring().get();
		// 30000 ms without an answer reaches the timeout.
		Device.idle(30000);
		assertTrue(call.isFinishing());
		// The missed call must have released its wake lock and re-enabled the keyguard lock held
		// in keylock.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf((KeyguardManager.KeyguardLock) ReflectionHelpers.getField(call, "keylock")).isEnabled());
		assertTrue(Arrays.asList(rows()).contains("raw/v_01009_0 raw/g01003 raw/v_01009_1"));
	}

	/** On a day with no collection the alarm rings the out-of-hours call: answered it plays one real greeting, declined it stores one. */
	@Test
	public void noCollectionDayPlaysOneGreeting() throws InterruptedException {
		// -1 stores no weekday rule, so the call takes the no-collection path.
		morning(-1);
		answer(ring().get(), 1);
		List<String> played = sounds();
		// The two sounds are se_call plus one greeting whose name starts with raw/a_01.
		assertEquals(2, played.size());
		assertTrue(played.get(1), played.get(1).startsWith("raw/a_01"));
		ring().get().findViewById(R.id.call_arrive_cansel_btn).performClick();
		Device.idle(0);
		// When the call is declined, the stored row's first voice is also an a_01 greeting.
		assertTrue(rows()[0], rows()[0].startsWith("raw/a_01"));
	}

	/** The about screen's replay rings the first call again: answered it plays the tutorial with its lines and closes; declined or unanswered it only closes. */
	@Test
	public void replayPlaysTutorialAndStoresNothing() throws InterruptedException {
		Activity about = Robolectric.buildActivity(MenuThisApplication.class).setup().get();
		// The about screen's replay button must start ReplayCallStart, read from the about
		// activity's next intent.
		about.findViewById(R.id.menu_thisapp_replay_btn).performClick();
		Intent replay = Device.next(about);
		assertEquals(ReplayCallStart.class.getName(), replay.getComponent().getClassName());
		Activity call = Robolectric.buildActivity(ReplayCallStart.class, replay).setup().get();
		assertEquals("raw/se_call", sounds().get(0));
		call.findViewById(R.id.call_arrive_phone_btn).performClick();
		// Waits for the end button to enable and for the second sound, tutorial_0.
		Device.until(() -> call.findViewById(R.id.call_arrive_end_btn).isEnabled() && sounds().size() == 2);
		assertEquals("raw/tutorial_0", sounds().get(1));
		TextView lines = call.findViewById(R.id.call_arrive_sview_txt);
		// After 5000 ms the captions end with this line; 55000 ms more reaches 60000 ms and lets
		// the clip end.
		Device.idle(5000);
		assertTrue(lines.getText().toString().endsWith("お兄ちゃんが「朝起きれないから起こしてくれー」って泣きつくからさ？\n"));
		Device.idle(55000);
		Device.until(call::isFinishing);
		// Unlike the first call, the replay opens no screen when it ends.
		assertNull(started());

		Activity declined = Robolectric.buildActivity(ReplayCallStart.class).setup().get();
		declined.findViewById(R.id.call_arrive_cansel_btn).performClick();
		Device.idle(0);
		Activity missed = Robolectric.buildActivity(ReplayCallStart.class).setup().get();
		Device.idle(30000);
		assertTrue(declined.isFinishing() && missed.isFinishing());
		assertNull(started());
		// Neither the declined nor the missed replay stores an answering-machine row.
		assertEquals(0, rows().length);
	}
}
