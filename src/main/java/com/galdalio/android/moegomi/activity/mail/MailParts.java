/*
 * Static helpers for the morning-mail screens. One picks one of four canned response mails at
 * random and stores it through DefaltInsert. One fills two TextViews of a given Activity with a
 * phrase chosen by the current month. One reports connectivity from the mobile and Wi-Fi states.
 * The methods share no state: each takes the Context or Activity it works on, and the database
 * helper is created inside the call that uses it.
 */
package com.galdalio.android.moegomi.activity.mail;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.database.mail.DefaltInsert;

import java.util.Calendar;
import java.util.Random;

/**
 * おはようメールに関する操作をいくつか
 *
 */
public class MailParts {
	/**
	 * レスメールを動的に挿入
	 * @param cont Context
	 * @param subject 件名
	 * @return boolean UnknownでFalse
	 */
	public static boolean insertResMail(Context cont, String subject) {
		// nextInt(4) returns 0 to 3, so each of the four DefaltInsert variants is picked with
		// equal chance, and each receives the same subject.
		Random rnd = new Random();
		boolean ret = true;
		SqlDatabase db = new SqlDatabase(cont);
		// レスメール挿入
		switch (rnd.nextInt(4)) {
		case 0:
			DefaltInsert.resEnquateMail1(db, subject);
			break;
		case 1:
			DefaltInsert.resEnquateMail2(db, subject);
			break;
		case 2:
			DefaltInsert.resEnquateMail3(db, subject);
			break;
		case 3:
			DefaltInsert.resEnquateMail4(db, subject);
			break;
		default:
			ret = false;
		}
		return ret;
	}
	/**
	 * 月替わりメール
	 * @param activity Activity
	 */
	protected static void setOdai(Activity activity){
		TextView odaiheaderTxt = (TextView)activity.findViewById(R.id.mail_morning_call_odai_header);
		TextView odaiTxt = (TextView)activity.findViewById(R.id.mail_morning_call_odai);
		Calendar cal = Calendar.getInstance();
		// 月のお題セリフ取得・設定
		String odaiheader = "月の課題セリフ";
		String odai = "";
		// Calendar.MONTH counts from 0, so adding 1 gives the calendar month used both as the
		// switch key and in the header; in March MONTH is 2, and the header starts with 3.
		int month = cal.get(Calendar.MONTH)+1;
		switch(month){
		case 1:
			odai ="言葉に出来ないほど、大好きだよ。";
			break;
		case 2:
			odai ="君のこと、好きになっちゃったかも・・・。";
			break;
		case 3:
			odai ="好きな人できた。誰かって？・・・君だよ。";
			break;
		case 4:
			odai ="好きになっても・・・いいですか？";
			break;
		case 5:
			odai ="一度は言ってみたい！と考えている甘ーいセリフを！お願いします！";
			break;
		case 6:
			odai ="タダイケの決め台詞をお願いしますっ！";
			break;
		case 7:
			odai ="・・・これ以上好きにさせないでよ。\nここで嫌われても良いほど\nお前の事を愛してる";
			break;
		case 8:
			odai ="ずっと君のそばにいたい。それだけじゃダメ？";
			break;
		case 9:
			odai ="なんか、急に君の声が聞きたくなっちゃった。";
			break;
		case 10:
			odai ="あのね。気がついたら君のこと、好きになってたんだ。";
			break;
		case 11:
			odai ="なんにも言わないで。ただ側にいてくれればいい・・・。";
			break;
		case 12:
			odai ="君のこと見てるとドキドキが止まらない。責任とってよ〜。";
			break;
		}
		// The header is the month number followed by the fixed header text, and the phrase is
		// wrapped in Japanese quote brackets.
		odaiheaderTxt.setText(String.valueOf(month)+odaiheader);
		odaiTxt.setText("「"+odai+"」");
	}
	/**
	 * ネットの状態確認
	 * @param cont Context
	 * @return boolean falseで接続中
	 */
	protected static boolean isNetwork(Context cont){
		// True means neither network reported CONNECTED, including when both lookups failed and
		// both states stayed null; false means mobile or Wi-Fi is CONNECTED, which setHttp reads
		// as online.
		boolean ret = true;
		ConnectivityManager manager =
            (ConnectivityManager)cont.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State network_mobile = null;
		NetworkInfo.State network_wifi   = null;
		try{

			network_mobile =
			manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		}
		catch(NullPointerException e) {
			e.printStackTrace();
		}
		// A device without a mobile radio has no mobile info; Wi-Fi is still read.
		try{
			network_wifi   =
			manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		}
		catch(NullPointerException e) {
			e.printStackTrace();
		}

		if(network_mobile == NetworkInfo.State.CONNECTED ||
		   network_wifi   == NetworkInfo.State.CONNECTED) {
		  ret = false;
		}
		return ret;
	}
}
