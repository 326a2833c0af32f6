/*
 * Builds rows for the mail table. insert seeds three default mails timed from the stored
 * start_time, and each resEnquateMail method adds one reply mail. All of them go through mail,
 * which fills the common columns and the optional survey fields. Every public method closes the db
 * it was given, so callers must not use that db afterwards.
 */
package com.galdalio.android.moegomi.database.mail;

import android.content.ContentValues;
import android.content.SharedPreferences;

import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.database.SqlDatabase.DataColums;
import com.galdalio.android.moegomi.util.DateUtil;

import java.util.Calendar;

/**
 * 初期メールとレスメールの挿入。各メソッドは渡されたdbを閉じる。
 */
public class DefaltInsert {

	/** アンケートの列(概要, 回答1, 回答1内容, 回答2, 回答2内容, 回答3, 回答3内容) */
	private static final String[] ENQUATE = { DataColums.OUTLINE, DataColums.ANS_1, DataColums.ANS_1_SUB,
			DataColums.ANS_2, DataColums.ANS_2_SUB, DataColums.ANS_3, DataColums.ANS_3_SUB };

	/**
	 * 初期メールの挿入
	 */
	public static void insert(SqlDatabase db, SharedPreferences sp) {
		// SqlDatabase.onUpgradeと同じく、開始日の0時 + 日数 + 時間で送信時刻を決める
		Calendar cal = Calendar.getInstance();
		// start_time defaults to 0, so without it the mails are timed from midnight of the epoch's
		// local date.
		cal.setTimeInMillis(sp.getLong("start_time", 0l));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// st is midnight of the start day. Mail 2 is due getDaymils(1) plus 3600000 ms (one hour)
		// after st, and mail 3 is due getDaymils(3) plus one hour.
		long st = cal.getTimeInMillis();

		for (ContentValues values : new ContentValues[] {
				mail(1, 0, System.currentTimeMillis() - 1, "ゴミカレンダーの登録方法だよ",
						"お兄ちゃん、電話で言ってたメールだよ！\n\n"
						+ "【ゴミの登録】\nカレンダーの上の曜日をタッチすると、毎週その曜日に出すゴミを登録できるよ。\n"
						+ "日付をタッチすると、その日だけのゴミを登録できるからね。\n"
						+ "日曜日をタッチすると、登録したゴミ情報を全部クリア！\n\n"
						+ "【アラーム】\nアラームボタンで起こしてほしい時間を設定してね。\n"
						+ "6:30-9:00の間なら、その日のゴミも教えてあげる♪\n長押しでON/OFFもできるよ。\n\n"
						+ "【メニュー】\nメニューボタンから、モーニングコールを聞く、教えて！お兄ちゃん、設定、このアプリについて が開けるよ。\n\n"
						+ "ちゃんと登録してよね？"),
				mail(2, 1, st + DateUtil.getDaymils(1) + 3600000L, "朝ごはん、食べてる？",
						"お兄ちゃん、朝ごはんちゃんと食べてる？\nはるかはパン派なんだけど、お兄ちゃんはどっち？",
						"朝ごはんはパン派？ごはん派？",
						"パン派", "「パン派だよ。はるかと一緒だな」",
						"ごはん派", "「ごはん派だな。朝はしっかり食べないと」"),
				mail(3, 3, st + DateUtil.getDaymils(3) + 3600000L, "ゴミ出しのこと",
						"ねえお兄ちゃん、ゴミ出しっていつしてる？\nはるか、ちょっと気になっちゃって。",
						"ゴミ出しはいつしてる？",
						"朝に出す", "「朝、出かける前に出してるよ」",
						"前の晩に出す", "「前の晩のうちに出しちゃうな」",
						"出してない…", "「実は…たまってるかも」") }) {
			// Only these seeded mails carry DEFAULT_FLG 1; reply mails leave it unset.
			values.put(DataColums.DEFAULT_FLG, 1);
			db.insert(SqlDatabase.MAIL_TABLE, values);
		}
		db.clasedb();
	}

	/** アンケート返信へのレスメール1 */
	public static void resEnquateMail1(SqlDatabase db, String subject) {
		resMail(db, subject, "お兄ちゃん、返信ありがとう！\nはるか、すっごくうれしいよ♪");
	}

	/** アンケート返信へのレスメール2 */
	public static void resEnquateMail2(SqlDatabase db, String subject) {
		resMail(db, subject, "お返事ありがと！\nみんなの答えは【教えて！お兄ちゃん】で見られるよー");
	}

	/** アンケート返信へのレスメール3 */
	public static void resEnquateMail3(SqlDatabase db, String subject) {
		resMail(db, subject, "へぇー、お兄ちゃんはそうなんだ！\n教えてくれてありがとね♪");
	}

	/** アンケート返信へのレスメール4 */
	public static void resEnquateMail4(SqlDatabase db, String subject) {
		resMail(db, subject, "返信きたー！\nまた質問するから、ちゃんと答えてよね？");
	}

	private static void resMail(SqlDatabase db, String subject, String text) {
		// Reply mails use server id 0, zero pass days and a send time 1 ms ago, and their subject
		// gains an RE: prefix.
		db.insert(SqlDatabase.MAIL_TABLE, mail(0, 0, System.currentTimeMillis() - 1, "RE:" + subject, text));
		db.clasedb();
	}

	/**
	 * はるか(character_id 1)のメール1通分の値。enquateを渡すとアンケート(replay_type 1)になる。
	 * 一覧は send_time < 現在時刻 で出るため、すぐ届くメールは1ミリ秒前にする。
	 */
	private static ContentValues mail(int serverId, int passDays, long sendTime, String subject,
			String text, String... enquate) {
		ContentValues values = new ContentValues();
		values.put(DataColums.SERVER_MAIL_ID, serverId);
		values.put(DataColums.CHARA_ID, 1);
		values.put(DataColums.PAY_FLAG, 0);
		values.put(DataColums.PASS_DAYS, passDays);
		values.put(DataColums.SUBJECT, subject);
		values.put(DataColums.MAIL_BODY, text);
		values.put(DataColums.SEND_TIME, sendTime);
		// REPLY_TYPE is set only for survey mails; mail 1 passes no survey values and leaves it
		// unset.
		if (enquate.length > 0) {
			values.put(DataColums.REPLY_TYPE, 1);
		}
		// Survey values fill ENQUATE in order, so at most seven fit; mail 2 passes five and leaves
		// ANS_3 and ANS_3_SUB unset.
		for (int i = 0; i < enquate.length; i++) {
			values.put(ENQUATE[i], enquate[i]);
		}
		return values;
	}
}
