/*
 * Shows a randomly chosen hint line for the current screen in the title-divider TextView, and lets
 * callers overwrite that same view with a network error or custom text. create rebuilds the
 * running activity's fully qualified class name and compares it with the class names of known
 * screens. For a matching screen it draws a random index to pick one of that screen's messages.
 * Every method reaches the view through getTextView, so the current activity's layout must contain
 * R.id.title_divider_txt, or findViewById returns null and the setText call throws.
 */
package com.galdalio.android.moegomi.util;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.answeringmachine.AnsmachineList;
import com.galdalio.android.moegomi.activity.mail.MailDetail;
import com.galdalio.android.moegomi.activity.mail.MailMorningCallCreation;
import com.galdalio.android.moegomi.activity.mail.Questionnaire;
import com.galdalio.android.moegomi.activity.mail.ResMailList;
import com.galdalio.android.moegomi.menu.MenuOkosite;
import com.galdalio.android.moegomi.menu.MenuOsiete;
import com.galdalio.android.moegomi.menu.MenuOsieteDetail;
import com.galdalio.android.moegomi.menu.MenuSetting;

import java.util.Random;

/**
 * 各種メッセージ処理
 *
 */
public class HeaderMessage {

	/**
	 * 画面ごとのメッセージをランダムに表示する
	 */
	public static void create(Activity activity){

		// getLocalClassName drops the application package prefix, so adding it back gives the full
		// name only for activities under that package; e.g. package com.galdalio.android.moegomi
		// plus local name menu.MenuSetting gives com.galdalio.android.moegomi.menu.MenuSetting,
		// which equals MenuSetting.class.getName().
		String className = activity.getPackageName() + "." + activity.getLocalClassName();
		Random rnd = new Random();
		TextView tv = getTextView(activity);


		// A screen that matches none of the branches leaves the current text unchanged.
		if(className.equals(MailDetail.class.getName()) || className.equals(ResMailList.class.getName())){

			// nextInt(6) returns 0 to 5, one value per case, so default is never reached; the
			// bound must match the number of cases, or some messages are never shown or the text
			// is left as it was.
			switch (rnd.nextInt(6)) {
			case 0:
				tv.setText("メール、ちゃんと読んでよね！\n無視したら許さないんだから！");
				break;
			case 1:
				tv.setText("メールでの相談って、、\nちょっと照れくさいよね");
				break;
			case 2:
				tv.setText("はるかの質問には\nちゃんと答えてよね？");
				break;
			case 3:
				tv.setText("メールって、打ってる時が楽しいんだよねー\n送信した後、すぐ 打った内容 忘れるんだけどさ");
				break;
			case 4:
				tv.setText("設定画面で選択したメアドには\nはるかのメールが届くわけじゃないからね？");
				break;
			case 5:
				tv.setText("お兄ちゃんからの返信は\nちゃーんと、保存してるよ♪");
				break;
			default:
				break;
			}

		}else if (className.equals(MailMorningCallCreation.class.getName())
				|| className.equals(MenuOkosite.class.getName())) {

			switch (rnd.nextInt(6)) {
			case 0:
				tv.setText("お兄ちゃん・お姉ちゃんの\nカッコカワイイ セリフ がいっぱいだよっ");
				break;
			case 1:
				tv.setText("お題に挑戦！\n投稿は、右上の マイクアイコン から！");
				break;
			case 2:
				tv.setText("むふぅー（*´ー｀*)ーЭ\nお兄ちゃんの声、\nかっこよくて ちょっとくやしいです。");
				break;
			case 3:
				tv.setText("声を投稿するときは\nメールアドレス と コメント が必要だよ♪");
				break;
			case 4:
				tv.setText(" ＊＊＊ な台詞を見つけたら、\n 長押し すると 通報 できるよ！\n( ^-^)σ通報しますた");
				break;
			case 5:
				// Both screens share this branch, but case 5 still picks a different line for each
				// screen.
				if (className.equals(MailMorningCallCreation.class.getName())) {
					tv.setText("同じセリフでも\nシチュエーションで結構変わるんだよねー");
				}else{
					tv.setText("お兄ちゃんの声ききたいなー？\nお姉ちゃんの声もネ");
				}

				break;
			default:
				break;
			}

		}else if (className.equals(MenuOsiete.class.getName())
				|| className.equals(MenuOsieteDetail.class.getName())) {

			// Bound 5 matches cases 0 to 4 here, unlike the six-way branches above.
			switch (rnd.nextInt(5)){
			case 0:
				tv.setText("お兄ちゃんの返信は集計してるよ！\nお兄ちゃんは多数派かなー？");
				break;
			case 1:
				tv.setText("はるかの疑問、全部解決！\nご協力よろしくっ♪");
				break;
			case 2:
				tv.setText("人それぞれ！\n自分は自分！\nいつでも自分を信じて、ね？");
				break;
			case 3:
				tv.setText("はるかは少数派でもキニシナーイ！\nお兄ちゃんは気にする？");
				break;
			case 4:
				tv.setText("お兄ちゃんの返信をグラフ表示！\n返信しないと 見られないよー？");
				break;
			default:
				break;
			}

		}else if (className.equals(MenuSetting.class.getName())) {

			switch (rnd.nextInt(6)){
			case 0:
				tv.setText(" お題 投稿 には\nメアド と コメント が 必要だよっ");
				break;
			case 1:
				tv.setText("アラームが鳴ってから数時間\nコインがカレンダーにでてくるよー");
				break;
			case 2:
				tv.setText("捨てポイントって何かって？\nふふふ・・それはあと少し待っててね");
				break;
			case 3:
				tv.setText("アラームが鳴ってからの\n経過時間でコインのもらえるポイント\n変わるからね");
				break;
			case 4:
				tv.setText("カレンダーの 日曜日 は \nタップすると\n ゴミ情報 の 設定 を 全部クリア！");
				break;
			case 5:
				tv.setText("カレンダーの 日曜日 は \nタップすると\n ゴミ情報 の 設定 を 全部クリア！");
				break;
			default:
				break;
			}

		}else if (className.equals(AnsmachineList.class.getName())) {

			// Only two messages for this screen, so the bound is 2.
			switch (rnd.nextInt(2)){
			case 0:
				tv.setText("はるかからの留守電だよー\n1回聞いたら消えちゃうからね。");
				break;
			case 1:
				tv.setText("今度は電話に出てね\n留守電ばっかりは寂しいよぅ。");
				break;
			default:
				break;
			}

		}else if (className.equals(Questionnaire.class.getName())) {

			// Bound 5 again matches cases 0 to 4.
			switch (rnd.nextInt(5)){
			case 0:
				tv.setText("しつもーん！\nわからないことはお兄ちゃんに聞く！");
				break;
			case 1:
				tv.setText("お兄ちゃんは 普段 気になってること \nないのかな？ はるか は いっぱい あるよ");
				break;
			case 2:
				tv.setText("はるかのメール\nちゃんと返信してよね？\n返信したらもちろん、【教えてお兄ちゃん】！");
				break;
			case 3:
				tv.setText("メールって すぐ返事くると嬉しいよね\n【教えてお兄ちゃん】で確認してみてねー");
				break;
			case 4:
				tv.setText("返信したら、メニューの中にある\n【教えてお兄ちゃん】をチェック！");
				break;
			default:
				break;
			}

		}

	}

	/**
	 * ネットワークエラー更新
	 */
	public static void updateNetworkError(Activity activity){

		TextView tv = getTextView(activity);
		tv.setText("ネットワーク接続エラーだよっ");
		// create changes only the text, so this red color stays on the view until updateCustom
		// passes a nonzero color.
		tv.setTextColor(Color.RED);

	}

	/**
	 * メッセージ更新
	 */
	public static void updateCustom(Activity activity,String msg,int color){

		TextView tv = getTextView(activity);
		tv.setText(msg);
		// A color of 0 means keep the current color; because fully transparent is also 0, it
		// cannot be set through this method.
		if(color != 0){
			tv.setTextColor(color);
		}


	}

	/**
	 * The cast assumes the view with this id is a TextView.
	 */
	private static TextView getTextView(Activity activity){
		return (TextView) activity.findViewById(R.id.title_divider_txt);
	}

}
