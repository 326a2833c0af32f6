/*
 * Shows a received mail and lets the user answer it by choosing one of two or three replies from a
 * spinner, then posts that choice to a server. onCreate copies the mail fields from the Intent
 * extras and fills the views. Selecting a spinner item stores its 1-based number as the send
 * button's tag and shows that reply's follow-up text. A tap on the button starts a worker thread
 * running setHttp, which checks connectivity, posts the mail id and the choice, and on HTTP 200
 * updates the local mail and inserts a response mail. The outcome comes back through the handler,
 * which dismisses the progress dialog and shows the result.
 */
package com.galdalio.android.moegomi.activity.mail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.AbstractBaseActivity;
import com.galdalio.android.moegomi.database.mail.MailQuery;
import com.galdalio.android.moegomi.util.HeaderMessage;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * メールに対しての反応
 *
 */
public class Questionnaire extends AbstractBaseActivity implements OnClickListener {

	/**
	 * Local row id of the mail, passed to MailQuery.updateSendmail after a successful send;
	 * serverMailId is the id posted to the server as mail_id.
	 */
	private int id;
	private String name;
	private String subject;
	private String mailbody;
	private String questionOne;
	private String questionTwe;
	private String questionThr;
	/**
	 * Follow-up texts shown under the spinner for the matching answer position.
	 */
	private String questionOneSub;
	private String questionTweSub;
	private String questionThrSub;
	private int serverMailId;
	private TextView subqTxt;
	private ProgressDialog pdialog;
	private final String POST_ADDR = "http://api.example/android/mail_reply/mail_reply.php";

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_questionnaire);
		// intent
		Intent intent = getIntent();
	    Bundle bundle = intent.getExtras();
	    // Without extras, the fields keep their defaults of 0 or null.
	    if (bundle != null) {
	    	id = bundle.getInt("_id");
	    	serverMailId = bundle.getInt("server_id");
	    	name = bundle.getString("from_name");
	    	subject = bundle.getString("mail_subject");
	    	mailbody = bundle.getString("mail_text");
	    	questionOne	=	bundle.getString("answer_one");
	    	questionTwe	=	bundle.getString("answer_two");
	    	questionThr =	bundle.getString("answer_thr");
	    	questionOneSub	=	bundle.getString("answer_one_sub");
	    	questionTweSub	=	bundle.getString("answer_two_sub");
	    	questionThrSub	=	bundle.getString("answer_thr_sub");
	    }
	    backintent = new Intent(this,ResMailList.class);
	    HeaderMessage.create(this);
	    TextView titleTxt = (TextView)findViewById(R.id.title_txt);
	    titleTxt.setText("メール返信");

	    TextView fromTxt = (TextView)findViewById(R.id.mail_q_from);
	    fromTxt.setText("from : "+name);
	    TextView subjectTxt = (TextView)findViewById(R.id.mail_q_sub);
	    subjectTxt.setText("タイトル : RE:"+subject);
	    TextView textTxt = (TextView)findViewById(R.id.mail_q_text);
	    textTxt.setText(mailbody);

	    //spinner
	    Spinner spinner = (Spinner)findViewById(R.id.mail_q_spinner);
	    ArrayAdapter<String> adapter=
	    	new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(R.layout.mail_spinner_dropdown);
	    adapter.add(questionOne);
        adapter.add(questionTwe);
        // The third answer is optional; when it is absent, the spinner holds two items and
        // position 2 never occurs.
        if(questionThr!=null) adapter.add(questionThr);
        // 初期のtextView設定
        subqTxt = (TextView)findViewById(R.id.mail_sub_text);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
        	// 選択時の動作
        	public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
        		// 送信ボタンに選択中の番号を保持
        		Button resBtn = (Button)findViewById(R.id.mail_snd_q_btn);
        		// The tag is stored 1-based, so the first item is sent as ans_num 1; setHttp reads
        		// it back from the button, not from the spinner.
        		resBtn.setTag(position+1);
        		switch(position){
        		case 0:
        			// 1セリフ目
        			subqTxt.setText(questionOneSub);
        			break;
        		case 1:
        			// 2セリフ目
        			subqTxt.setText(questionTweSub);
        			break;
        		case 2:
        			// 3セリフ目
        			subqTxt.setText(questionThrSub);
        			break;
        		}
        	}
        	public void onNothingSelected(AdapterView<?> arg0) {

        	}

        });
        Button resBtn = (Button)findViewById(R.id.mail_snd_q_btn);
        resBtn.setOnClickListener(this);
	}
	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.mail_snd_q_btn) {
			Button resBtn = (Button)findViewById(v.getId());
			// The button is disabled before the thread starts so a second tap cannot post twice;
			// only the offline path in the handler enables it again.
			resBtn.setEnabled(false);
		    this.pdialog = new ProgressDialog(this);
		    this.pdialog.setMessage("データ送信中");
		    this.pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    this.pdialog.show();
	        Thread thread = new Thread(new Runnable(){
	        	public void run() {
	        		// The send runs on this thread, off the UI thread; setHttp hands its result to
	        		// the handler.
	        		setHttp();
	        	}
	        });
	        thread.start();
		}
	}
	/**
	 * ハンドラー: setHttp's result on the UI thread. what is the HTTP status, 0 when the send
	 * failed, and -1 when offline.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The send has ended, so the dialog is dismissed.
			pdialog.dismiss();
			pdialog = null;
			if (msg.what == -1) {
				// When offline only the header error is shown, the screen does not change and the
				// button can be tapped again.
				HeaderMessage.updateNetworkError(Questionnaire.this);
				findViewById(R.id.mail_snd_q_btn).setEnabled(true);
				return;
			}
			// Any status other than 200, 0 or -1 counts as a server error; in all three of those
			// cases the activity then returns to the list and finishes.
			if (msg.what == HttpStatus.SC_OK) {
				Toast.makeText(Questionnaire.this,"返信しました。",Toast.LENGTH_SHORT).show();
			} else if (msg.what == 0) {
				HeaderMessage.updateNetworkError(Questionnaire.this);
			} else {
				Toast.makeText(Questionnaire.this,"サーバエラーのため送信に失敗しました。",Toast.LENGTH_SHORT).show();
			}
			// 一覧へ戻る
			Intent intent = new Intent(Questionnaire.this,ResMailList.class);
			startActivity(intent);
			finish();
		}
	};
	/**
	 * HTTP通信 (on the sending thread)
	 */
	private void setHttp() {
		if(MailParts.isNetwork(this)){
			handler.sendEmptyMessage(-1);
		}else{
			HttpClient httpClient = new DefaultHttpClient();
			int status = 0;
			try {
				Button sendBtn = (Button)findViewById(R.id.mail_snd_q_btn);
				HttpPost httpost = new HttpPost(POST_ADDR);
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.addPart("mail_id",new StringBody(String.valueOf(serverMailId)));
				// Requires that onItemSelected has already stored a tag on the button.
				entity.addPart("ans_num",new StringBody(sendBtn.getTag().toString()));
				httpost.setEntity(entity);
				HttpResponse res = httpClient.execute(httpost);
				status = res.getStatusLine().getStatusCode();
				// Only a 200 response changes local data: the mail is marked as sent, then a
				// random response mail with the same subject is inserted.
				if (status == HttpStatus.SC_OK) {
					MailQuery.updateSendmail(getApplicationContext(),id);
					// レスメール挿入
					MailParts.insertResMail(getApplicationContext(),subject);
				}
			} catch (Exception e){
				// Any failure, including one from the database calls after a 200, reports 0, which
				// the handler shows as a network error.
				status = 0;
			} finally {
				// On the online branch, the finally block frees the client's connections and posts
				// the status, so the handler runs and dismisses the dialog whether the send
				// succeeded or threw.
				httpClient.getConnectionManager().shutdown();
				handler.sendEmptyMessage(status);
			}
		}
	}
}
