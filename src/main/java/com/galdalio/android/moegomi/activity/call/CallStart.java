/*
 * Shows a ringing incoming-call screen that loops a ringtone and may vibrate, then lets the user
 * answer, decline or hang up. Answering stops the ring and starts a background thread. That thread
 * fills vList with voice resource ids: a tutorial on first boot, otherwise voices picked from the
 * calendar's current kind. It then plays them in order through startVoice, while the main-thread
 * Handler hdl shows scrolling text. A CallHandler posted 30 seconds after creation stores an
 * answering-machine entry and closes the screen unless answering removes it first. stopActivity is
 * the shared teardown, and leaving normally goes to the calendar through
 * CallStartParts.nextActivity.
 */
package com.galdalio.android.moegomi.activity.call;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.database.ansmachine.AnsmachineQuery;
import com.galdalio.android.moegomi.database.calender.CalenderQuery;
import com.galdalio.android.moegomi.receiver.call.ReceiverUtil;
import com.galdalio.android.moegomi.util.MPUtil;
import com.galdalio.android.moegomi.util.PlaytimeSetting;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;
import com.galdalio.android.moegomi.util.VoiceSetting;

import java.util.ArrayList;

public class CallStart extends Activity implements View.OnClickListener{

	private static final String[] FILENAMES = {"dl_voice_1.mp3",
											"dl_voice_2.mp3",
											"dl_voice_3.mp3"
											};

	private SharedPreferences sp;


	//受話時間を示す描画
	private View arrive;
	private Button playBtn,cantBtn,endBtn;

	//オートスクロール表示処理のための宣言
	private TextView scrollTxt;
	private ScrollView sv;
	private Handler hdl = new Handler();
	private CallHandler callhdl = new CallHandler();
	/**
	 * Copied from the "fStart" preference; true selects the tutorial voice, tutorial text and
	 * tutorial answering-machine entry.
	 */
	private boolean isFirstBoot = false;

	private Thread th = null;
	private Runnable runnable = null;
	/**
	 * Loop flag for startVoice on the voice thread; stopActivity and the end button clear it so
	 * playback stops and the thread skips its own navigation.
	 */
	private boolean isPlay = true;
	/**
	 * Shared by the UI thread and the voice thread; startVoice replaces it with each new voice
	 * player, so stop and reset from the UI act on whichever voice is current.
	 */
	private static volatile MediaPlayer mp = null;
	/**
	 * Static list of raw resource ids to play, filled by the answer thread and emptied at the end
	 * of startVoice so the next call starts empty.
	 */
	private static ArrayList<Integer> vList = new ArrayList<Integer>(3);
	private boolean alarmOvartime = false,isVib = false;

	//バイブレーション
	private Vibrator vib;

	//送話、着信時間をセットする
	private PlaytimeSetting ps;

	//Googleアナリティクス
	private GoogleAnalyticsTracker tracker;

	//画面ロック開放用
	private PowerManager.WakeLock wakelock = null;
	private KeyguardManager.KeyguardLock keylock = null;
	/**
	 * True while the screen was opened over the lock screen and nothing has been tapped; onPause
	 * skips teardown while it is set.
	 */
	private boolean islock = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//画面ロック開放
		sp = StrPreFerencesUtl.getSharedPreferences(getApplicationContext());
		// The intent extra wins over the stored preference, and both default to true; true means
		// several voices based on time left, false means one voice.
		alarmOvartime = getIntent().getBooleanExtra("alarm_overtime", sp.getBoolean("alarm_overtime", true));
		isFirstBoot = sp.getBoolean("fStart", true);
		// Not first boot means an alarm started this screen, so it wakes the display and disables
		// the keyguard; both are undone in stopActivity.
		if(isFirstBoot == false){
			islock = true;
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			wakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "disableLock");
			wakelock.acquire();
			KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			keylock = km.newKeyguardLock("disableLock");
			keylock.disableKeyguard();
		}
		//PENDINGINTETから送話画面への処理の場合の処理
		else {
			ReceiverUtil.cancelAlarmManager(getApplicationContext());
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_arrive);

		//着信時間を設定するサービスの起動
		ps = new PlaytimeSetting(getApplicationContext());
		// Stopped again in onPause once islock is false.
		ps.startPlaytime();

		//着信音を再生
		mp = MediaPlayer.create(this, R.raw.se_call);
		mp.start();
		// 着信音をループで連続再生
		mp.setLooping(true);

		//バイブ開始
		isVib = sp.getBoolean("vib", false);
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if(isVib){
			// Waits 0 ms, vibrates 1500 ms, pauses 1500 ms; repeat index 0 loops the pattern until
			// vib.cancel().
			long[] pattern = {0,1500,1500,};
			vib.vibrate(pattern,0);
		}
		//TextViewをAutoScrollViewにスクロールのためにおく
		sv = (ScrollView)findViewById(R.id.call_arrive_sview);

		playBtn = (Button)findViewById(R.id.call_arrive_phone_btn);
		cantBtn = (Button)findViewById(R.id.call_arrive_cansel_btn);
		playBtn.setOnClickListener(this);
		playBtn.setEnabled(true);
		cantBtn.setOnClickListener(this);
		cantBtn.setEnabled(true);

		endBtn = (Button)findViewById(R.id.call_arrive_end_btn);
		// Enabled only after the voice thread posts to hdl, so hanging up is possible only once a
		// call is in progress.
		endBtn.setEnabled(false);
		endBtn.setOnClickListener(this);

		//googleアナリティクス
		if(CallStartParts.isNetwork(getApplicationContext()) == false){
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.start("UA-00000000-0", this);
			tracker.trackPageView("/CallStartActivity");
		}
		//30秒でハンドルを送る
		hdl.postDelayed(callhdl,30000);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v){
		try{
		// Any tap clears islock so that the next onPause ends the call.
		islock = false;
		playBtn.setEnabled(false);
		cantBtn.setEnabled(false);
		switch (v.getId()){
		case R.id.call_arrive_phone_btn:
			//留守電が出ない設定にする。
			SharedPreferences.Editor editor = sp.edit();
			// Answering sets the answering-machine count to 0.
			editor.putInt("ansmachineCount", 0);
			editor.commit();
			//送話ボタンを押すと再生処理の途中(runnable)がスタートする
			if(mp.isPlaying()){
				arrive = findViewById(R.id.call_arrive_arrive);
				arrive.setBackgroundResource(R.drawable.ic_call_outouchu);
				scrollTxt = (TextView)findViewById(R.id.call_arrive_sview_txt);
				mp.stop();
				mp.reset();
				if(isVib){
					vib.cancel();
				}

				// Runs on its own thread because startVoice blocks until playback ends; UI changes
				// go through hdl.
				runnable = new Runnable(){
					@Override
					public void run() {
						//初回起動時なのでヘルプを出す
						if(isFirstBoot){
							vList.add(0, R.raw.tutorial_0);
							excuteMessage(hdl);
						}
						//それ以外はデータベースからつなぎ先を取得する。アラーム残りがある場合のみ２つ目以降の音声を再生する。
						//最初は固定
						else {
							//強制メール画面に遷移しない場合のみにアナリティクス
							if(CallStartParts.isNetwork(getApplicationContext()) == false && tracker != null){
								tracker.trackEvent("Button", " Clicked", "call_arrive_phone_btn", 0);
							}
							VoiceSetting vs = new VoiceSetting();
							if(alarmOvartime == true){
								//音声を残り時間に応じて設定する
								SqlDatabase sqldatabase = new SqlDatabase(CallStart.this);
								ArrayList<Integer> list =
										vs.getVoiceFile(CallStart.this
												,CalenderQuery.selectNowkind(sqldatabase));
								sqldatabase.clasedb();
								// Copies exactly three entries, so startVoice takes its
								// multi-voice path.
								vList.add(0, list.get(0));
								vList.add(1, list.get(1));
								vList.add(2, list.get(2));
							}
							else {
								vList.add(0, vs.getVoiceFile(getApplicationContext()));
							}
						}
						//強制メール画面に遷移しない場合と遷移する場合の処理->通話中
						hdl.removeCallbacks(callhdl);
						hdl.post(new Runnable(){
							@Override
							public void run() {
								endBtn.setEnabled(true);	//通話終了へ。
							}
						});
						startVoice();

						// isPlay still true means playback ended on its own; stopActivity and the
						// end button clear it and navigate themselves.
						if(isPlay){
							CallStartParts.nextActivity(getApplicationContext(), sp);
							finish();
						}
					}
				};
				//開始呼び出し
				th = new Thread(runnable);
				th.start();
				//レイアウトを通話中に
				((LinearLayout)findViewById(R.id.call_arrive_ll_1)).setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.call_arrive_ll_2)).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.call_arrive_cansel_btn:
			if(CallStartParts.isNetwork(getApplicationContext()) == false && tracker != null){
				tracker.trackEvent("Button", " Clicked", "call_arrive_cansel_btn", 1);
			}

			hdl.removeCallbacks(callhdl);
			// Declining runs CallHandler at once instead of after 30 seconds, so the message is
			// stored now.
			hdl.post(callhdl);
			CallStartParts.nextActivity(getApplicationContext(), sp);
			finish();
			break;
		case R.id.call_arrive_end_btn:
			if(CallStartParts.isNetwork(getApplicationContext()) == false && tracker != null){
				tracker.trackEvent("Button", " Clicked", "call_arrive_end_btn", 2);
			}

			// Clearing isPlay before stopping mp lets the voice thread leave its playback loop.
			isPlay = false;
			mp.stop();
			mp.reset();
			if(isVib){
				vib.cancel();
			}
			hdl.removeCallbacks(runnable);
			hdl.removeCallbacks(callhdl);
			CallStartParts.nextActivity(getApplicationContext(), sp);
			finish();
			break;
		}
		}
		catch(Exception e){
			Toast.makeText(getApplicationContext(), "音声ファイルの再生に失敗しました。",
					Toast.LENGTH_SHORT).show();
			// The catch covers only work on the UI thread; errors on the voice thread do not reach
			// it.
			stopActivity();
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		if(CallStartParts.isNetwork(getApplicationContext()) == false){
			if(tracker != null)tracker.dispatch();
		}
		// While islock is true, a pause such as the screen turning on during a lock-screen launch
		// does not end the call.
		if(islock == false){
			stopActivity();
			ps.stopPlaytime();
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(CallStartParts.isNetwork(getApplicationContext()) == false){
			if(tracker != null)tracker.stop();
		}
	}

	private void excuteMessage(Handler hdl){
		//オートスクロールヴューの流れる文章をsleepを使わず
		//Handlerで代用
		hdl.postDelayed(new MessageHandler("もしもし、お兄ちゃん？今大丈夫？？\n"), 0);
		hdl.postDelayed(new MessageHandler("\n"), 100);
		hdl.postDelayed(new MessageHandler("そう、よかった\n"), 4000);
		hdl.postDelayed(new MessageHandler("\n"), 4100);
		hdl.postDelayed(new MessageHandler("お兄ちゃんが「朝起きれないから起こしてくれー」って泣きつくからさ？\n"), 5000);
		hdl.postDelayed(new MessageHandler("\n"), 5100);
		hdl.postDelayed(new MessageHandler("優しくてカワイイ妹が起こしてあげることにしましたー！\n"), 10000);
		hdl.postDelayed(new MessageHandler("\n"), 10100);
		hdl.postDelayed(new MessageHandler("お兄ちゃんの部屋、いつも汚かったじゃん？\n"), 16000);
		hdl.postDelayed(new MessageHandler("\n"), 16100);
		hdl.postDelayed(new MessageHandler("掃除、ゴミ捨て、いつもお母さんにやらせてさ\n"), 21000);
		hdl.postDelayed(new MessageHandler("\n"), 21100);
		hdl.postDelayed(new MessageHandler("だーからー\n"), 25000);
		hdl.postDelayed(new MessageHandler("\n"), 25100);
		hdl.postDelayed(new MessageHandler("お兄ちゃんのいるところのゴミのカレンダー情報を教えてくれたら\n"), 27000);
		hdl.postDelayed(new MessageHandler("\n"), 27100);
		hdl.postDelayed(new MessageHandler("起こすついでに捨てるゴミもおしえて"), 30000);
		hdl.postDelayed(new MessageHandler("あ "), 32500);
		hdl.postDelayed(new MessageHandler("げ "), 33500);
		hdl.postDelayed(new MessageHandler("るっ！\n"), 34000);
		hdl.postDelayed(new MessageHandler("\n"), 34100);
		hdl.postDelayed(new MessageHandler("カレンダーの情報を教えてくれないとモーニングコールしてあげないんだから!\n"), 35000);
		hdl.postDelayed(new MessageHandler("\n"), 35100);
		hdl.postDelayed(new MessageHandler("だから、ちゃんと教えてよね？\n"), 41000);
		hdl.postDelayed(new MessageHandler("\n"), 41100);
		hdl.postDelayed(new MessageHandler("ゴミ情報の登録方法とか、詳しくはメールで送るから読んでおいてね\n"), 44000);
		hdl.postDelayed(new MessageHandler("\n"), 44100);
		hdl.postDelayed(new MessageHandler("メールは、カレンダー画面の右上\n"), 49000);
		hdl.postDelayed(new MessageHandler("\n"), 49100);
		hdl.postDelayed(new MessageHandler("手紙のマークをタッチすると見られるから\n"), 52000);
		hdl.postDelayed(new MessageHandler("\n"), 52100);
		hdl.postDelayed(new MessageHandler("じゃあねー♪\n"), 54500);
		hdl.postDelayed(new MessageHandler("\n"), 54600);
	}

	//強制メール起動システム本丸
	private class CallHandler implements Runnable {

		/**
		 * Stores an answering-machine entry of three ids. On first boot that is tutorial_1 with
		 * zeros. Otherwise it is the three getOutVoice ids, or one voice padded with zeros when
		 * alarmOvartime is false. The screen then closes.
		 */
		@Override
		public void run() {
			mp.stop();
			if(isVib){
				vib.cancel();
			}
			if(isFirstBoot){
				new AnsmachineQuery(CallStart.this).insert(R.raw.tutorial_1, 0, 0);
			}
			else {
				AnsmachineQuery query = new AnsmachineQuery(CallStart.this);
				VoiceSetting vs = new VoiceSetting();

				SqlDatabase sqldatabase = new SqlDatabase(CallStart.this);
				if(alarmOvartime == true){
					ArrayList<Integer> rawlist =
							vs.getOutVoice(CallStart.this,CalenderQuery.selectNowkind(sqldatabase));
					query.insert(rawlist.get(0), rawlist.get(1), rawlist.get(2));
				}
				else {
					query.insert(vs.getVoiceFile(getApplicationContext()), 0, 0);
				}

				sqldatabase.clasedb();
			}

			stopActivity();
		}
	}

	//ヘルプメッセージのハンドラ
	private class MessageHandler implements Runnable{
		private String message;

		public MessageHandler(String message){
			this.message = message;
		}
		@Override
		public void run() {
			// scrollTxt is looked up only on answer, before the voice thread posts any text.
			sv.setVisibility(View.VISIBLE);
			scrollTxt.setText(scrollTxt.getText() + message);
			sv.fullScroll(View.FOCUS_DOWN);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Back key-down ends the call and finishes without going to the calendar; other keys are
		// handled normally.
		boolean dispatched = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
			&& event.getAction() == KeyEvent.ACTION_DOWN) {
			//送話強制終了-->stopActivityを呼び出すとisPlayがfalseになる。
			stopActivity();
			finish();
			dispatched = true;
		}
		else {
			dispatched = super.dispatchKeyEvent(event);
		}
		return dispatched;
	}

	//送話、着信、バイブの終了とrunnableのfinishがかぶるのでメソッド化
	private void stopActivity(){
		// Set first so the voice thread sees it; stopping mp also ends that thread's isPlaying
		// wait loops.
		isPlay = false;
		mp.stop();
		mp.reset();
		if(isVib){
			vib.cancel();
		}
		finish();
	//画面ロック開放
		if(wakelock != null && wakelock.isHeld() == true){
			wakelock.release();
		}
		if(keylock != null){
			keylock.reenableKeyguard();
		}
	}

	//ボイスファイルの再生をするメソッド
	//>vListにraw.(filename)をもつこと
	protected void startVoice(){
		// With fewer than two ids it plays vList.get(0) once, waits, and exits. Otherwise it
		// starts the next id whenever mp is idle, stepping voiseCount from 0 to size - 1. For
		// example, with three ids it plays 0, then 1, then 2, then waits for the last, resets and
		// exits.
		int voiseCount = 0;
		while(isPlay){
			if(vList.size() < 2){
				mp = MPUtil.createVoice(this, vList.get(0), AudioManager.STREAM_VOICE_CALL);
				mp.start();
				//終わるまで待つ
				while(mp.isPlaying()){
				}
				break;
			}
			else {
				if(mp.isPlaying() == false){
					mp = MPUtil.createVoice(this, vList.get(voiseCount), AudioManager.STREAM_VOICE_CALL);
					mp.start();
					//次の再生が必要かチェック
					if(voiseCount < vList.size() - 1){
						voiseCount++;
					}
					//リソースを開放して強制終了
					else {
						//終わるまでの判定のみ
						while(mp.isPlaying()){
						}
						mp.reset();
						break;
					}
				}
			}
		}
		// Always reached after the loop, so the static list is empty for the next call.
		vList.clear();
	}
}
