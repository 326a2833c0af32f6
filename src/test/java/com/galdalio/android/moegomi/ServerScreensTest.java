/*
 * Runs the app's server-facing screens under Robolectric against a separate server process, one
 * per test, whose standard output serves as a log of the requests it handled. Each test seeds data
 * by direct HTTP posts or database rows and drives activities through the Device helpers: it opens
 * a screen, reads the intent it starts with Device.next, and runs the main looper with
 * Device.idle. It then checks the server log, toasts, headers and database rows. awaitLog blocks
 * without running the looper, while until alternates looper time with sleeps, so a request seen by
 * awaitLog must have come from a background thread. The log reader is tied to the process started
 * in startServer, and a test that calls stopServer early leaves later screens facing a dead
 * server.
 */
package com.galdalio.android.moegomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdalio.android.moegomi.activity.mail.MailDetail;
import com.galdalio.android.moegomi.activity.mail.MailMorningCallCreation;
import com.galdalio.android.moegomi.activity.mail.Questionnaire;
import com.galdalio.android.moegomi.activity.mail.ResMailList;
import com.galdalio.android.moegomi.database.mail.MailQuery;
import com.galdalio.android.moegomi.database.mail.MailRecord;
import com.galdalio.android.moegomi.menu.MenuOkosite;
import com.galdalio.android.moegomi.menu.MenuOsiete;
import com.galdalio.android.moegomi.menu.MenuOsieteDetail;
import com.galdalio.android.moegomi.menu.MenuSetting;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import org.achartengine.GraphicalView;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The screens that talk to the server stand-in. */
@RunWith(Device.Runner.class)
public class ServerScreensTest {

	/**
	 * The morning-call test reads the shared list from this base after the upload, and the player
	 * check builds the voice URL from it, so it must serve what the server holds.
	 */
	private static final String VENDOR = "http://app.vendor.example/android/";
	/**
	 * The header text that three tests expect after a failed request, whether the device is
	 * offline or the server is down.
	 */
	private static final String NET_ERROR = "ネットワーク接続エラーだよっ";

	private Process server;
	/**
	 * Wraps the process's standard output and decodes it as UTF-8, so logged lines carrying
	 * Japanese text read back intact.
	 */
	private BufferedReader log;

	@Before
	public void startServer() throws Exception {
		// A fresh process per test, so ids start over; the tests depend on this, for example on
		// the first upload getting user_id=1.
		server = Device.server();
		log = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		Device.media(1000);
	}

	@After
	public void stopServer() throws Exception {
		server.destroy();
		// waitFor blocks until the process has exited, so the next test's server starts only after
		// this one has ended.
		server.waitFor();
	}

	/** The server's last printed line, or null if it printed none. */
	private String logged() throws Exception {
		String line = null;
		// ready() reports only data already buffered, so the loop never blocks; it drains every
		// pending line and keeps the last one, and earlier lines are lost.
		while (log.ready()) {
			line = log.readLine();
		}
		return line;
	}

	/**
	 * Waits for the server to print line while the main looper stands still, so a request that
	 * arrives was sent off the UI thread. Returns line, or the last line read if it never came.
	 */
	private String awaitLog(String line) throws Exception {
		String last = null;
		// At most 500 rounds of a 10 ms sleep when nothing is readable, which is about five
		// seconds; it stops on the matching line and consumes every line before it, and since the
		// looper never runs here, a request sent only from a main-looper callback never arrives.
		for (int i = 0; i < 500 && !line.equals(last); i++) {
			if (log.ready()) {
				last = log.readLine();
			} else {
				Thread.sleep(10);
			}
		}
		return last;
	}

	/** Created only, so the main looper has not run: the fetch must be the worker's own, as awaitLog shows. */
	static <T extends Activity> ActivityController<T> create(Class<T> type, Intent intent) {
		// The caller runs start, resume and visible only after awaitLog has seen the request.
		return Robolectric.buildActivity(type, intent).create();
	}

	/** Robolectric's default mobile network reads connected; this one does not. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of Device.idle(10) plus a 10 ms sleep, so both looper callbacks and
		// background threads can progress; the final assert fails the test if the condition never
		// held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Device.idle(10);
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start, resume and visible in turn; the 100 ms idle then lets posted
		// work run.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Device.idle(100);
		return activity;
	}

	static void post(String url, String... fields) throws Exception {
		MultipartEntityBuilder entity = MultipartEntityBuilder.create();
		// fields alternate name and value, so an odd count throws at fields[i + 1].
		for (int i = 0; i < fields.length; i += 2) {
			// Each field is a text/plain part in UTF-8, so Japanese names reach the server intact.
			entity.addTextBody(fields[i], fields[i + 1], ContentType.create("text/plain", "UTF-8"));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(entity.build());
		// Seeds the server directly, bypassing the app, and fails the test on any status other
		// than 200.
		assertEquals(200, new DefaultHttpClient().execute(post).getStatusLine().getStatusCode());
	}

	static String header(Activity a) {
		return text(a, R.id.title_divider_txt);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a view with no listener
		// fails here.
		assertTrue(a.findViewById(id).performClick());
	}

	static void positive() {
		// Presses the newest dialog's OK button, then idles 100 ms so whatever the click posts can
		// run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle(100);
	}

	static void insertMail(int serverId, int replied, String subject) {
		ContentValues v = Device.mail(serverId, subject);
		// The outline is the subject plus "？", which is why the detail title later reads
		// "朝型？夜型？？".
		v.put("outline", subject + "？");
		v.put("replay_type", 1);
		v.put("answer_one", "朝");
		// questionnaire() checks the second sub text, and the spinner's index 1 is reported to the
		// server as ans_num=2.
		v.put("answer_one_sub", "「朝だよ」");
		v.put("answer_two", "夜");
		v.put("answer_two_sub", "「夜だな」");
		// replied is 0 or 1; the tests later check that a reply flips 0 to 1 and that a failed
		// reply leaves it at 0.
		v.put("send_mail_flg", replied);
		Device.insert("mail", v);
	}

	/** Morning-call recording: the prompt leads to MenuSetting and back; record, stop, play back and send; the server holds it. */
	@Test
	public void morningCallIsRecordedAndSent() throws Exception {
		Settings.Secure.putString(Device.context().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-7");
		shadowOf(AccountManager.get(Device.context())).addAccount(new Account("ani@example.com", "com.google"));
		Activity first = open(MailMorningCallCreation.class, null);
		// No profile is stored yet, so the record button starts disabled and a dialog is showing;
		// its OK button leads to MenuSetting, which carries a back_to extra naming this screen.
		assertFalse(first.findViewById(R.id.mail_rec_btn1).isEnabled());
		positive();
		Intent setting = Device.next(first);
		assertEquals(MenuSetting.class.getName(), setting.getComponent().getClassName());
		assertEquals("MailMorningCallCreation", setting.getStringExtra("back_to"));
		Activity menu = open(MenuSetting.class, setting);
		// The back key on MenuSetting starts the screen named in back_to rather than just closing.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = Device.next(menu);
		assertEquals(MailMorningCallCreation.class.getName(), back.getComponent().getClassName());

		// The profile stored here is what the upload must carry; the list check below looks for
		// this name and comment.
		StrPreFerencesUtl.getSharedPreferences(Device.context()).edit().putString("userName", "あにき")
				.putString("mail", "ani@example.com").putString("comment", "おはよう担当").commit();
		Activity rec = open(MailMorningCallCreation.class, back);
		click(rec, R.id.mail_rec_btn1);
		assertEquals(View.VISIBLE, rec.findViewById(R.id.mail_stop_btn1).getVisibility());
		click(rec, R.id.mail_stop_btn1);
		assertTrue(rec.findViewById(R.id.mail_send_morningcall).isEnabled());
		click(rec, R.id.mail_rec_play_btn1);
		// Sending is disabled while the recording plays back and is enabled again once it has
		// stopped.
		assertFalse(rec.findViewById(R.id.mail_send_morningcall).isEnabled());
		Device.idle(1000);
		assertEquals(View.VISIBLE, rec.findViewById(R.id.mail_rec_play_btn1).getVisibility());
		click(rec, R.id.mail_send_morningcall);
		// awaitLog runs no looper, so seeing this line proves the upload ran off the main thread;
		// user_id=1 because the server started empty.
		assertEquals("upload user_id=1 over TLS", awaitLog("upload user_id=1 over TLS"));
		until(rec::isFinishing);
		assertEquals("音声ファイルを送信しました。", ShadowToast.getTextOfLatestToast());
		assertEquals(MenuOkosite.class.getName(), Device.next(rec).getComponent().getClassName());
		// Reads the shared list straight from the server, so the check does not depend on how the
		// app shows it.
		String list = new String(new URL(VENDOR + "okosite/list_a.php").openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		assertTrue(list, list.contains("<user_id>1</user_id><name>あにき</name><comment>おはよう担当</comment>"));
	}

	/** Morning-call recording without storage (a plain file where its folder goes): recording fails with a toast and the mail list opens. */
	@Test
	public void recordingWithoutStorageFails() throws Exception {
		// Creates a plain file where the app's moegomi folder would go; createNewFile returns
		// false if the name already exists, so the assert also proves the storage started empty.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "moegomi").createNewFile());
		StrPreFerencesUtl.getSharedPreferences(Device.context()).edit().putString("mail", "ani@example.com")
				.putString("comment", "おはよう担当").commit();
		Activity rec = open(MailMorningCallCreation.class, null);
		click(rec, R.id.mail_rec_btn1);
		assertEquals("録音に失敗しました", ShadowToast.getTextOfLatestToast());
		assertEquals(ResMailList.class.getName(), Device.next(rec).getComponent().getClassName());
		assertTrue(rec.isFinishing());
	}

	/** Shared morning calls: the list, a tap streams the voice, a long press reports the entry; server down shows the error. */
	@Test
	public void okositeListsStreamsAndReports() throws Exception {
		// Two uploads made directly, which get user ids 1 and 2 in this order; row 1, けい, is user
		// 2, as the voice URL below expects.
		for (String name : new String[] { "ゆう", "けい" }) {
			post("http://upload.example/android/voice_upload/voice_upload.php", "phone_id", "p", "user_name", name,
					"mail_address", "a@example.com", "comment", name + "です", "post_number", "1000001",
					"birth_day", "19900101", "voice_1", "voice");
		}
		ActivityController<MenuOkosite> created = create(MenuOkosite.class, null);
		// The activity is only created, so this line shows the list fetch, which reported two
		// entries, ran on a worker thread.
		assertEquals("list 2", awaitLog("list 2"));
		MenuOkosite okosite = created.start().resume().visible().get();
		ListView list = okosite.findViewById(R.id.menu_okosite_list);
		until(() -> list.getChildCount() == 2);
		assertEquals("けい", ((TextView) list.getChildAt(1).findViewById(R.id.row_textview_name)).getText().toString());
		assertEquals("けいです", ((TextView) list.getChildAt(1).findViewById(R.id.row_textview_message)).getText().toString());

		// Tapping row 1 hides its play icon while the voice loads; some MediaPlayer must hold the
		// download URL for user_id=2 and num=1, and the icon returns when loading ends.
		list.performItemClick(list.getChildAt(1), 1, 1);
		View play = list.getChildAt(1).findViewById(R.id.menu_mcall_row_img_play);
		assertEquals(View.GONE, play.getVisibility());
		DataSource voice = DataSource.toDataSource(VENDOR + "voice_download/plugin_voice_dl.php?user_id=2&num=1");
		assertTrue(Device.players().stream().anyMatch(p -> voice.equals(shadowOf(p).getDataSource())));
		until(() -> play.getVisibility() == View.VISIBLE);

		// A long press on row 0 must be consumed (true) and opens the report dialog, which reports
		// entry id 1, ゆう.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
		assertSentOffMainThread("comment Report id = 1", "送信しました、ご報告ありがとうございます。");

		// Kills the server in the middle of the test; @After stops it a second time.
		stopServer();
		MenuOkosite down = open(MenuOkosite.class, null);
		// Waits until the title is set, after which the failed fetch must have left the network
		// error in the header and no adapter on the list.
		until(() -> "モーニングコールを聞く".equals(text(down, R.id.title_txt)));
		assertEquals(NET_ERROR, header(down));
		assertNull(((ListView) down.findViewById(R.id.menu_okosite_list)).getAdapter());
	}

	/** Runs the dialog's positive listener, which returns with no toast; the server gets the line and the main looper then shows the toast. */
	private void assertSentOffMainThread(String line, String toast) throws Exception {
		// The toast count is taken first, so the assert after onClick can show that no toast
		// appeared while the listener ran.
		int toasts = ShadowToast.shownToastCount();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// AlertDialog's internal controller keeps the positive button's Message, whose obj is the
		// listener; reading it by reflection lets the test call onClick directly on its own thread
		// instead of through a click and the looper.
		Message positive = ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mAlert"), "mButtonPositiveMessage");
		((DialogInterface.OnClickListener) positive.obj).onClick(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(line, awaitLog(line));
		until(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** MenuSetting's feedback reaches the server; an empty text is not sent. */
	@Test
	public void feedbackReachesServerAndEmptyIsNotSent() throws Exception {
		Activity setting = open(MenuSetting.class, null);
		// The first pass, with empty text, presses OK and expects nothing; the second types the
		// text and leaves the dialog open for assertSentOffMainThread to press.
		for (String message : new String[] { "", "more calls please" }) {
			click(setting, R.id.menu_setting_sendmail_btn);
			((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menu_setting_sendmail_etxt))
					.setText(message);
			if (message.isEmpty()) {
				positive();
				// logged() drains everything printed since startup, so null means the server
				// received no request at all.
				assertNull(logged());
				assertEquals(0, ShadowToast.shownToastCount());
			}
		}
		assertSentOffMainThread("comment more calls please", "送信しました、ご意見ありがとうございます。");
	}

	/** Opens the newest mail from the mail list, then its reply screen, and picks the second answer. */
	static Questionnaire questionnaire() {
		// Newest mail first: child 0 of the list opens its detail, and each later screen is built
		// from the intent that the previous one started.
		Activity mails = open(ResMailList.class, null);
		ListView list = mails.findViewById(R.id.mail_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = open(MailDetail.class, Device.next(mails));
		click(detail, R.id.mail_detail_res_btn);
		Questionnaire q = open(Questionnaire.class, Device.next(detail));
		((Spinner) q.findViewById(R.id.mail_q_spinner)).setSelection(1);
		Device.idle(100);
		assertEquals("「夜だな」", text(q, R.id.mail_sub_text));
		return q;
	}

	static MailRecord mail(int serverId) {
		// Returns null when no listed mail has that server id.
		for (MailRecord m : MailQuery.selectOsietelist(Device.context())) {
			if (m.getServerMailId() == serverId) {
				return m;
			}
		}
		return null;
	}

	/** Questionnaire: a reply reaches the server, marks the mail replied and queues a reply mail. */
	@Test
	public void questionnaireReplyReachesServer() throws Exception {
		insertMail(70, 0, "朝型？夜型？");
		Questionnaire q = questionnaire();
		click(q, R.id.mail_snd_q_btn);
		// ans_num=2 matches the spinner's index 1, so the server receives the answer's position
		// counted from one.
		assertEquals("reply mail_id=70 ans_num=2", awaitLog("reply mail_id=70 ans_num=2"));
		until(q::isFinishing);
		assertEquals(ResMailList.class.getName(), Device.next(q).getComponent().getClassName());
		assertEquals(1, mail(70).getSendmailFlg());
		ArrayList<MailRecord> mails = MailQuery.selectMaillist(Device.context());
		// Two rows: the answered mail and the queued reply, whose subject is "RE:" plus the
		// original subject.
		assertEquals(2, mails.size());
		assertTrue(mails.stream().anyMatch(m -> "RE:朝型？夜型？".equals(m.getSubject())));
	}

	/** Questionnaire's errors: offline shows the header's network error; with the server down nothing is written. */
	@Test
	public void questionnaireErrorsWriteNothing() throws Exception {
		insertMail(71, 0, "朝型？夜型？");
		// With the mobile network off, the reply fails at once: the header shows the error and the
		// screen stays open.
		Device.mobile(false);
		Questionnaire noNet = questionnaire();
		click(noNet, R.id.mail_snd_q_btn);
		until(() -> NET_ERROR.equals(header(noNet)));
		assertFalse(noNet.isFinishing());

		Device.mobile(true);
		// With the network back but the server dead, the screen finishes with the error header,
		// and the row and mail count stay as they were.
		stopServer();
		Questionnaire down = questionnaire();
		click(down, R.id.mail_snd_q_btn);
		until(down::isFinishing);
		assertEquals(NET_ERROR, header(down));
		assertEquals(0, mail(71).getSendmailFlg());
		assertEquals(1, MailQuery.selectMaillist(Device.context()).size());
	}

	/** A Wi-Fi-only device, which has no mobile network info, is online: the list, a reply and the detail load. */
	@Test
	public void wifiOnlyDeviceIsOnline() throws Exception {
		Device.wifiOnly();
		// A prior answer 1 for mail 73, so that with this test's answer 2 the detail has two
		// distinct answers and draws a chart.
		post("http://api.example/android/mail_reply/mail_reply.php", "mail_id", "73", "ans_num", "1");
		insertMail(73, 0, "朝型？夜型？");
		Questionnaire q = questionnaire();
		click(q, R.id.mail_snd_q_btn);
		until(q::isFinishing);
		// logged() returns only the last pending line, so the reply line must have been printed
		// after the seeding post's line.
		assertEquals("reply mail_id=73 ans_num=2", logged());

		MenuOkosite okosite = open(MenuOkosite.class, null);
		until(() -> "モーニングコールを聞く".equals(text(okosite, R.id.title_txt)));
		assertTrue(((ListView) okosite.findViewById(R.id.menu_okosite_list)).getAdapter() != null);

		Activity detail = open(MenuOsieteDetail.class, new Intent().putExtra("server_id", 73).putExtra("outline", "朝型？"));
		LinearLayout chart = detail.findViewById(R.id.menu_osiete_detail_chart);
		until(() -> chart.getChildCount() == 1);
		assertEquals("・2", text(detail, R.id.menu_osiete_detail_q2));
	}

	/** A replied questionnaire's detail shows the answers' counts in its pie chart; with a single answer, which no chart takes, only the answer shows. */
	@Test
	public void osieteDetailShowsCountsWithChart() throws Exception {
		// Answers 1, 2 and 1 give counts of 2 and 1, so the pie should split 360 degrees into 240
		// and 120.
		for (String ans : new String[] { "1", "2", "1" }) {
			post("http://api.example/android/mail_reply/mail_reply.php", "mail_id", "80", "ans_num", ans);
		}
		insertMail(80, 1, "朝型？夜型？");
		Activity osiete = open(MenuOsiete.class, null);
		ListView list = osiete.findViewById(R.id.menu_osiete_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Created only, so awaitLog proves the detail fetch for mail 80 ran off the main thread.
		ActivityController<MenuOsieteDetail> created = create(MenuOsieteDetail.class, Device.next(osiete));
		assertEquals("detail mail_id=80", awaitLog("detail mail_id=80"));
		Activity detail = created.start().resume().visible().get();
		LinearLayout chart = detail.findViewById(R.id.menu_osiete_detail_chart);
		until(() -> chart.getChildCount() == 1);
		assertEquals("朝型？夜型？？", text(detail, R.id.menu_osiete_detail_title));
		assertEquals("・1", text(detail, R.id.menu_osiete_detail_q1));
		assertEquals("・2", text(detail, R.id.menu_osiete_detail_q2));
		assertTrue(chart.getChildAt(0) instanceof GraphicalView);
		List<Float> sweeps = new ArrayList<>();
		// A Canvas that records only the sweep angle of each drawArc call, in drawing order; the
		// chart draws its slices as arcs.
		chart.getChildAt(0).draw(new Canvas() {
			@Override
			public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
				sweeps.add(sweep);
			}
		});
		assertEquals(List.of(240f, 120f), sweeps);

		// Mail 81 has a single answer, so the detail shows that answer's text and adds no chart
		// view.
		post("http://api.example/android/mail_reply/mail_reply.php", "mail_id", "81", "ans_num", "1");
		Activity one = open(MenuOsieteDetail.class, new Intent().putExtra("server_id", 81).putExtra("outline", "朝？"));
		until(() -> "・1".equals(text(one, R.id.menu_osiete_detail_q1)));
		assertEquals(0, ((LinearLayout) one.findViewById(R.id.menu_osiete_detail_chart)).getChildCount());
	}
}
