/*
 * Robolectric tests of the calendar's menu and back handling and of the Osiete, settings and about
 * screens. setUp records media with 1000 ms durations and sets start_time to now. back() sends a
 * key-down event, assertOpens() takes the next intent an activity queued, and dialog() returns the
 * newest alert dialog. Each test builds new activities, and because next() removes what it
 * returns, every check consumes one queued intent in turn.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalio.android.moegomi.activity.call.ReplayCallStart;
import com.galdalio.android.moegomi.activity.calender.CalenderMain;
import com.galdalio.android.moegomi.activity.mail.MailMorningCallCreation;
import com.galdalio.android.moegomi.activity.mail.ResMailList;
import com.galdalio.android.moegomi.menu.MenuAgreement;
import com.galdalio.android.moegomi.menu.MenuOkosite;
import com.galdalio.android.moegomi.menu.MenuOsiete;
import com.galdalio.android.moegomi.menu.MenuOsieteDetail;
import com.galdalio.android.moegomi.menu.MenuSetting;
import com.galdalio.android.moegomi.menu.MenuThisApplication;
import com.galdalio.android.moegomi.service.BackGroundMusic;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;


/** The calendar's menu, back, Osiete (the questionnaire list), settings and about screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private SharedPreferences sp;

	@Before
	public void setUp() {
		Device.media(1000);
		sp = StrPreFerencesUtl.getSharedPreferences(Device.context());
		sp.edit().putLong("start_time", System.currentTimeMillis()).commit();
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	private static void back(Activity a) {
		// Only the ACTION_DOWN event is dispatched; no matching ACTION_UP follows.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void assertOpens(Class<?> screen, Activity from) {
		// Removes the intent from the queue; throws NullPointerException when nothing was started.
		Intent next = Device.next(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	private static AlertDialog dialog() {
		// The newest dialog of the whole application, so it must be read right after the click
		// that shows it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Back plays se_modoru, whose player is released once played, opens the screen's backintent and finishes; back on the calendar only finishes. */
	@Test
	public void backOpensBackintent() {
		Activity list = Robolectric.buildActivity(ResMailList.class).setup().get();
		back(list);
		// sounds() and players() share one order, so this index picks the back sound's player; a
		// sound that was never played gives -1 and get() throws.
		MediaPlayer se = Device.players().get(Device.sounds().indexOf(R.raw.se_modoru));
		// media(1000) gives the sound 1000 ms, so 1001 ms of looper time reaches its completion,
		// after which the player has been released.
		Device.idle(1001);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(se).getState());
		assertOpens(CalenderMain.class, list);
		assertTrue(list.isFinishing());
		Intent setting = new Intent(Device.context(), MenuSetting.class)
				.putExtra(MenuSetting.BACK_TO, MailMorningCallCreation.class.getSimpleName());
		Activity screen = Robolectric.buildActivity(MenuSetting.class, setting).setup().get();
		back(screen);
		assertOpens(MailMorningCallCreation.class, screen);
		assertTrue(screen.isFinishing());
		Activity cal = Robolectric.buildActivity(CalenderMain.class).setup().get();
		back(cal);
		assertTrue(cal.isFinishing());
		// Back on the calendar finishes it and starts nothing.
		assertNull(Device.next(cal));
	}

	/** Each of the calendar's four menu items, titled as its screen, opens that screen and closes the calendar. */
	@Test
	public void menuItemsOpenTheirScreens() {
		// The three arrays are matched by index: item i must show title i and open screen i.
		int[] ids = { R.id.menu_dialog1, R.id.menu_dialog2, R.id.menu_dialog3, R.id.menu_dialog4 };
		String[] titles = { "モーニングコールを聞く", "教えて！お兄ちゃん", "設定", "このアプリについて" };
		Class<?>[] screens = { MenuOkosite.class, MenuOsiete.class, MenuSetting.class, MenuThisApplication.class };
		for (int i = 0; i < 4; i++) {
			// A new calendar in each round, because the click finishes the previous one.
			Activity cal = Robolectric.buildActivity(CalenderMain.class).setup().get();
			// RoboMenu gives the calendar a menu to fill without a real action bar.
			Menu menu = new RoboMenu(cal);
			assertTrue(cal.onCreateOptionsMenu(menu));
			assertEquals(titles[i], menu.findItem(ids[i]).getTitle().toString());
			// clickMenuItem returns true only when the activity handled the item.
			assertTrue(shadowOf(cal).clickMenuItem(ids[i]));
			assertOpens(screens[i], cal);
			assertTrue(cal.isFinishing());
		}
	}

	private static void mail(int serverId, int replay, int sent, String outline) {
		// The subject is the same for all rows; outline is the text the Osiete list shows for a
		// replied mail.
		ContentValues v = Device.mail(serverId, "s");
		v.put("replay_type", replay);
		v.put("outline", outline);
		v.put("send_mail_flg", sent);
		Device.insert("mail", v);
	}

	/** Osiete lists questionnaire mails, locked until replied, opens only a replied one, and keeps the BGM until back. */
	@Test
	public void osieteListsQuestionnairesWithMusic() {
		// The replay_type 0 row is no questionnaire and stays out; "pan" is replied and "rice" is
		// not, which leaves 2 rows.
		mail(3, 0, 0, "plain");
		mail(2, 1, 1, "pan");
		mail(1, 1, 0, "rice");
		ActivityController<MenuOsiete> c = Robolectric.buildActivity(MenuOsiete.class).setup();
		Activity osiete = c.get();
		// setup() queued the BGM service start; Robolectric records it without running the
		// service.
		Intent bgm = app().getNextStartedService();
		assertEquals(BackGroundMusic.class.getName(), bgm.getComponent().getClassName());
		// Builds the service from the recorded intent and runs create and then onStartCommand with
		// flags 0 and startId 1.
		ServiceController<BackGroundMusic> service = Robolectric.buildService(BackGroundMusic.class, bgm).create()
				.startCommand(0, 1);
		assertTrue(Device.sounds().contains(R.raw.bgm_01_b));
		// The music player is the last one created, after any sound effects.
		MediaPlayer music = Device.players().get(Device.players().size() - 1);
		assertTrue(music.isPlaying() && music.isLooping());

		ListView lv = osiete.findViewById(R.id.menu_osiete_list);
		assertEquals(2, lv.getAdapter().getCount());
		// The unreplied mail is row 0: it shows "locked" in gray instead of its outline.
		TextView locked = (TextView) lv.getAdapter().getView(0, null, lv);
		assertEquals("locked", locked.getText().toString());
		assertEquals(osiete.getColor(R.color.gray), locked.getCurrentTextColor());
		assertEquals("pan", ((TextView) lv.getAdapter().getView(1, null, lv)).getText().toString());
		lv.performItemClick(locked, 0, 0);
		// A locked row starts nothing.
		assertNull(Device.next(osiete));
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent detail = Device.next(osiete);
		assertEquals(MenuOsieteDetail.class.getName(), detail.getComponent().getClassName());
		// The detail gets the replied row's server id and outline as extras.
		assertEquals(2, detail.getIntExtra("server_id", 0));
		assertEquals("pan", detail.getStringExtra("outline"));
		c.pause().stop();
		// Pausing and stopping the list, as when the detail covers it, leaves the music service
		// running.
		assertNull(app().getNextStoppedService());

		// Delivers the detail's cancelled result before the list comes back to the front.
		shadowOf(osiete).receiveResult(detail, Activity.RESULT_CANCELED, null);
		c.restart().resume();
		back(osiete);
		// Only back stops the music service.
		assertEquals(BackGroundMusic.class.getName(), app().getNextStoppedService().getComponent().getClassName());
		assertOpens(CalenderMain.class, osiete);
		assertTrue(osiete.isFinishing());
		service.destroy();
		// Destroying the service releases its player, which then reaches END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	/** About: replay opens ReplayCallStart, the agreement's logo opens the vendor page, policy and notes show their texts. */
	@Test
	public void aboutScreenButtons() {
		Activity about = Robolectric.buildActivity(MenuThisApplication.class).setup().get();
		about.findViewById(R.id.menu_thisapp_replay_btn).performClick();
		assertOpens(ReplayCallStart.class, about);
		about.findViewById(R.id.menu_thisapp_agreement_btn).performClick();
		Intent agreement = Device.next(about);
		assertEquals(MenuAgreement.class.getName(), agreement.getComponent().getClassName());
		Activity ag = Robolectric.buildActivity(MenuAgreement.class, agreement).setup().get();
		// The logo starts an ACTION_VIEW intent whose data is a fixed web address.
		ag.findViewById(R.id.menu_agreement_salt_iv).performClick();
		Intent view = Device.next(ag);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://vendor.example/", view.getDataString());
		about.findViewById(R.id.menu_thisapp_ppolicy_btn).performClick();
		// Each button opens a dialog whose message is the matching string resource.
		assertEquals(about.getString(R.string.agreement_policy), shadowOf(dialog()).getMessage().toString());
		about.findViewById(R.id.menu_thisapp_attention_btn).performClick();
		assertEquals(about.getString(R.string.agreement_tyuui), shadowOf(dialog()).getMessage().toString());
	}

	private void enter(Activity setting, int id, String typed) {
		setting.findViewById(id).performClick();
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView()).setText(typed);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any task the positive button posted.
		Device.idle(0);
		// After saving, the settings screen starts a new copy of itself.
		assertOpens(MenuSetting.class, setting);
	}

	/** Settings store a name (8 max), a comment (30 max), the Google account's mail or none and the vibration. */
	@Test
	public void settingsStoreAndShow() {
		// 216000000 ms is 2.5 days and shows as 2 days; playTime 5400000 ms is 90 minutes and
		// shows as 1 h 30 min.
		sp.edit().putLong("start_time", System.currentTimeMillis() - 216000000L).putLong("playTime", 5400000L)
				.putInt("gomiPoint", 7).commit();
		AccountManager am = AccountManager.get(Device.context());
		// Only accounts of type com.google are offered: the dialog has 2 items, that account at 0
		// and, at 1, a choice that stores an empty mail.
		shadowOf(am).addAccount(new Account("work@corp.example", "com.other"));
		shadowOf(am).addAccount(new Account("onii@gmail.example", "com.google"));
		Activity setting = Robolectric.buildActivity(MenuSetting.class).setup().get();
		assertEquals("2日", text(setting, R.id.menu_setting_playdate_txt));
		assertEquals("1時間30分", text(setting, R.id.menu_setting_playtime_txt));
		assertEquals("7捨Ｐ", text(setting, R.id.menu_setting_gomip_txt));

		// Ten characters typed, the first 8 stored.
		enter(setting, R.id.menu_setting_name_txt, "abcdefghij");
		assertEquals("abcdefgh", sp.getString("userName", ""));
		// 34 characters typed, the first 30 stored.
		enter(setting, R.id.menu_setting_comment_txt, "0123456789012345678901234567890123");
		assertEquals("012345678901234567890123456789", sp.getString("comment", ""));

		setting.findViewById(R.id.menu_setting_mail_txt).performClick();
		assertEquals(2, shadowOf(dialog()).getItems().length);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("onii@gmail.example", sp.getString("mail", ""));
		setting.findViewById(R.id.menu_setting_mail_txt).performClick();
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("", sp.getString("mail", "x"));

		setting.findViewById(R.id.menu_setting_vib_tgl).performClick();
		// Each click flips the stored vib value: first true, then false.
		assertTrue(sp.getBoolean("vib", false));
		setting.findViewById(R.id.menu_setting_vib_tgl).performClick();
		assertFalse(sp.getBoolean("vib", true));
		// The mail is written back after item 1 cleared it, so the rebuilt screen has one to show.
		sp.edit().putString("mail", "onii@gmail.example").commit();
		// Rebuilds the settings screen from the next intent it queued, and it reads the stored
		// values again.
		Activity shown = Robolectric.buildActivity(MenuSetting.class, Device.next(setting)).setup().get();
		assertEquals("abcdefgh", text(shown, R.id.menu_setting_name_txt));
		assertEquals("onii@gmail.example", text(shown, R.id.menu_setting_mail_txt));
	}
}
