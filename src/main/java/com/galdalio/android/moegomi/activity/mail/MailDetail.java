/*
 * Shows one received mail passed in through Intent extras and, for an unanswered questionnaire
 * mail, forwards it to Questionnaire. onCreate reads all extras first, then fills the header and
 * detail views, then sets up the reply button from replytype and sendmailFlg. Pressing the button
 * copies the mail and its answer choices into a new Intent and finishes this screen, so back does
 * not return here.
 */
package com.galdalio.android.moegomi.activity.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.AbstractBaseActivity;
import com.galdalio.android.moegomi.util.HeaderMessage;

import java.sql.Date;

public class MailDetail extends AbstractBaseActivity {

	/**
	 * Fixed sender name shown in the from line and forwarded to Questionnaire under FROM_NAME.
	 */
	private String name = "はるか";

	/** from_name */
	protected static final String FROM_NAME = "from_name";

	/** _id */
	private int id;
	/** server_id */
	private int serverMailId;
	/** character_id */
	private int charaId;
	/** mail_subject */
	private String subject;
	/** mail_text */
	private String mailbody;
	/** replay_type */
	private int replytype = 0;

	/** answer_one */
	private String questionOne;
	/** 回答1内容 */
	private String questionOneSub;
	/** answer_two */
	private String questionTwe;
	/** 回答2内容 */
	private String questionTweSub;
	/** answer_thr */
	private String questionThr;
	/** 回答3内容 */
	private String questionThrSub;
	/** send_time */
	private long sendTime;
	/** send_mail_flg */
	private int sendmailFlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_detail);

		// intentからデータ取得
		Bundle bundle = getIntent().getExtras();
		// Without extras every field keeps its default, so replytype and sendmailFlg stay 0 and
		// the reply button ends up hidden.
		if (bundle != null) {
			id = bundle.getInt("_id");
			serverMailId = bundle.getInt("server_id");
			charaId = bundle.getInt("character_id");
			subject = bundle.getString("mail_subject");
			mailbody = bundle.getString("mail_text");
			replytype = bundle.getInt("replay_type");
			questionOne = bundle.getString("answer_one");
			questionTwe = bundle.getString("answer_two");
			questionThr = bundle.getString("answer_thr");
			questionOneSub = bundle.getString("answer_one_sub");
			questionTweSub = bundle.getString("answer_two_sub");
			questionThrSub = bundle.getString("answer_thr_sub");
			sendTime = bundle.getLong("send_time");
			sendmailFlg = bundle.getInt("send_mail_flg");
		}

		// 戻り先のIntentを設定
		backintent = new Intent(this, ResMailList.class);

		HeaderMessage.create(this);
		TextView headerTxt = (TextView) findViewById(R.id.title_txt);
		headerTxt.setText("メール詳細");

		TextView fromTxt = (TextView) findViewById(R.id.mail_detail_from);
		fromTxt.setText("from : " + name);

		TextView timeTxt = (TextView) findViewById(R.id.mail_detail_time);
		// sendTime is treated as milliseconds; java.sql.Date prints it as yyyy-mm-dd only.
		timeTxt.setText("受信時間 : " + new Date(sendTime));

		TextView subTxt = (TextView) findViewById(R.id.mail_detail_sub);
		subTxt.setText("タイトル : " + subject);

		TextView textTxt = (TextView) findViewById(R.id.mail_detail_text);
		textTxt.setText(mailbody);

		Button resBtn = (Button) findViewById(R.id.mail_detail_res_btn);
		// 返信種別がアンケートかつ未返信の場合のみ返信可能
		if (replytype == 1
				&& sendmailFlg == 0) {
			// The extras written here reuse the keys read above, except the sender name, which
			// goes under FROM_NAME; send_time, character_id, replay_type and send_mail_flg are not
			// forwarded.
			resBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MailDetail.this,
							Questionnaire.class);
					intent.putExtra("_id", id);
					intent.putExtra("server_id", serverMailId);

					// intentに追加 メール内容
					intent.putExtra(FROM_NAME, name);
					intent.putExtra("mail_subject", subject);
					intent.putExtra("mail_text", mailbody);
					intent.putExtra("answer_one", questionOne);
					intent
							.putExtra("answer_one_sub",
									questionOneSub);
					intent.putExtra("answer_two", questionTwe);
					intent
							.putExtra("answer_two_sub",
									questionTweSub);
					// A third answer choice is optional; its text and sub-text are forwarded only
					// when answer_thr was present.
					if (questionThr != null) {
						intent.putExtra("answer_thr", questionThr);
						intent.putExtra("answer_thr_sub",
								questionThrSub);
					}
					// 画面遷移
					MailDetail.this.startActivity(intent);
					// '戻る'による遷移を無効にするためfinish(バックキー消費)
					MailDetail.this.finish();
				}
			});
		} else if (sendmailFlg == 1) {
			// 返信済
			resBtn.setBackgroundResource(R.drawable.btn_maildetail_res_mask);
			// Already answered: the button stays visible but is masked and disabled.
			resBtn.setEnabled(false);
		} else {
			// Any other combination, such as a mail whose reply type is not 1, removes the button
			// from the layout.
			resBtn.setVisibility(View.GONE);
		}
	}
}
