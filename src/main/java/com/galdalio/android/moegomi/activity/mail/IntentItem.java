/*
 * Holds the MailRecord for one mail list row; IntentItemArrayAdapter reads it when drawing the
 * row.
 */
package com.galdalio.android.moegomi.activity.mail;

import com.galdalio.android.moegomi.database.mail.MailRecord;

/**
 * メール一覧の表示対象アイテム
 */
public class IntentItem {

	/** 表示するレコード情報 */
	protected MailRecord record;

	protected IntentItem(MailRecord record) {
		this.record = record;
	}

}
