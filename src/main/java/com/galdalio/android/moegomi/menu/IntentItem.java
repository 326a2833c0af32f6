/*
 * Holds the data for one list row. It has either name, comment and upload time from the server
 * list, or a MailRecord, plus the row's two images once bound.
 */
package com.galdalio.android.moegomi.menu;

import android.widget.ImageView;

import com.galdalio.android.moegomi.database.mail.MailRecord;

public class IntentItem {

	protected String name;
	protected String comment;
	protected String uploadTime;
	protected ImageView iv1,iv2;
	protected MailRecord record;
	
	protected IntentItem(String name,String comment,String uploadTime){
		this.name = name;
		this.comment = comment;
		this.uploadTime = uploadTime;
	}

	protected IntentItem(MailRecord record){
		this.record = record;
	}
	
}
