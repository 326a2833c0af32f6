package com.galdalio.android.moegomi.util;

/**
 * トースト表示時に使う値
 *
 */
public class StrToastValue {

	/**
	 * 通信エラー
	 */
	public static final String SERVER_ERROR = "サーバエラーのため通信に失敗しました。";
	/**
	 * 端末エラー
	 */
	public static final String MOBILE_ERROR = "端末エラーのため送信に失敗しました";
	/**
	 * サーバ通信エラー
	 */
	public static final String SERVER_SEND_ERROR = "サーバエラーのため送信に失敗しました。";
	/**
	 * 録音失敗
	 */
	public static final String RECODING_FAULT = "録音に失敗しました";
	/**
	 * 再生失敗
	 */
	public static final String PLAY_ERROR = "音声ファイルの再生にに失敗しました";
	/**
	 * 再生失敗
	 */
	public static final String VOICE_PLAY_ERROR = "音声ファイルの再生に失敗しました。";
	/**
	 * ネットワーク確認
	 */
	public static final String NWTWORK_CON_INFO = "音声登録を行う場合はネットワークに接続してください。";
	/**
	 * ネットワーク未接続
	 */
	public static final String NWTWORK_NONET_INFO = "ネットワークに接続されていません。";


	/**
	 * ダウンロードエラー
	 */
	public static final String DL_ERROR = "音声ファイルのダウンロードに失敗しました";
	/**
	 * ダウンロード完了
	 */
	public static final String DL_END = "音声ファイルのダウンロードが完了しました。";

	/**
	 * ネットワーク未接続
	 */
	public static final String NWTWORK_NONET_INFO_2 = "ネットワークに接続されていないため録音できません";

	/**
	 * 返信完了
	 */
	public static final String SEND_ANCATE = "返信しました。";

	/**
	 * メール送信完了
	 */
	public static final String SEND_MESSAGE = "送信しました、ご意見ありがとうございます。";

	/**
	 * 声投稿完了
	 */
	public static final String SEND_REC_FILE = "音声ファイルを送信しました。";

	/**
	 * 報告送信完了
	 */
	public static final String SEND_REPORT_MESSAGE = "送信しました、ご報告ありがとうございます。";


}
