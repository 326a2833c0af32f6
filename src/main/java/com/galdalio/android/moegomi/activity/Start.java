package com.galdalio.android.moegomi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.call.CallStart;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

/**
 * Title screen that loops the BGM until touched, then records start_time and opens CallStart.
 */
public class Start extends Activity{

	private MediaPlayer mp;
	private volatile boolean stopFlg = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
	}

	@Override
	protected void onStart(){
		super.onStart();
		stopFlg = false;
		mp = MediaPlayer.create(getApplicationContext(), R.raw.bgm_01_a);
		mp.start();
		// The background thread recreates and restarts the track each time it stops. It runs until
		// stopFlg is set by a touch or by onPause; each onStart clears it again.
		final Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				while (!stopFlg) {
					if (!mp.isPlaying() && !stopFlg) {
						mp = MediaPlayer.create(getApplicationContext(), R.raw.bgm_01_a);
						mp.start();
					}
				}
			}
		});
		thread.start();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
	    switch (event.getAction()) {
	      case MotionEvent.ACTION_DOWN:
		      /* 二重起動を回避する */
		      if (stopFlg) {
		    	  return false;
		      }
		      stopFlg = true;

		      /* B G M停止 */
		      mp.stop();
		      while (mp.isPlaying()){
		      }
              /* 「通話」 画面起動 */
              final Intent intent = new Intent(this, CallStart.class);
              startActivity(intent);

              SharedPreferences sp =  StrPreFerencesUtl.getSharedPreferences(getApplicationContext());
              SharedPreferences.Editor editor = sp.edit();
              // EndingMovie writes the same start_time key when a game is reset.
              editor.putLong("start_time", System.currentTimeMillis());
              editor.commit();

		      finish();
	      // ACTION_DOWN falls through here after finish, so every action returns true.
	      default:
	        return true;
	    }
	}

	@Override
	protected void onPause(){
		super.onPause();
		stopFlg=true;
		mp.stop();
	}

}
