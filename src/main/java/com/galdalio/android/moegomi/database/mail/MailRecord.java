/*
 * Holds one row of the mail table as plain fields with getters and setters. setAlldata fills every
 * field from the cursor's current row, and MailQuery builds one record per row in this way.
 * Several fields take their values from columns with other names: payFlg comes from charge,
 * replyType from replay_type, mailBody from mail_text and subject from mail_subject.
 */
package com.galdalio.android.moegomi.database.mail;

import android.database.Cursor;

public class MailRecord {
	/**
	 * The local row _id. It is separate from serverMailId, which comes from server_id and sets the
	 * order of the selectOsietelist results.
	 */
	private int id;
	/**
	 * Filled from already_flg. MailQuery.selectMailcount counts only rows where this is 0.
	 */
	private int alreadyFlg;
	private String ans1;
	private String ans1Sub;
	private String ans2;
	private String ans2Sub;
	private String ans3;
	private String ans3Sub;
	private int isSendTime;
	/**
	 * Filled from send_time. MailQuery compares it with System.currentTimeMillis, so it is in
	 * milliseconds, and a mail is listed only once this time has passed.
	 */
	private long sendTime;
	private int defaltFlg;
	private int charaId;
	private int dayOfTheWeek;
	private String outline;
	/**
	 * Filled from pass_days, a count of days. MailQuery multiplies it by 86,400,000 and compares
	 * the result with the time elapsed since the start_time preference.
	 */
	private int passDays;
	private int imegeFlg;
	/**
	 * Filled from the charge column.
	 */
	private int payFlg;
	private String mailBody;
	private String subject;
	/**
	 * Filled from replay_type. Rows where it is 1 make up the list from selectOsietelist.
	 */
	private int replyType;
	private int serverMailId;
	private int sendmailFlg;


	public int getSendmailFlg() {
		return sendmailFlg;
	}

	public void setSendmailFlg(int sendmailFlg) {
		this.sendmailFlg = sendmailFlg;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getServerMailId() {
		return serverMailId;
	}

	public void setServerMailId(int serverMailId) {
		this.serverMailId = serverMailId;
	}

	public int getCharaId() {
		return charaId;
	}

	public void setCharaId(int charaId) {
		this.charaId = charaId;
	}

	public int getPayFlg() {
		return payFlg;
	}

	public void setPayFlg(int payFlg) {
		this.payFlg = payFlg;
	}

	public int getPassDays() {
		return passDays;
	}

	public void setPassDays(int passDays) {
		this.passDays = passDays;
	}

	public String getOutline() {
		return outline;
	}

	public void setOutline(String outline) {
		this.outline = outline;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMailBody() {
		return mailBody;
	}

	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}

	public int getReplyType() {
		return replyType;
	}

	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}

	public int getImegeFlg() {
		return imegeFlg;
	}

	public void setImegeFlg(int imegeFlg) {
		this.imegeFlg = imegeFlg;
	}

	public int getDayOfTheWeek() {
		return dayOfTheWeek;
	}

	public void setDayOfTheWeek(int dayOfTheWeek) {
		this.dayOfTheWeek = dayOfTheWeek;
	}

	public String getAns1() {
		return ans1;
	}

	public void setAns1(String ans1) {
		this.ans1 = ans1;
	}

	public String getAns1Sub() {
		return ans1Sub;
	}

	public void setAns1Sub(String ans1Sub) {
		this.ans1Sub = ans1Sub;
	}

	public String getAns2() {
		return ans2;
	}

	public void setAns2(String ans2) {
		this.ans2 = ans2;
	}

	public String getAns2Sub() {
		return ans2Sub;
	}

	public void setAns2Sub(String ans2Sub) {
		this.ans2Sub = ans2Sub;
	}

	public String getAns3() {
		return ans3;
	}

	public void setAns3(String ans3) {
		this.ans3 = ans3;
	}

	public String getAns3Sub() {
		return ans3Sub;
	}

	public void setAns3Sub(String ans3Sub) {
		this.ans3Sub = ans3Sub;
	}

	public int getIsSendTime() {
		return isSendTime;
	}

	public void setIsSendTime(int isSendTime) {
		this.isSendTime = isSendTime;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public int getDefaltFlg() {
		return defaltFlg;
	}

	public void setDefaltFlg(int defaltFlg) {
		this.defaltFlg = defaltFlg;
	}

	public int getAlreadyFlg() {
		return alreadyFlg;
	}

	public void setAlreadyFlg(int alreadyFlg) {
		this.alreadyFlg = alreadyFlg;
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must position the cursor first,
	 * as MailQuery does with moveToFirst and moveToNext. Each column is looked up by name, so the
	 * cursor must include all twenty-two columns read here, and the getter on each field returns
	 * what was read.
	 */
	public void setAlldata(Cursor csr) {
		setAlreadyFlg(csr.getInt(csr.getColumnIndex("already_flg")));
		setAns1(csr.getString(csr.getColumnIndex("answer_one")));
		setAns1Sub(csr.getString(csr.getColumnIndex("answer_one_sub")));
		setAns2(csr.getString(csr.getColumnIndex("answer_two")));
		setAns2Sub(csr.getString(csr.getColumnIndex("answer_two_sub")));
		setAns3(csr.getString(csr.getColumnIndex("answer_thr")));
		setAns3Sub(csr.getString(csr.getColumnIndex("answer_thr_sub")));
		setCharaId(csr.getInt(csr.getColumnIndex("character_id")));
		setDayOfTheWeek(csr.getInt(csr.getColumnIndex("day_of_the_week")));
		setDefaltFlg(csr.getInt(csr.getColumnIndex("default_flg")));
		setId(csr.getInt(csr.getColumnIndex("_id")));
		setImegeFlg(csr.getInt(csr.getColumnIndex("image_flg")));
		setIsSendTime(csr.getInt(csr.getColumnIndex("is_send_time")));
		setMailBody(csr.getString(csr.getColumnIndex("mail_text")));
		setOutline(csr.getString(csr.getColumnIndex("outline")));
		setPassDays(csr.getInt(csr.getColumnIndex("pass_days")));
		setPayFlg(csr.getInt(csr.getColumnIndex("charge")));
		setReplyType(csr.getInt(csr.getColumnIndex("replay_type")));
		setSendTime(csr.getLong(csr.getColumnIndex("send_time")));
		setServerMailId(csr.getInt(csr.getColumnIndex("server_id")));
		setSubject(csr.getString(csr.getColumnIndex("mail_subject")));
		setSendmailFlg(csr.getInt(csr.getColumnIndex("send_mail_flg")));
	}
}
