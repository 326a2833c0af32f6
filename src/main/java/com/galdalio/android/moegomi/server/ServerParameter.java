/*
 * Holds the constants used for requests to the server: the method name, the character encoding,
 * the request parameter names, two endpoint addresses and a timeout value.
 */
package com.galdalio.android.moegomi.server;

/**
 * サーバーに出力するパラメータ
 *
 */
public class ServerParameter {
	//SはStringの略
	
	public static final String TYPE_GET = "GET";
	
	/**
	 * "UTF-8" is a charset name that standard Java encoding methods such as URLEncoder.encode
	 * accept.
	 */
	public static final String ENCORDING = "UTF-8";
	
	public static final String S_P_USER_ID = "user_id";
	
	public static final String S_P_SORT_TYPE = "sort_type";
	public static final String S_P_NAME_PARAM = "name_param";
	
	public static final String S_P_ID = "id";
	
	public static final String S_P_NUM = "num";
	
	public static final String S_P_COMMENT = "comment";
	
	public static final String S_P_MAIL_ADDRESS = "mail_address";
	public static final String S_P_MAIL_ID = "mail_id";
	
	/**
	 * The three voice parameters share one stem and differ only by the numeric suffix.
	 */
	public static final String S_P_VOICE_1 = "voice_1";
	public static final String S_P_VOICE_2 = "voice_2";
	public static final String S_P_VOICE_3 = "voice_3";
	
	public static final String ADDR_DETAIL_A = "http://app.example/android/osiete/detail_a.php";
	public static final String ADDR_USER_COMMENT= "http://app.example/android/operation/user_comment.php";
	
	public static final int TIME_OUT = 9000;
}
