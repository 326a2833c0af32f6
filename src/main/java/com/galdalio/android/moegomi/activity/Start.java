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
		mp = MediaPlayer.create(getApplicationContext(), R.raw.bgm_01_a);
		mp.start();
		// Cleared only once the new player is set, so a thread that still runs from before sees it.
		stopFlg = false;
		// The background thread recreates and restarts the track each time it stops, releasing the
		// old player. It runs until stopFlg is set by a touch or by onPause; each onStart clears it
		// again. The flag and the player change under the activity's lock, so a player made after
		// the stop cannot start; the thread waits outside the lock, so the UI thread gets it.
		final Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				while (!stopFlg) {
					synchronized (Start.this) {
						if (!stopFlg && !mp.isPlaying()) {
							mp.release();
							mp = MediaPlayer.create(getApplicationContext(), R.raw.bgm_01_a);
							mp.start();
						}
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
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
		      synchronized (this) {
		          stopFlg = true;

		          /* B G M停止 */
		          mp.stop();
		      }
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
		synchronized (this) {
			stopFlg=true;
			mp.stop();
			// onStart makes a new player, so this one is done.
			mp.release();
		}
	}

}
