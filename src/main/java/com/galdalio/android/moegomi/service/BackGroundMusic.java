/*
 * Service that plays one raw track on loop from its first start command and releases the player
 * when it is destroyed.
 */
package com.galdalio.android.moegomi.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.galdalio.android.moegomi.R;

/**
 * 教えて！お兄ちゃん画面のBGM。起動中はループ再生し、停止で解放する。
 */
public class BackGroundMusic extends Service {

	private MediaPlayer mp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 再生中に再度startServiceされても(詳細画面のonResume)、最初から流し直さない
		if (mp == null) {
			mp = MediaPlayer.create(this, R.raw.bgm_01_b);
			mp.setLooping(true);
			mp.start();
		}
		// With START_NOT_STICKY, the system does not restart the music if the process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
		}
	}
}
