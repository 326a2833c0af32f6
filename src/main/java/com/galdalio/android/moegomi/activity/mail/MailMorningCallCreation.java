/*
 * Lets the user record one short voice clip, play it back and upload it with their profile to a
 * server. onClick drives the flow: recording hides the record button, saves and then masks the
 * other buttons, writes to a fixed file on external storage and stops by itself after 15 seconds;
 * stopping enables playback and send once a recording exists. Playback restores the saved button
 * states when it ends or is stopped. Sending runs onSenddata on a worker thread and hands its
 * result string to a main-thread Handler, which shows it, closes the progress dialog and returns
 * to the menu screen.
 */
package com.galdalio.android.moegomi.activity.mail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.AbstractBaseActivity;
import com.galdalio.android.moegomi.menu.MenuOkosite;
import com.galdalio.android.moegomi.menu.MenuSetting;
import com.galdalio.android.moegomi.util.HeaderMessage;
import com.galdalio.android.moegomi.util.MPUtil;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * モーニングコール作成
 *
 */
public class MailMorningCallCreation extends AbstractBaseActivity implements
		View.OnClickListener {

	private final String POST_ADDR = "https://upload.example/android/voice_upload/voice_upload.php";

	/**
	 * Candidate voice file names; every recording, playback and upload path in this class uses the
	 * first entry.
	 */
	private final String FILENAMES[] = { "voice_1.mp3", "voice_2.mp3",
			"voice_3.mp3" };

	/** 録音ボタン */
	private Button recBtn1;
	/** 録音中ボタン */
	private Button stopBtn1;
	/** 確認再生 */
	private Button recPlayBtn1;
	/** 再生中 */
	private Button stopPlayBtn1;
	/** dl */
	private Button sendBtn;

	/** recorder */
	private MediaRecorder recorder = null;

	/** 録音runnableのhandler */
	private Handler mHandler = new Handler();
	/** 録音runnable */
	private Runnable runnable = null;
	/** 再生runnableのhandler */
	private Handler playHandler = new Handler();
	/** 再生runnable */
	private Runnable playRunnable = null;
	/** 録音フラグ */
	private ArrayList<Integer> isRecList = new ArrayList<Integer>(3);

	/** 音声ファイルのパス */
	private String filePath = "";
	/** 録音停止フラグ */
	private boolean isRecstop = false;
	/** 再生停止フラグ */
	private boolean isPlystop = false;

	/** 再生時の有効ボタン退避 */
	private boolean[] enableds;

	/** ダイアローグ */
	private ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_morning_call_creation);

		// 戻り先のIntentを設定
		backintent = new Intent(getApplicationContext(), MenuOkosite.class);
		// Slot 0 is the recorded flag: 0 until recordingexecute starts a recording, then 1, which
		// stopRecoding checks before enabling playback and send. Adding it here is needed because
		// get(0) in stopRecoding would fail on an empty list.
		isRecList.add(0, 0);

		HeaderMessage.create(this);
		TextView headerTxt = (TextView) findViewById(R.id.title_txt);
		headerTxt.setText("モーニングコール作成");

		SharedPreferences sp = StrPreFerencesUtl
				.getSharedPreferences(getApplicationContext());
		TextView usernameTxt = (TextView) findViewById(R.id.mail_morning_call_username);
		usernameTxt.setText(sp.getString("userName", "名無しのお兄ちゃん"));

		TextView commentTxt = (TextView) findViewById(R.id.mail_morning_call_comment);
		commentTxt.setText(sp.getString("comment", "自己紹介コメント未入力"));

		// 設定用お題をセット
		MailParts.setOdai(this);

		recBtn1 = (Button) findViewById(R.id.mail_rec_btn1);
		// A true result from MailParts.isNetwork is treated as no connection: the record button is
		// masked, disabled and never gets a listener.
		if (MailParts.isNetwork(this)) {
			Toast.makeText(this, "ネットワークに接続されていないため録音できません",
					Toast.LENGTH_SHORT).show();
			recBtn1.setEnabled(false);
			recBtn1.setBackgroundResource(R.drawable.btn_rokuon_mask);
		} else {
			recBtn1.setBackgroundResource(R.drawable.btn_rokuon);
			recBtn1.setOnClickListener(this);
		}

		// 録音停止ボタン
		stopBtn1 = (Button) findViewById(R.id.mail_stop_btn1);
		stopBtn1.setOnClickListener(this);

		// 確認再生
		recPlayBtn1 = (Button) findViewById(R.id.mail_rec_play_btn1);
		// Playback and send start disabled and are enabled only by stopRecoding after a recording
		// exists.
		recPlayBtn1.setEnabled(false);
		recPlayBtn1.setOnClickListener(this);

		// 確認再生停止
		stopPlayBtn1 = (Button) findViewById(R.id.mail_play_stop_btn1);
		stopPlayBtn1.setOnClickListener(this);
		// 送信ボタン
		sendBtn = (Button) findViewById(R.id.mail_send_morningcall);
		sendBtn.setEnabled(false);
		sendBtn.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// ユーザ情報の設定チェック
		SharedPreferences sp = StrPreFerencesUtl.getSharedPreferences(this);
		// Runs on every start, so coming back from the settings screen repeats the check; an empty
		// mail address or comment masks and disables recording and shows a prompt that cannot be
		// cancelled.
		String mailaddr = sp.getString("mail", "");
		String comment = sp.getString("comment", "");
		// いずれかの設定が空の場合録音不可
		if (mailaddr.equals("") || comment.equals("")) {
			recBtn1.setEnabled(false);
			recBtn1.setBackgroundResource(R.drawable.btn_rokuon_mask);
			// 設定促す
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("設定してください。");
			dialog.setMessage("音声データをアップロードする場合はメールアドレスと自己紹介コメントの登録が必要です。");
			dialog.setCancelable(false);
			dialog.setPositiveButton("設定する",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 設定画面へ遷移
							Intent intent = new Intent(
									MailMorningCallCreation.this,
									MenuSetting.class);
							// 設定画面からの復帰のためクラス名をIntentに設定
							intent.putExtra("back_to",
									MailMorningCallCreation.class
											.getSimpleName());
							startActivity(intent);
						}
					});
			dialog.setNegativeButton("今は設定しない",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 今は設定しないを押下した場合何もしない
						}
					});
			dialog.create().show();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// recplayEnabled runs before recordingexecute so the button states saved in enableds
		// reflect the moment before recording.
		case R.id.mail_rec_btn1:
			// 録音ボタン
			recBtn1.setVisibility(View.GONE);
			stopBtn1.setVisibility(View.VISIBLE);

			// 他ボタンをおせないようにする
			recplayEnabled();

			// 録音実行
			recordingexecute();
			break;

		case R.id.mail_stop_btn1:
			// 録音停止ボタン
			recBtn1.setVisibility(View.VISIBLE);
			stopBtn1.setVisibility(View.GONE);
			stopRecoding();
			break;

		// recplayEnabled saves the other buttons' states into enableds before masking them, so
		// stopplaing can restore them when playback ends.
		case R.id.mail_rec_play_btn1:
			// 再生
			recPlayBtn1.setVisibility(View.GONE);
			stopPlayBtn1.setVisibility(View.VISIBLE);
			plaing();

			// 他ボタンを無効にする
			recplayEnabled();
			break;

		case R.id.mail_play_stop_btn1:
			// 再生停止
			recPlayBtn1.setVisibility(View.VISIBLE);
			stopPlayBtn1.setVisibility(View.GONE);

			stopplaing();
			break;

		case R.id.mail_send_morningcall:
			// 送信

			// ネットワークチェック
			if (MailParts.isNetwork(this)) {
				Toast.makeText(getApplicationContext(),
						"ネットワークに接続されていません。",
						Toast.LENGTH_SHORT).show();
			} else {
				// The dialog cannot be cancelled and is dismissed only in handler.handleMessage
				// after the upload thread reports back.
				pdialog = new ProgressDialog(this);
				pdialog.setMessage("サーバ通信中");
				pdialog.setCancelable(false);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.show();

				// The HTTP upload blocks, so onSenddata runs on a new thread; its returned string
				// becomes msg.obj with what 0.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// 送信はこのスレッドで行い、結果の表示と遷移はハンドラで行う
						handler.sendMessage(handler.obtainMessage(0, onSenddata()));
					}
				});
				thread.start();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 処理をキューにいれるためのハンドラ
	 */
	private Handler handler = new Handler() {
		// The Handler is created while the activity is constructed on the main thread, so this
		// runs on the UI thread and may touch views and the dialog; it goes to MenuOkosite
		// whatever the result was.
		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(), (String) msg.obj,
					Toast.LENGTH_SHORT).show();
			pdialog.dismiss();
			pdialog = null;
			// メニューページへ遷移
			Intent intent = new Intent(getApplicationContext(),
					MenuOkosite.class);
			startActivity(intent);

			// '戻る'による遷移を無効にするためfinish(バックキー消費)
			finish();
		};
	};

	/**
	 * 録音の開始
	 */
	private void recordingexecute() {
		recorder = null;

		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		recorder.setAudioEncodingBitRate(2);
		// ファイル生成

		File dirs = new File(Environment.getExternalStorageDirectory()
				+ "/moegomi/recoding/");
		// mkdirs creates the recording folder on external storage if it is missing; an existing
		// folder is left as it is.
		dirs.mkdirs();

		File[] files = dirs.listFiles();

		// 対象のファイル名
		String fileName = FILENAMES[0];

		// 同名のファイルは削除してから作る (no listing when the storage is unavailable: the file
		// cannot be made below, and recording fails)
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			// The file name is used as a regular expression matched against the whole entry name.
			Pattern p = Pattern.compile(fileName);
			Matcher m = p.matcher(file.getName());
			if (m.matches()) {
				file.delete();
			}
		}

		try {
			filePath = dirs.getPath();
			File outputFile = new File(filePath + "/" + fileName);

			// createNewFile returns false when the file still exists after the delete loop; that
			// is turned into an exception so the catch path releases the recorder, shows a failure
			// toast and leaves for ResMailList.
			if (!outputFile.createNewFile()) {
				throw new Exception();
			}
			recorder.setOutputFile(outputFile.getAbsolutePath());
			recorder.prepare();
		} catch (Exception e) {
			recorder.release();
			Toast.makeText(getApplicationContext(),
					"録音に失敗しました", Toast.LENGTH_SHORT).show();

			Intent intent = new Intent(getApplicationContext(),
					ResMailList.class);
			startActivity(intent);
			// '戻る'による遷移を無効にするためfinish(バックキー消費)
			finish();
			return;
		}

		// isRecstop is cleared before start so stopRecoding stops this recorder once, whether it
		// is called by the stop button, the back key or the timer.
		isRecstop = false;
		recorder.start();
		// Timer body: if recording is still running after 15000 ms, it restores the record button,
		// hides the stop button and stops via stopRecoding.
		runnable = new Runnable() {
			@Override
			public void run() {
				if (!isRecstop) {
					// 録音開始ボタンを有効化
					recBtn1.setVisibility(View.VISIBLE);
					recBtn1.setEnabled(true);
					recBtn1.setBackgroundResource(R.drawable.btn_rokuon);
					// 録音中ボタンを無効化
					stopBtn1.setVisibility(View.GONE);
					// まだ録音中ならば録音停止
					stopRecoding();
				}
			}
		};
		// 録音開始１５秒後に録音しているなら録音中止
		mHandler.postDelayed(runnable, 15000);
		// リストの該当フラグを立てる
		isRecList.set(0, 1);
	}

	/**
	 * 録音停止
	 */
	private void stopRecoding() {
		// Removing the timer first keeps a pending auto-stop from running after a manual stop; the
		// isRecstop check keeps stop from being called on a recorder that was already stopped and
		// released.
		mHandler.removeCallbacks(runnable);
		if (recorder != null && !isRecstop) {
			recorder.stop();
			recorder.release();
			isRecstop = true;
		}
		// Playback and send are enabled only once a recording has begun; before that, for example
		// on a back key press, the flag is still 0 and no buttons change.
		if (isRecList.get(0) == 1) {
			recBtn1.setEnabled(true);
			recBtn1.setBackgroundResource(R.drawable.btn_rokuon);
			recPlayBtn1.setEnabled(true);
			recPlayBtn1.setBackgroundResource(R.drawable.btn_kakunin_nomal);

			sendBtn.setEnabled(true);
			sendBtn.setBackgroundResource(R.drawable.btn_dl_nomal);
		}
	}

	/**
	 * 再生用プレイヤー
	 */
	private MediaPlayer mp = null;

	/**
	 * 再生
	 */
	private void plaing() {
		mp = null;

		Uri audioUri = null;
		File file;
		String path;
		path = filePath + "/" + FILENAMES[0];
		file = new File(path);
		audioUri = Uri.fromFile(file);
		// MediaPlayer.create prepares the player from the saved file; filePath comes from the last
		// recordingexecute.
		mp = MediaPlayer.create(getApplicationContext(), audioUri);

		// 再生開始
		isPlystop = false;
		mp.start();

		playRunnable = new Runnable() {
			@Override
			public void run() {
				if (!isPlystop) {
					recPlayBtn1.setVisibility(View.VISIBLE);
					stopPlayBtn1.setVisibility(View.GONE);
					stopplaing();
				}
			}
		};
		// Auto-stop is scheduled after the clip's duration in milliseconds, so the buttons come
		// back when playback finishes; a 15000 ms clip restores them 15 s later.
		playHandler.postDelayed(playRunnable, mp.getDuration());
	}

	/**
	 * 他ボタンを無効にする
	 */
	private void recplayEnabled() {
		// States are saved before masking; each call overwrites enableds, so only the latest
		// snapshot is restored.
		enableds = selectEnabled();

		recBtn1.setEnabled(false);
		recBtn1.setBackgroundResource(R.drawable.btn_rokuon_mask);

		recPlayBtn1.setEnabled(false);
		recPlayBtn1.setBackgroundResource(R.drawable.btn_kakunin_mask);

		sendBtn.setEnabled(false);
		sendBtn.setBackgroundResource(R.drawable.btn_dl_mask);
	}

	/**
	 * 有効ボタンの配列をとる
	 *
	 * @return boolean型の配列
	 */
	private boolean[] selectEnabled() {

		// 退避
		boolean[] res = { recBtn1.isEnabled(), recPlayBtn1.isEnabled(),
				sendBtn.isEnabled(), };
		// Order is record, playback, send, matching the indexes read in stopplaing.
		return res;
	}

	/**
	 * 再生停止
	 */
	private void stopplaing() {
		// Only buttons that were enabled in the snapshot are touched; ones saved as disabled keep
		// whatever state they have now.
		playHandler.removeCallbacks(playRunnable);
		if (enableds != null) {

			if (enableds[0]) {
				recBtn1.setBackgroundResource(R.drawable.btn_rokuon);
				recBtn1.setEnabled(enableds[0]);
			}
			if (enableds[1]) {
				recPlayBtn1.setBackgroundResource(R.drawable.btn_kakunin_nomal);
				recPlayBtn1.setEnabled(enableds[1]);
			}
			if (enableds[2]) {
				sendBtn.setBackgroundResource(R.drawable.btn_dl_nomal);
				sendBtn.setEnabled(enableds[2]);
			}
		}

		// 再生停止
		if (mp != null) {
			// isPlystop is set so a still-pending playRunnable does nothing, and mp is cleared so
			// a second call, such as from the back key, skips this block.
			mp.stop();
			mp.reset();
			isPlystop = true;
			mp.release();
			mp = null;
		}
	}

	/**
	 * サーバーへ送信する。送信スレッドで呼ばれ、結果のメッセージを返す。
	 */
	protected String onSenddata() {
		// Any exception, including an I/O failure or a missing voice file, returns the
		// device-error message instead of escaping the worker thread.
		try {
			// 共有プリファレンス取得
			SharedPreferences sp = StrPreFerencesUtl
					.getSharedPreferences(getApplicationContext());
			DefaultHttpClient httpClient;

			httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(POST_ADDR);

			MultipartEntity multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// Part names are the send enum constants' names; the user name and comment parts are
			// sent as UTF-8, the others with StringBody's default charset.
			multipartEntity.addPart(send.phone_id.name(), new StringBody(Settings.Secure
					.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
			multipartEntity.addPart(send.user_name.name(), new StringBody(sp
					.getString("userName", ""), Charset
					.forName("UTF-8")));

			// Only the first account of type com.google is sent as mail_address; with none, that
			// part is left out.
			Account[] accounts = AccountManager.get(this).getAccounts();
			for (Account account : accounts) {
				if (account.type.equals("com.google")) {
					multipartEntity.addPart(send.mail_address.name(),
							new StringBody(account.name));
					break;
				}
			}

			multipartEntity.addPart(send.comment.name(), new StringBody(sp
					.getString("comment", ""), Charset
					.forName("UTF-8")));
			// Postal code and birth date are plain joins of stored pieces, so 1990, 01 and 05 give
			// 19900105; missing pieces become empty strings.
			String postno = sp.getString("postNoLeft", "")
					+ sp.getString("postNoRight", "");
			multipartEntity.addPart(send.post_number.name(), new StringBody(
					postno));
			String bd = sp.getString("birthDayyyyy", "")
					+ sp.getString("birthDaymm", "")
					+ sp.getString("birthDaydd", "");

			multipartEntity.addPart(send.birth_day.name(),
					new StringBody(bd));

			// ファイルセット
			multipartEntity.addPart(send.voice_1.name(), new FileBody(new File(
					filePath + "/" + FILENAMES[0])));
			httpPost.setEntity(multipartEntity);
			HttpResponse httpRes = httpClient.execute(httpPost);

			// Only HTTP 200 counts as success; any other status returns the server-error message.
			if (httpRes.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return "音声ファイルを送信しました。";
			} else {
				return "サーバエラーのため送信に失敗しました。";
			}

		} catch (Exception e) {
			return "端末エラーのため送信に失敗しました";
		}
	}

	/**
	 * キーイベントディスパッチャ
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key down stops recording and playback before leaving, so the recorder and player
		// are released; every other key goes to the default dispatch.
		boolean rtn = false;

		// BackKey押下時
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 各動作停止
			stopRecoding();
			stopplaing();

			// 効果音（共通）
			MPUtil.onBackSE(getApplicationContext());
			// 戻り先があれば遷移
			if (backintent != null) {
				this.startActivity(backintent);
			}
			// '戻る'による遷移を無効にするためfinish(バックキー消費)
			MailMorningCallCreation.this.finish();

			// consumed
			rtn = true;
		} else {
			// not consumed
			rtn = super.dispatchKeyEvent(event);
		}
		return rtn;
	}

	/**
	 * 送信パラメータ
	 */
	private enum send {

		/** phone_id */
		phone_id,
		/** user_name */
		user_name,
		/** mail_address */
		mail_address,
		/** comment */
		comment,
		/** post_number */
		post_number,
		/** birth_day */
		birth_day,
		/** voice_1 */
		voice_1,
		/** voice_2 */
		voice_2,
		/** voice_3 */
		voice_3,
	}
}
