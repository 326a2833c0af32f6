/*
 * Plays the packaged ending video in landscape, and when it finishes resets the game and returns
 * to Start. The reset sets start_time to now, deletes the mail, ansmachine and playfile tables,
 * and sets fStart to true. Playback starts in onPrepared and again in onResume if the video has
 * stopped. Back key events are consumed, and every other key is reported as unhandled without
 * being passed on, so no key reaches the video.
 */
package com.galdalio.android.moegomi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

public class EndingMovie extends Activity {


	private VideoView video;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_endingmovie);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		video = (VideoView) findViewById(R.id.endingmovie_video);
		// The android.resource URI points at the raw resource by package name and resource id, so
		// the VideoView plays the file bundled with the app.
		Uri videopath = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.mv_ending);
		video.setVideoURI(videopath);
		//再生完了時時のイベント処理
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				// start_time is the same key Start writes when the player taps to begin.
				SharedPreferences sp = //
						StrPreFerencesUtl.getSharedPreferences(getApplicationContext());

				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("start_time", System.currentTimeMillis());
				editor.commit();
				// The reset runs before Start is launched, so Start and Splashscreen already see
				// the cleared tables and fStart set to true.
				sqlReset();
				final Intent intent = new Intent(EndingMovie.this, Start.class);
				startActivity(intent);
				// Finishing here keeps the movie off the back stack.
				finish();
			}
		});

		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				mp.start();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// This covers a return from the background, when the video may have been stopped.
		if (!video.isPlaying()){
			video.start();
		}
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return false;
	}

	private void sqlReset(){
		final SqlDatabase sqldatabase = new SqlDatabase(this);

		//テーブルからentryを削除
		sqldatabase.delete("mail",null,null,null);

		//テーブルからentryを削除
		sqldatabase.delete("ansmachine",null,null,null);

		//テーブルからentryを削除
		sqldatabase.delete("playfile",null,null,null);

		// The database is closed before the preference write, and a new SqlDatabase is made on
		// each reset.
		sqldatabase.clasedb();

		final SharedPreferences sp = //
				StrPreFerencesUtl.getSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		// With fStart true, Splashscreen routes the next launch to Start instead of the calendar.
		editor.putBoolean("fStart", true);
		editor.commit();
	}
}
