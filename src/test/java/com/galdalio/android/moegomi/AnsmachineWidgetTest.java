/*
 * Robolectric tests for the answering-machine list and the home-screen widget. Entries go straight
 * into the answering-machine table, the list screen is built, and taps are replayed while Device
 * records which raw sounds were opened; tap waits for each clip and then for the row to disappear.
 * The widget test forces the local clock to a chosen hour by swapping the default time zone and
 * seeds two day rules. It then inspects the RemoteViews, the refresh alarm and the tap intent that
 * WidgetService produces.
 */
package com.galdalio.android.moegomi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galdalio.android.moegomi.activity.Splashscreen;
import com.galdalio.android.moegomi.activity.answeringmachine.AnsmachineList;
import com.galdalio.android.moegomi.activity.calender.CalenderMain;
import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.database.ansmachine.AnsmachineQuery;
import com.galdalio.android.moegomi.database.calender.CalenderQuery;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;
import com.galdalio.android.moegomi.widget.MoeGomiWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The answering machine's list and playback, and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class AnsmachineWidgetTest {

	private Application app;

	@Before
	public void setUp() {
		Device.media(1000);
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * ago is subtracted from now, so larger values give older entries.
	 */
	private static void entry(long ago, int v1, int v2, int v3) {
		ContentValues v = new ContentValues();
		v.put("ansmachine_name", "ハルカ");
		v.put("ansmachine_time", System.currentTimeMillis() - ago);
		v.put("ansmachine_voice_1", v1);
		v.put("ansmachine_voice_2", v2);
		v.put("ansmachine_voice_3", v3);
		Device.insert(SqlDatabase.ANSMACHINE_TABLE, v);
	}

	/** Taps row 0 and lets its clips play to the end; returns what played. */
	private static List<Integer> tap(ListView list, int clips) throws InterruptedException {
		// n is the sound count before the tap, so the returned sub-list holds only this tap's
		// clips.
		int n = Device.sounds().size();
		int rows = list.getAdapter().getCount();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		for (int i = 1; i <= clips; i++) {
			// k is a fresh local because the lambda cannot capture the changing i.
			int k = n + i;
			Device.until(() -> Device.sounds().size() == k);
			// Each opened clip gets 1000 ms to play out before the next one is awaited.
			Device.idle(1000);
		}
		// The tap counts as done only once the list has one row fewer, meaning the entry was
		// deleted.
		Device.until(() -> list.getAdapter().getCount() == rows - 1);
		return Device.sounds().subList(n, Device.sounds().size());
	}

	/** The list shows the entries newest first; a tap plays voice1..voice3 (voice1 alone when voice2 is 0) and deletes the entry. */
	@Test
	public void tapPlaysNewestEntryAndDeletesIt() throws InterruptedException {
		// The entry one minute old is listed second, so row 0 is the three-clip entry added with
		// ago 0.
		entry(60000, R.raw.tutorial_1, 0, 0);
		entry(0, R.raw.v_01007_0, R.raw.g01003, R.raw.v_01007_1);
		Activity screen = Robolectric.buildActivity(AnsmachineList.class).setup().get();
		ListView list = screen.findViewById(R.id.ansmachine_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("ハルカ", ((TextView) row.findViewById(R.id.ansmachine_list_name)).getText().toString());
		// The expected text is today's java.sql.Date string, the same yyyy-mm-dd form the adapter
		// builds.
		assertEquals(new java.sql.Date(System.currentTimeMillis()).toString(),
				((TextView) row.findViewById(R.id.ansmachine_list_time)).getText().toString());

		assertEquals(Arrays.asList(R.raw.v_01007_0, R.raw.g01003, R.raw.v_01007_1), tap(list, 3));
		assertEquals(1, new AnsmachineQuery(app).selectAll().size());
		// After the first deletion, the older entry moves to row 0 and plays its single clip.
		assertEquals(Arrays.asList(R.raw.tutorial_1), tap(list, 1));
		assertEquals(0, new AnsmachineQuery(app).selectAll().size());
	}

	/** The playing dialog's stop button stops the message and deletes it. */
	@Test
	public void stopButtonDeletesEntry() throws InterruptedException {
		entry(0, R.raw.v_01007_0, R.raw.g01003, R.raw.v_01007_1);
		Activity screen = Robolectric.buildActivity(AnsmachineList.class).setup().get();
		ListView list = screen.findViewById(R.id.ansmachine_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Waiting for exactly one sound means the stop is pressed during the first clip.
		Device.until(() -> Device.sounds().size() == 1);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.until(() -> list.getAdapter().getCount() == 0 && !dialog.isShowing());
		// The 3000 ms idle shows that the remaining two clips are never opened after stop.
		Device.idle(3000);
		assertEquals(0, new AnsmachineQuery(app).selectAll().size());
		assertEquals(Arrays.asList(R.raw.v_01007_0), Device.sounds());
	}

	/** A widget update starts WidgetService, which shows today's kind at 4:00 and tomorrow's at 12:00 (set by the time zone), sets its refresh alarm and opens Splashscreen on a tap. */
	@Test
	public void widgetShowsTodayBefore830AndTomorrowAfter() {
		TimeZone zone = TimeZone.getDefault();
		try {
			for (int hour : new int[] {4, 12}) {
				// Minutes since the epoch modulo 1440 give the UTC minute of the day.
				long utc = System.currentTimeMillis() / 60000 % 1440;
				// The offset puts local time at exactly hour:00. Example for hour 4 at 10:00 UTC
				// (utc 600): (240 - 600 + 2160) % 1440 - 720 = -360 minutes, so local time is
				// 04:00. Adding 2160 keeps the operand positive, and the result stays within -720
				// to 719 minutes.
				TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 - utc + 2160) % 1440 - 720) * 60000, "T"));
				// after is false at 4:00 and true at 12:00.
				widget(hour > 8);
			}
		} finally {
			// The finally block restores the zone so later tests keep the real one.
			TimeZone.setDefault(zone);
		}
	}

	private void widget(boolean after) {
		StrPreFerencesUtl.getSharedPreferences(app).edit().putLong("start_time", System.currentTimeMillis()).commit();
		SqlDatabase db = new SqlDatabase(app);
		for (int i = 0; i < 2; i++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, i);
			// Today gets kind 1 and tomorrow kind 4, GOMI_KIND indices 1 and 4, which the zatugomi
			// and youki image assertions expect.
			CalenderQuery.updateAlarmTableIsDay(db, 1 + 3 * i, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH), String.valueOf(c.get(Calendar.DAY_OF_WEEK)));
		}
		db.clasedb();
		// Creating the widget triggers its update, which must queue WidgetService as the next
		// started service.
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(MoeGomiWidget.class, R.layout.widget_moegomi);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MoeGomiWidget.WidgetService.class.getName(), service.getComponent().getClassName());
		MoeGomiWidget.WidgetService widget = Robolectric.buildService(MoeGomiWidget.WidgetService.class, service)
				.create().startCommand(0, 1).get();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, after ? 1 : 0);
		// On a Sunday the test expects the none images, whatever rule was stored, as in
		// createDayRow's Sunday case.
		boolean none = day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		// The private remoteViews are applied to a fresh FrameLayout to get real views to inspect.
		View views = ((RemoteViews) ReflectionHelpers.getField(widget, "remoteViews")).apply(app, new FrameLayout(app));
		assertEquals(after ? R.drawable.txt_tomorrow : R.drawable.txt_today, image(views, R.id.widget_moegomi_message_image));
		assertEquals(none ? R.drawable.icn_gomi_nashi : after ? R.drawable.ic_gomi_youki : R.drawable.ic_gomi_zatugomi,
				image(views, R.id.widget_moegomi_gomi_image));
		assertEquals(none ? R.drawable.gomi_nashi : after ? R.drawable.gomi_youki : R.drawable.gomi_zatugomi,
				image(views, R.id.widget_moegomi_gomitxt_image));

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(MoeGomiWidget.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		// Before the switch, the refresh is due at 8:30 today; after it, the refresh is due at
		// 0:00 tomorrow, the day checked above.
		assertEquals(after ? 0 : 8 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

		views.findViewById(R.id.widget_moegomi_ll).performClick();
		assertEquals(Splashscreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns the drawable resource id an ImageView was set from.
	 */
	private static int image(View views, int id) {
		return shadowOf(((ImageView) views.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Leaving the calendar sends the refresh broadcast to MoeGomiWidget, which starts WidgetService again. */
	@Test
	public void calendarStopRefreshesWidget() {
		StrPreFerencesUtl.getSharedPreferences(app).edit().putBoolean("fStart", false)
				.putLong("start_time", System.currentTimeMillis()).commit();
		ActivityController<CalenderMain> cal = Robolectric.buildActivity(CalenderMain.class).setup();
		// Drains the services queued during setup, so the next check sees only the one started
		// after stop.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		cal.pause().stop();
		// The last broadcast sent must target MoeGomiWidget.
		Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(MoeGomiWidget.class.getName(), refresh.getComponent().getClassName());
		// Idling delivers that broadcast, and its handling starts WidgetService.
		Device.idle(0);
		assertEquals(MoeGomiWidget.WidgetService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
