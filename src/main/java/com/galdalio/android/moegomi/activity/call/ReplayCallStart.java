/*
 * Shows an incoming-call screen that rings and can vibrate, then, once answered, plays a voice
 * clip while timed lines of text scroll in. onCreate starts the looping ring and a 30-second
 * timeout (CallHandler) that ends the screen if nobody answers. Answering stops the ring and
 * starts a worker thread, which schedules MessageHandler posts on hdl and then blocks in
 * startVoice until the last clip ends. The cancel button, end button, back key, pause and click
 * errors each stop mp, cancel vibration and finish, and the isPlay flag tells the worker whether
 * to finish by itself.
 */
package com.galdalio.android.moegomi.activity.call;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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
import com.galdalio.android.moegomi.util.MPUtil;
import com.galdalio.android.moegomi.util.PlaytimeSetting;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import java.util.ArrayList;

public class ReplayCallStart extends Activity implements View.OnClickListener{
	
	//スクロールテキスト
	private TextView scrollTxt;
	
	/**
	 * Created along with the activity on the UI thread, so everything posted to it runs on the UI
	 * thread, including posts made from the worker thread.
	 */
	private Handler hdl = new Handler();
	private CallHandler callhdl = new CallHandler();

	/**
	 * Shared between threads: startVoice replaces it on the worker thread, while the UI-thread
	 * handlers call stop and reset on whichever player is current.
	 */
	private static volatile MediaPlayer mp = null;
	/**
	 * Queue of raw voice resources played by startVoice; it is static, so startVoice empties it
	 * before the next call adds to it.
	 */
	private static ArrayList<Integer> vList = new ArrayList<Integer>(3);
	private Thread th = null;
	private Runnable runnable = null;
	private Button playBtn;
	private Button cantBtn;
	private Button endBtn;
	private View arrive;
	
	private PlaytimeSetting ps;
	
	private ScrollView sv;
	
	private GoogleAnalyticsTracker tracker;
	
	private Vibrator vib;
	private boolean isVib;
	
	private SharedPreferences sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		sp = StrPreFerencesUtl.getSharedPreferences(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_arrive);
		ps = new PlaytimeSetting(getApplicationContext());
		ps.startPlaytime();
		mp= MediaPlayer.create(ReplayCallStart.this,R.raw.se_call);
        mp.start();
        mp.setLooping(true);
		isVib = sp.getBoolean("vib", false);
		vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		if(isVib){
			// The pattern waits 0 ms, vibrates 1500 ms and pauses 1500 ms; repeat index 0 loops it
			// until vib.cancel.
			vib.vibrate(new long[]{0,1500,1500}, 0);
		}
		
		sv = (ScrollView)findViewById(R.id.call_arrive_sview);
		
		playBtn = (Button)findViewById(R.id.call_arrive_phone_btn);
		cantBtn = (Button)findViewById(R.id.call_arrive_cansel_btn);
		playBtn.setOnClickListener(this);
		cantBtn.setOnClickListener(this);
		
		endBtn = (Button)findViewById(R.id.call_arrive_end_btn);
		endBtn.setEnabled(false);
		endBtn.setOnClickListener(this);
		
		// If neither button is pressed within 30000 ms, CallHandler stops the ring and finishes;
		// answering or cancelling removes this callback.
		hdl.postDelayed(callhdl,30000);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// The tracker is started only when isNetwork returns false, and every later tracker call
		// checks that same condition and that the tracker is non-null.
		if(!CallStartParts.isNetwork(getApplicationContext())){
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.start("UA-33604678-2", this);
			tracker.trackPageView("/ReplayActivity");
		}
		
	}

	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()){
			case R.id.call_arrive_phone_btn:
				
				//留守番電話の取得カウントを0にする
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("ansmachineCount", 0);
				editor.commit();
				
				// The answer steps run only while the current player is playing; otherwise the tap
				// just resets the answering-machine count.
				if(mp.isPlaying()){
					arrive = findViewById(R.id.call_arrive_arrive);
					arrive.setBackgroundResource(R.drawable.ic_call_outouchu);	
					scrollTxt = (TextView)findViewById(R.id.call_arrive_sview_txt);
					mp.stop();
					mp.reset();
					if(isVib){
						vib.cancel();
					}
					// Runs off the UI thread because startVoice busy-waits until the last clip
					// ends; any view change from here goes through hdl.
					runnable = new Runnable(){
						public void run() {
							// Inserts at index 0, so on an empty list tutorial_0 becomes the only
							// clip.
							vList.add(0, R.raw.tutorial_0);
							excuteMessage(hdl);
							hdl.removeCallbacks(callhdl);
							hdl.post(new Runnable(){
								@Override
								public void run() {
									endBtn.setEnabled(true);
								}
							});
							startVoice();
							// isPlay is still true only when the clip ended by itself;
							// stopActivity and the end button clear it and call finish themselves.
							if(isPlay){
								finish();
							}
						}
					};
					th = new Thread(runnable);
					th.start();
					((LinearLayout)findViewById(R.id.call_arrive_ll_1)).setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.call_arrive_ll_2)).setVisibility(View.VISIBLE);
				}
				break;
			case R.id.call_arrive_cansel_btn:
				// tracker is null when onResume found no network.
				if(!CallStartParts.isNetwork(getApplicationContext()) && tracker != null){
					tracker.trackEvent("Button", " Clicked", "call_arrive_cansel_btn", 1);
				}
				hdl.removeCallbacks(callhdl);
				// Posting CallHandler right away reuses its stop-ring, cancel-vibration and finish
				// steps instead of waiting for the timeout.
				hdl.post(callhdl);
				finish();
				break;
			case R.id.call_arrive_end_btn:
				if(!CallStartParts.isNetwork(getApplicationContext()) && tracker != null){
					tracker.trackEvent("Button", " Clicked", "call_arrive_end_btn", 2);
				}
				// Clearing isPlay and stopping mp ends startVoice: its wait loop exits once mp
				// stops playing, and the worker then skips its own finish.
				isPlay = false;
				mp.stop();
				mp.reset();
				if(isVib){
					vib.cancel();
				}
				hdl.removeCallbacks(runnable);
				hdl.removeCallbacks(callhdl);
				finish();
				break;
			default:
				break;
			}
		}catch(Exception e){
			// Any exception in a click shows a playback-failure toast and ends the call.
			Toast.makeText(getApplicationContext(), "音声ファイルの再生に失敗しました。", Toast.LENGTH_SHORT).show();
			stopActivity();
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		if(!CallStartParts.isNetwork(getApplicationContext()) && tracker != null){
			tracker.dispatch();
		}
		// Leaving the screen ends the call, so no ring or voice keeps playing while the screen is
		// not shown.
		stopActivity();
		ps.stopPlaytime();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(!CallStartParts.isNetwork(getApplicationContext()) && tracker != null){
			tracker.stop();			
		}
		
	}
	
	/**
	 * Shared by the 30-second timeout and the cancel button.
	 */
	private class CallHandler implements Runnable {
		
		@Override
		public void run() {
			mp.stop();
			if(isVib){
				vib.cancel();
			}
			finish();
		}
	}
	
	/**
	 * スクロールテキストに文字を追加して表示する。
	 */
	private class MessageHandler implements Runnable {
		
		private String message;
		
		public MessageHandler(String message){
			this.message = message;
		}
		
		@Override
		public void run() {
			// Runs on the UI thread through hdl; the first message makes the scroll view visible,
			// and each message then scrolls to the bottom so the newest line shows.
			sv.setVisibility(View.VISIBLE);
			//現在のテキストに追加したい文字列を加える
			scrollTxt.setText(scrollTxt.getText() + message);
			sv.fullScroll(View.FOCUS_DOWN);
		}
	}
	
	/**
	 * 音声に合わせてメッセージを時間差で順に表示させる。
	 * @param hdl メッセージの表示に使うハンドラ
	 */
	private void excuteMessage(Handler hdl){
		
		// Delays are milliseconds from when the worker thread calls this and follow the voice
		// clip; each line is followed 100 ms later by a blank line, e.g. the third line lands at
		// 0+4000+1000 = 5000 ms and its blank line at 5100 ms.
		hdl.postDelayed(new MessageHandler("もしもし、お兄ちゃん？今大丈夫？？\n"), 0);
		hdl.postDelayed(new MessageHandler("\n"), 0+100);
		hdl.postDelayed(new MessageHandler("そう、よかった\n"), 0+4000);
		hdl.postDelayed(new MessageHandler("\n"), 0+4000+100);
		hdl.postDelayed(new MessageHandler("お兄ちゃんが「朝起きれないから起こしてくれー」って泣きつくからさ？\n"), 0+4000+1000);
		hdl.postDelayed(new MessageHandler("\n"), 0+4000+1000+100);
		hdl.postDelayed(new MessageHandler("優しくてカワイイ妹が起こしてあげることにしましたー！\n"), 0+4000+1000+5000);
		hdl.postDelayed(new MessageHandler("\n"), 0+4000+1000+5000+100);
		hdl.postDelayed(new MessageHandler("お兄ちゃんの部屋、いつも汚かったじゃん？\n"), 16000);
		hdl.postDelayed(new MessageHandler("\n"), 16100);
		hdl.postDelayed(new MessageHandler("掃除、ゴミ捨て、いつもお母さんにやらせてさ\n"), 21000);
		hdl.postDelayed(new MessageHandler("\n"), 21100);
		hdl.postDelayed(new MessageHandler("だーかーらー\n"), 25000);
		hdl.postDelayed(new MessageHandler("\n"), 25100);
		hdl.postDelayed(new MessageHandler("お兄ちゃんのいるところのゴミのカレンダー情報を教えてくれたら\n"), 27000);
		hdl.postDelayed(new MessageHandler("\n"), 27100);
		hdl.postDelayed(new MessageHandler("起こすついでに捨てるゴミもおしえて"), 30000);
		// Three fragments without newlines are appended 1000 ms and then 500 ms apart, building
		// one line piece by piece that ends at 34000 ms.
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
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent e){
		boolean dispatch = false;
		//戻るボタンが押された時だけさせるイベント
		if(e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN){
			stopActivity();
			finish();
			dispatch = true;
		}else{
			dispatch = super.dispatchKeyEvent(e);
		}
		
		return dispatch;
	}
	
	/**
	 * Common shutdown for back, pause and click errors; it clears isPlay so that a running
	 * startVoice does not finish the activity a second time.
	 */
	private void stopActivity(){
		isPlay = false;
		mp.stop();
		mp.reset();
		if(isVib){
			vib.cancel();
		}
		finish();
	}
	
	private boolean isPlay = true;
	protected void startVoice(){
		
		int voiseCount = 0;
		// Each pass creates and starts the clip at voiseCount on the voice-call stream, and only
		// the last clip is waited for; with vList holding just tutorial_0, voiseCount 0 equals
		// size-1 on the first pass, so the loop goes straight to the wait.
		while(isPlay){
		    mp = MPUtil.createVoice(ReplayCallStart.this, vList.get(voiseCount), AudioManager.STREAM_VOICE_CALL);
			mp.start();
			if(voiseCount < vList.size()-1){
				voiseCount++;
			}else{
				// 最後の音声の再生終了を待つ
				while(mp.isPlaying()){
					continue;
				}
				mp.reset();
				break;
			}
		}
		// Emptied so that the static list carries no clips into the next call.
		vList.clear();
	}

}
