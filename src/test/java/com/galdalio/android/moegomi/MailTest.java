/*
 * Robolectric tests that insert rows straight into the mail table and check what the calendar, the
 * mail list and the mail detail show. setUp records media and sets start_time one day back.
 * open(i) walks calendar → list → detail through the intents each screen queues, building a new
 * calendar every time, so everything the screens show comes from the database. unread() reads the
 * calendar's count badge.
 */
package com.galdalio.android.moegomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalio.android.moegomi.activity.calender.CalenderMain;
import com.galdalio.android.moegomi.activity.call.CallStart;
import com.galdalio.android.moegomi.activity.mail.MailDetail;
import com.galdalio.android.moegomi.activity.mail.Questionnaire;
import com.galdalio.android.moegomi.activity.mail.ResMailList;
import com.galdalio.android.moegomi.database.mail.MailQuery;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The default mails that the first call ends with, the mail list, reading a mail and its reply button. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	private SharedPreferences sp;

	@Before
	public void setUp() {
		Device.media(1000);
		sp = StrPreFerencesUtl.getSharedPreferences(Device.context());
		// 86400000 ms is one day, so the game started a day before each test.
		sp.edit().putLong("start_time", System.currentTimeMillis() - 86400000L).commit();
	}

	/**
	 * Every row has server id 0. A positive ago lies in the past and a negative one in the future.
	 * answer_one is always "yes", which the reply test expects to see as an extra.
	 */
	private static void mail(int chara, int passDays, long ago, String subject, int replay, int sent) {
		ContentValues v = Device.mail(0, subject);
		v.put("character_id", chara);
		v.put("pass_days", passDays);
		v.put("send_time", System.currentTimeMillis() - ago);
		v.put("replay_type", replay);
		v.put("answer_one", "yes");
		v.put("send_mail_flg", sent);
		Device.insert("mail", v);
	}

	private static Activity calendar() {
		return Robolectric.buildActivity(CalenderMain.class).setup().get();
	}

	private static int unread(Activity cal) {
		TextView count = cal.findViewById(R.id.mail_count_txt);
		// A badge that is not visible counts as 0; visible text that is not an integer throws
		// NumberFormatException.
		return count.getVisibility() == View.VISIBLE ? Integer.parseInt(count.getText().toString()) : 0;
	}

	private static String subject(ListView list, int i) {
		// Builds row i afresh with no convertView and reads only its row_textview_yet text.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_textview_yet)).getText()
				.toString();
	}

	/** Opens the mail list from the calendar's mail button, taps row i and opens the detail it starts. */
	private static Activity open(int i) {
		Activity cal = calendar();
		cal.findViewById(R.id.mail_btn).performClick();
		Intent next = Device.next(cal);
		assertEquals(ResMailList.class.getName(), next.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(ResMailList.class, next).setup().get();
		ListView lv = list.findViewById(R.id.mail_list);
		// The position and id passed are both i.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		// The list finishes itself when a row is tapped.
		assertTrue(list.isFinishing());
		next = Device.next(list);
		assertEquals(MailDetail.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MailDetail.class, next).setup().get();
	}

	/** Declining the first call also runs the first-run setup: fStart cleared, the default mails all due by day 80. */
	@Test
	public void firstCallDeclinedInsertsDefaultMails() {
		// 80 * 86400000L is 80 days in ms; the L keeps the product in long arithmetic.
		sp.edit().putLong("start_time", System.currentTimeMillis() - 80 * 86400000L).commit();
		Activity call = Robolectric.buildActivity(CallStart.class).setup().get();
		call.findViewById(R.id.call_arrive_cansel_btn).performClick();
		// Gives 100 ms of looper time for the tasks the decline posts.
		Device.idle(100);
		assertFalse(sp.getBoolean("fStart", true));
		// Read from the application shadow rather than the call activity, because the calendar is
		// started there.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CalenderMain.class.getName(), next.getComponent().getClassName());
		assertEquals(2, MailQuery.selectOsietelist(Device.context()).size());
		// The calendar is built from that intent, and its badge counts 3 unread mails.
		assertEquals(3, unread(Robolectric.buildActivity(CalenderMain.class, next).setup().get()));
	}

	/** The list shows only due mails of character 1, newest first; opening one marks it read. */
	@Test
	public void listShowsDueMailsAndOpeningMarksRead() {
		// Of these rows, only "old" and "new" are of character 1, day 0 and already sent; "other",
		// the future "later" and the day-3 "day3" stay out, so the list holds 2 rows.
		mail(1, 0, 3600000L, "old", 0, 0);
		mail(1, 0, 60000L, "new", 0, 0);
		mail(2, 0, 1000L, "other", 0, 0);
		mail(1, 0, -3600000L, "later", 0, 0);
		mail(1, 3, 1000L, "day3", 0, 0);
		// Taken from a fresh calendar so the test checks only that opening one mail lowers the
		// count by one.
		int before = unread(calendar());
		Activity detail = open(0);
		assertEquals("タイトル : new", ((TextView) detail.findViewById(R.id.mail_detail_sub)).getText().toString());
		assertEquals(before - 1, unread(calendar()));
		Activity list = Robolectric.buildActivity(ResMailList.class).setup().get();
		ListView lv = list.findViewById(R.id.mail_list);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 0 is "new", now read: its row_textview_yet is empty, while the unread "old" keeps
		// its subject.
		assertEquals("", subject(lv, 0));
		assertEquals("old", subject(lv, 1));
	}

	/** The reply button: open for an unreplied questionnaire, spent for a replied one, gone for a plain mail. */
	@Test
	public void replyButtonFollowsMailKind() {
		// Sent 3 s, 2 s and 1 s ago, so newest first makes "ask" row 0, "replied" row 1 and
		// "plain" row 2.
		mail(1, 0, 3000L, "plain", 0, 0);
		mail(1, 0, 2000L, "replied", 1, 1);
		mail(1, 0, 1000L, "ask", 1, 0);
		Button res = open(0).findViewById(R.id.mail_detail_res_btn);
		assertTrue(res.isEnabled());
		// performClick returns true only when a click listener is set.
		assertTrue(res.performClick());
		// The button's context is the MailDetail activity, so this reads the queue of the screen
		// that owns it.
		Intent q = Device.next((Activity) res.getContext());
		assertEquals(Questionnaire.class.getName(), q.getComponent().getClassName());
		assertEquals("yes", q.getStringExtra("answer_one"));
		res = open(1).findViewById(R.id.mail_detail_res_btn);
		assertEquals(View.VISIBLE, res.getVisibility());
		assertFalse(res.isEnabled());
		res = open(2).findViewById(R.id.mail_detail_res_btn);
		assertEquals(View.GONE, res.getVisibility());
		// The plain mail's detail started nothing.
		assertNull(Device.next((Activity) res.getContext()));
	}
}
