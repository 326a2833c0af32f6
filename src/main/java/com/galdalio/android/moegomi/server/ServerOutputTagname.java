/*
 * Holds the string keys of the fields in data returned by the server, kept in one place so each
 * field is read under one spelling.
 */
package com.galdalio.android.moegomi.server;

/**
 * サーバーからの出力データタグ
 *
 */
public class ServerOutputTagname {
	//SはStringの略
	
	public static final String S_O_ANS = "ans";
	/**
	 * These name the user id and the counters. The group below names the item fields.
	 */
	public static final String S_O_USER_INFO = "user_info";
	public static final String S_O_USER_ID = "user_id";
	public static final String S_O_POST_COUNT = "post_count";
	public static final String S_O_COUNT= "count";
	public static final String S_O_DL_COUNT= "dl_count";
	public static final String S_O_ROW= "row";
	public static final String S_O_DATA = "data";
	public static final String S_O_LIST= "list";
	
	public static final String S_O_NAME = "name";
	public static final String S_O_OUTLINE = "outline";
	public static final String S_O_COMMENT= "comment";
	public static final String S_O_UPLOAD_TIME = "upload_time";
	

}
