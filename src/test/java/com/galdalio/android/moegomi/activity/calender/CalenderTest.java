/*
 * Drives the calendar activity CalenderMain and the CalenderParts helpers under Robolectric: the
 * month grid with each day's garbage kind, the weekday headers, month flinging, the alarm button,
 * the daily coin, the mail and answering-machine counts, and the ending trigger. Because the app
 * reads the real clock, each test first installs a default time zone in which it is now noon on a
 * day other than Sunday, and restores the original zone afterwards. The helpers map a date to its
 * grid button, with six rows of seven below the header row and Sunday in the first column, and
 * compare each button's background resource with the drawable expected for its kind. Preferences
 * and the app's SqlDatabase are seeded directly before a screen is opened, and most tests reopen
 * the activity to see stored state.
 */
package com.galdalio.android.moegomi.activity.calender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalio.android.moegomi.Device;
import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.EndingMovie;
import com.galdalio.android.moegomi.activity.answeringmachine.AnsmachineList;
import com.galdalio.android.moegomi.activity.mail.ResMailList;
import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.database.ansmachine.AnsmachineQuery;
import com.galdalio.android.moegomi.database.calender.CalenderQuery;
import com.galdalio.android.moegomi.receiver.call.ReceiverUtil;
import com.galdalio.android.moegomi.util.DateUtil;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.IntBinaryOperator;

/** The calendar screen (CalenderMain, CalenderParts) and its alarm button. */
@RunWith(RobolectricTestRunner.class)
public class CalenderTest {

	/**
	 * Indexed by the kind number the app stores, and turned into the drawable ic_cal_ plus the
	 * name; index 7, normal, is a day with no kind.
	 */
	private static final String[] KIND = {"moerugomi", "zatugomi", "pet", "haeda", "youki", "splay", "moenaigomi", "normal"};
	private final Context context = Device.context();
	private final SharedPreferences sp = StrPreFerencesUtl.getSharedPreferences(context);
	private final TimeZone zone = TimeZone.getDefault();
	private Calendar today;

	/** The app reads the real clock: a zone is chosen in which it is now noon of a weekday. */
	@Before
	public void noonOfAWeekday() {
		long now = System.currentTimeMillis();
		// Example: at 02:00 UTC on a Tuesday the offset is noon minus 02:00, +10 h, so the zone
		// reads 12:00 on that Tuesday; a Sunday date moves to Monday instead.
		LocalDate d = Instant.ofEpochMilli(now).atOffset(ZoneOffset.UTC).toLocalDate();
		d = d.getDayOfWeek() == DayOfWeek.SUNDAY ? d.plusDays(1) : d;
		TimeZone.setDefault(new SimpleTimeZone((int) (d.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli() - now), "T"));
		today = Calendar.getInstance();
		// A start one minute ago keeps the game far from the three-month ending;
		// endingAfterThreeMonths sets its own value.
		sp.edit().putLong("start_time", now - 60000).commit();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static CalenderMain open() {
		return Robolectric.buildActivity(CalenderMain.class).setup().get();
	}

	private static int res(String name) {
		return Device.context().getResources().getIdentifier(name, "drawable", Device.context().getPackageName());
	}

	private static int bg(View v) {
		// The resource id that the view's background drawable was inflated from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static Button cell(CalenderMain a, int i) {
		// Row 0 holds the weekday headers, so cell i lives in row i / 7 + 1 and column i % 7.
		int row = a.getResources().getIdentifier("cal_week_row_" + (i / 7 + 1), "id", a.getPackageName());
		return (Button) ((ViewGroup) a.findViewById(row)).getChildAt(i % 7);
	}

	private static int offset(CalenderMain a) {
		// getValue gives Monday 1 through Sunday 7, and % 7 turns Sunday into 0; for a month
		// starting on Wednesday the offset is 3 and day 1 sits in cell 3.
		return LocalDate.of(a.year, a.month, 1).getDayOfWeek().getValue() % 7;
	}

	private static Button day(CalenderMain a, int d) {
		return cell(a, offset(a) + d - 1);
	}

	private static AlertDialog tap(View v) {
		v.performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void pick(View v, int item) {
		shadowOf(tap(v)).clickOnItem(item);
	}

	private void assertKinds(CalenderMain a, IntBinaryOperator kind) {
		// The _today suffix applies only when the shown month is today's month, and then only to
		// today's date.
		boolean month = a.year == today.get(Calendar.YEAR) && a.month == today.get(Calendar.MONTH) + 1;
		for (int d = 1; d <= LocalDate.of(a.year, a.month, 1).lengthOfMonth(); d++) {
			Button b = day(a, d);
			// The column plus one equals Calendar's DAY_OF_WEEK, where Sunday is 1, so the
			// operator gets the same weekday numbers the app stores.
			String img = "ic_cal_" + KIND[kind.applyAsInt(d, (offset(a) + d - 1) % 7 + 1)];
			assertEquals(String.valueOf(d), b.getText().toString());
			assertEquals("day " + d, res(img + (month && d == today.get(Calendar.DATE) ? "_today" : "")), bg(b));
		}
	}

	/** A weekly kind, a date's own kind and a date's none show on their cells, Sunday stays none, Sunday's header clears all after OK. */
	@Test
	public void weeklyAndDateKindsShowOnTheirCells() {
		CalenderMain a = open();
		ViewGroup week = (ViewGroup) a.findViewById(R.id.cal_week_row_0);
		assertEquals("月曜日", ((Button) week.getChildAt(1)).getText().toString());
		// Item 0 on the Monday header sets every Monday to kind 0, moerugomi.
		pick(week.getChildAt(1), 0);
		LocalDate first = LocalDate.of(a.year, a.month, 1);
		// The first Monday is (8 - weekday) % 7 days after the 1st: a month starting Wednesday (3)
		// gives 5 days, the 6th, and one starting Monday gives 0.
		int mon = first.plusDays((8 - first.getDayOfWeek().getValue()) % 7).getDayOfMonth();
		int tue = first.plusDays((9 - first.getDayOfWeek().getValue()) % 7).getDayOfMonth();
		// Tuesday gets kind 4 and the first Monday gets 7, a date's own kind overriding the weekly
		// one.
		pick(day(a, tue), 4);
		pick(day(a, mon), 7);
		// Cell 7 is the first cell of the second week, always a Sunday, and picking kind 0 on it
		// must leave it at none.
		pick(cell(a, 7), 0);
		IntBinaryOperator set = (d, w) -> d == tue ? 4 : d == mon || w != Calendar.MONDAY ? 7 : 0;
		assertKinds(a, set);
		// A month with 31 days starting on Saturday ends at cell 36, so cell 41 is always blank.
		Button blank = cell(a, 41);
		assertEquals("", blank.getText().toString());
		assertEquals(R.color.clear, bg(blank));
		assertFalse(blank.hasOnClickListeners());

		// Tapping the Sunday header only opens a dialog; the kinds stay as they are until OK is
		// pressed.
		AlertDialog clear = tap(week.getChildAt(0));
		assertKinds(a, set);
		press(clear, DialogInterface.BUTTON_POSITIVE);
		assertKinds(a, (d, w) -> 7);
	}

	private static void fling(View v, int x1, int x2, int y2) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Five events 10 ms apart go from (x1, 100) to (x2, y2) in equal steps, the first a
			// down and the last an up.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x1 + (x2 - x1) * i / 4f, 100 + (y2 - 100) * i / 4f, 0));
		}
	}

	private void assertMonth(CalenderMain a, int year, int month) {
		assertEquals(String.valueOf(year), ((TextView) a.findViewById(R.id.calheader)).getText().toString());
		ImageView image = (ImageView) a.findViewById(R.id.calheader_month);
		assertEquals(res(String.format("ic_cal_month_%02d", month)), shadowOf(image.getDrawable()).getCreatedFromResId());
		// year * 12 + month compares year and month together, so December and January of different
		// years differ.
		assertEquals(year * 12 + month, a.year * 12 + a.month);
		assertKinds(a, (d, w) -> 7);
	}

	/** A leftward fling shows the next month and a rightward one the previous, across a year's end; a vertical one does nothing. */
	@Test
	public void flingMovesMonthAcrossYearEnd() {
		CalenderMain a = open();
		View flipper = a.findViewById(R.id.calender_main_vf);
		int year = a.year;
		assertMonth(a, year, today.get(Calendar.MONTH) + 1);
		// The i == 0 test makes the loop fling at least once, even when it starts in January.
		for (int i = 0; i < 12 && (i == 0 || a.month != 1); i++) {
			fling(flipper, 300, 20, 100);
		}
		assertMonth(a, year + 1, 1);
		fling(flipper, 20, 300, 100);
		assertMonth(a, year, 12);
		// A mostly vertical drag, 300 px down and 10 px across, must leave the month unchanged.
		fling(flipper, 100, 110, 400);
		assertMonth(a, year, 12);
	}

	/** isAlerm accepts 6:30 to 9:00, both ends included. */
	@Test
	public void alarmWindowIncludesBothEnds() {
		assertFalse(CalenderParts.isAlerm(6, 29));
		assertTrue(CalenderParts.isAlerm(6, 30));
		assertTrue(CalenderParts.isAlerm(9, 0));
		assertFalse(CalenderParts.isAlerm(9, 1));
	}

	private static void setTime(Button alarm, int h, int m) {
		TimePickerDialog picker = (TimePickerDialog) tap(alarm);
		picker.updateTime(h, m);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A finger held past the long-press timeout, then lifted: the ON/OFF dialog alone opens. */
	private static void longPress(View v, int button) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Device.idle(1000);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		Device.idle(0);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof TimePickerDialog);
		press(ShadowAlertDialog.getLatestAlertDialog(), button);
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Device.idle(0);
	}

	private void assertAlarm(Button alarm, int h, int m, boolean overtime) {
		// Hour times 100 plus minute, so 7:15 compares as 715.
		assertEquals(h * 100 + m, sp.getInt("alarm_time_h", 0) * 100 + sp.getInt("alarm_time_m", 0));
		// The default is the opposite of the expected value, so a missing key fails the check.
		assertEquals(overtime, sp.getBoolean("alarm_overtime", !overtime));
		assertTrue(sp.getBoolean("alarm", false));
		assertEquals(String.format("%2d:%02d", h, m), alarm.getText().toString());
		assertEquals(res("ic_cal_alarm"), bg(alarm));
		// Today is noon and both times tested are before noon, so the next trigger is tomorrow at
		// h:m with seconds cleared, repeating every day.
		Calendar next = (Calendar) today.clone();
		next.add(Calendar.DATE, 1);
		next.set(Calendar.HOUR_OF_DAY, h);
		next.set(Calendar.MINUTE, m);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		ShadowAlarmManager.ScheduledAlarm s = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(next.getTimeInMillis(), s.getTriggerAtMs());
		assertEquals(86400000L, s.getIntervalMs());
	}

	/** The first tap shows the guide, the picker stores the time and alarm_overtime and schedules the alarm, a long press turns it OFF and ON. */
	@Test
	public void alarmPickerStoresTimeAndLongPressTurnsItOffAndOn() {
		Button alarm = (Button) open().findViewById(R.id.alarm_btn);
		assertEquals(res("ic_cal_alarm_first"), bg(alarm));
		AlertDialog guide = tap(alarm);
		assertTrue(shadowOf(guide).getMessage().toString().startsWith("アラームの設定"));
		// Opening the guide clears is_alarm_open, so later taps go straight to the time picker.
		assertFalse(sp.getBoolean("is_alarm_open", true));
		press(guide, DialogInterface.BUTTON_POSITIVE);
		setTime(alarm, 7, 15);
		// 7:15 lies inside the 6:30 to 9:00 window, so alarm_overtime is true; 9:01 lies outside
		// it, so the flag is false.
		assertAlarm(alarm, 7, 15, true);
		setTime(alarm, 9, 1);
		assertAlarm(alarm, 9, 1, false);

		alarm = (Button) open().findViewById(R.id.alarm_btn);
		longPress(alarm, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(sp.getBoolean("alarm", true));
		assertEquals("", alarm.getText().toString());
		assertEquals(res("ic_cal_alarm_off"), bg(alarm));
		// Clears the schedule left from before, so the ON path must schedule the alarm again for
		// assertAlarm to find it.
		ReceiverUtil.cancelAlarmManager(context);
		longPress(alarm, DialogInterface.BUTTON_POSITIVE);
		assertAlarm(alarm, 9, 1, false);
	}

	/** On a collection day today's cell shows the coin from the alarm time on; taken once, it adds its points and stores the day. */
	@Test
	public void coinIsTakenOnceAndAddsPoints() {
		SqlDatabase db = new SqlDatabase(context);
		// Gives today's weekday kind 1, zatugomi, as the weekly rule.
		CalenderQuery.updateAlarmTableIsWeek(db, 1, String.valueOf(today.get(Calendar.DAY_OF_WEEK)));
		db.clasedb();
		// With the alarm at 12:30, after the current noon, no coin shows yet; once the hour is set
		// to 11, giving 11:30, the coin shows.
		sp.edit().putInt("gomiPoint", 5).putInt("alarm_time_h", 12).putInt("alarm_time_m", 30).commit();
		int d = today.get(Calendar.DATE);
		assertEquals(res("ic_cal_zatugomi_today"), bg(day(open(), d)));
		sp.edit().putInt("alarm_time_h", 11).commit();
		Button coin = day(open(), d);
		assertEquals(res("ic_cal_coin_today"), bg(coin));
		coin.performClick();
		// Points go from 5 to 8, so one coin adds 3, and one gomipoint row stores today's key with
		// 3.
		assertEquals(8, sp.getInt("gomiPoint", 0));
		assertEquals(res("ic_cal_zatugomi_today"), bg(coin));
		db = new SqlDatabase(context);
		Cursor c = db.query("gomipoint", new String[] {"gp_date", "gp_point"}, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(DateUtil.getStrDate(today) + " 3", c.getString(0) + " " + c.getInt(1));
		assertEquals(1, c.getCount());
		c.close();
		db.clasedb();
		// A fresh screen no longer shows the coin, so the stored day stops a second pickup.
		assertEquals(res("ic_cal_zatugomi_today"), bg(day(open(), d)));
	}

	/** A day's key keeps month and day apart; today's kind is its weekday's rule, never another date's own kind on that weekday. */
	@Test
	public void dayKeysAndTodaysKind() {
		// Month and day are zero-padded to two digits; without padding, both dates would give
		// "2026111".
		assertEquals("20260111", DateUtil.getStrDate(new GregorianCalendar(2026, Calendar.JANUARY, 11)));
		assertEquals("20261101", DateUtil.getStrDate(new GregorianCalendar(2026, Calendar.NOVEMBER, 1)));
		Calendar week = (Calendar) today.clone();
		week.add(Calendar.DAY_OF_MONTH, 7);
		SqlDatabase db = new SqlDatabase(context);
		CalenderQuery.updateAlarmTableIsDay(db, 2, week.get(Calendar.YEAR), week.get(Calendar.MONTH) + 1,
				week.get(Calendar.DATE), String.valueOf(week.get(Calendar.DAY_OF_WEEK)));
		// A date's own kind a week ahead, on today's weekday, is ignored, and GOMI_KIND_SIZE comes
		// back while no weekly rule exists.
		assertEquals(CalenderParts.GOMI_KIND_SIZE, CalenderQuery.selectNowkind(db));
		CalenderQuery.updateAlarmTableIsWeek(db, 4, String.valueOf(today.get(Calendar.DAY_OF_WEEK)));
		assertEquals(4, CalenderQuery.selectNowkind(db));
		db.clasedb();
	}

	private static void mail(long sendTime, int read) {
		ContentValues v = Device.mail(1, "s");
		v.put("send_time", sendTime);
		v.put("already_flg", read);
		Device.insert("mail", v);
	}

	private static void assertCount(CalenderMain a, int id, String count) {
		TextView t = (TextView) a.findViewById(id);
		// A hidden count still holds "0", so the text is checked together with the visibility.
		assertEquals(count == null ? View.INVISIBLE : View.VISIBLE, t.getVisibility());
		assertEquals(count == null ? "0" : count, t.getText().toString());
	}

	private static void assertOpens(CalenderMain a, int button, Class<?> next) {
		a.findViewById(button).performClick();
		assertEquals(next.getName(), Device.next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** The mail button shows the due unread mails and the answering-machine button the stored messages, hidden at 0; each opens its list. */
	@Test
	public void mailAndAnsmachineButtonsShowCounts() {
		CalenderMain a = open();
		assertCount(a, R.id.mail_count_txt, null);
		assertCount(a, R.id.answeringmachine_count_txt, null);
		long now = System.currentTimeMillis();
		mail(now - 1000, 0);
		mail(now - 1000, 1);
		// One unread mail already due, one due but read and one unread an hour ahead, so only the
		// first counts and the count is 1.
		mail(now + 3600000, 0);
		// Two answering-machine rows give a count of 2.
		new AnsmachineQuery(context).insert(1, 2, 3);
		new AnsmachineQuery(context).insert(1, 2, 3);
		a = open();
		assertCount(a, R.id.mail_count_txt, "1");
		assertCount(a, R.id.answeringmachine_count_txt, "2");
		// The first mail background shows before the list has been opened; after returning, the
		// button shows the plain mail background.
		assertEquals(res("ic_cal_mail_first"), bg(a.findViewById(R.id.mail_btn)));
		assertOpens(a, R.id.mail_btn, ResMailList.class);
		a = open();
		assertEquals(res("ic_cal_mail"), bg(a.findViewById(R.id.mail_btn)));
		assertOpens(a, R.id.answeringmachine_btn, AnsmachineList.class);
	}

	/** Three months after start_time the calendar opens EndingMovie and finishes; a day earlier it does not. */
	@Test
	public void endingAfterThreeMonths() {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MONTH, -3);
		// Three months back plus one day is a day short of the ending; moving one more day back
		// below reaches it.
		start.add(Calendar.DATE, 1);
		sp.edit().putLong("start_time", start.getTimeInMillis()).commit();
		CalenderMain a = open();
		assertNull(Device.next(a));
		assertFalse(a.isFinishing());
		start.add(Calendar.DATE, -1);
		sp.edit().putLong("start_time", start.getTimeInMillis()).commit();
		a = open();
		assertEquals(EndingMovie.class.getName(), Device.next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
