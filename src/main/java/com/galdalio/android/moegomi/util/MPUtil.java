/*
 * Plays sound effects and voice clips stored as raw resources. Each fixed-sound method passes its
 * resource id to startSE, which creates a new player for every call and releases it when playback
 * completes, so overlapping calls play at the same time on separate players. onGomiKindSE asks
 * VoiceSetting for a randomly chosen voice variant of a category code. createVoice instead hands
 * back a prepared player that the caller owns and must release.
 */
package com.galdalio.android.moegomi.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.galdalio.android.moegomi.R;

import java.util.Random;

/**
 * 効果音再生 クラス
 *
 */
public class MPUtil {


	/**
	 * 決定用SE
	 */
	public static void onDeterminationSE(Context activity) {

		startSE(activity,R.raw.se_kettei);

	}

	/**
	 * 戻る用SE
	 */
	public static void onBackSE(Context activity) {

		startSE(activity,R.raw.se_modoru);

	}

	/**
	 * コイン用SE
	 */
	public static void onCoinSE(Context activity) {

		startSE(activity,R.raw.se_coin);

	}


	/**
	 * シュ音SE
	 */
	public static void onSyuSE(Context activity) {

		startSE(activity,R.raw.se_syu);

	}

	/**
	 * アラーム用SE
	 */
	public static void onAlarmSE(Context activity) {

		startSE(activity,R.raw.e_01001_0);

	}

	/**
	 * メール用SE
	 */
	public static void onMailSE(Context activity) {

		startSE(activity,R.raw.e_01002_0);

	}

	/**
	 * アンサマ用SE
	 */
	public static void onAnsmachine(Context activity) {

		startSE(activity,R.raw.e_01003_0);

	}

	/**
	 * リセット用SE
	 */
	public static void onResetSE(Context activity) {

		startSE(activity,R.raw.e_01004_0);

	}

	/**
	 * セットエンド用SE
	 */
	public static void onSetendSE(Context activity) {

		startSE(activity,R.raw.e_01005_0);

	}

	/**
	 * ゴミ種ごとの音声SE
	 */
	public static void onGomiKindSE(Context activity,int gomiCode) {

		VoiceSetting vs = new VoiceSetting();
		Random rnd = new Random();
		// nextInt(6) + 1 gives a variant number from 1 to 6; e.g. a draw of 0 asks VoiceSetting
		// for variant 1 of gomiCode.
		int resId = vs.getGomikind(gomiCode,rnd.nextInt(6) + 1);
		startSE(activity,resId);

	}

	/**
	 * 音声用プレイヤーを作る。MediaPlayer.createと同じく準備まで行い、できなければnullを返す。
	 * 出力先(streamType)は準備の前にしか効かないため、ここで先に指定する。
	 */
	public static MediaPlayer createVoice(Context context, int resId, int streamType) {
		MediaPlayer mp = new MediaPlayer();
		mp.setAudioStreamType(streamType);
		try {
			mp.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
			mp.prepare();
		} catch (Exception e) {
			// Releasing here frees the native player that no caller will receive; callers must
			// check for null.
			mp.release();
			return null;
		}
		return mp;
	}

	/**
	 * SE処理
	 */
	private static void startSE(Context activity,int resId){

		// create returns an already prepared player, or null when the resource cannot be loaded,
		// in which case no sound plays.
		MediaPlayer mp =  MediaPlayer.create(activity,resId);

		if(mp != null){
			// The player is released once its sound has played.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			if (mp.isPlaying()){
				mp.stop();
			}
			// No reference is kept after start, so the sound cannot be stopped from outside; the
			// player is freed only by the completion listener.
			mp.start();
		}

	}

}
