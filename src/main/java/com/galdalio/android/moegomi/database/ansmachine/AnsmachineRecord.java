/*
 * Plain holder for one ansmachine row, filled from the cursor by AnsmachineQuery.selectAll.
 * ansmachineId is the row's _id, and the three voice fields mirror the integer voice columns. The
 * fields are public and also reachable through matching getters and setters, which do no checking.
 */
package com.galdalio.android.moegomi.database.ansmachine;

public class AnsmachineRecord {
	public long ansmachineId;
	public String ansmachineName;
	/**
	 * Milliseconds since the epoch, written by AnsmachineQuery.insert from
	 * System.currentTimeMillis().
	 */
	public long ansmachineTime;
	public int ansmachineVoice1;
	public int ansmachineVoice2;
	public int ansmachineVoice3;

	public long getAnsmachineId() {
		return ansmachineId;
	}

	public void setAnsmachineId(long ansmachineId) {
		this.ansmachineId = ansmachineId;
	}

	public String getAnsmachineName() {
		return ansmachineName;
	}

	public void setAnsmachineName(String ansmachineName) {
		this.ansmachineName = ansmachineName;
	}

	public long getAnsmachineTime() {
		return ansmachineTime;
	}

	public void setAnsmachineTime(long ansmachineTime) {
		this.ansmachineTime = ansmachineTime;
	}

	public int getAnsmachineVoice1() {
		return ansmachineVoice1;
	}

	public void setAnsmachineVoice1(int ansmachineVoice1) {
		this.ansmachineVoice1 = ansmachineVoice1;
	}
	
	public int getAnsmachineVoice2() {
		return ansmachineVoice2;
	}

	public void setAnsmachineVoice2(int ansmachineVoice2) {
		this.ansmachineVoice2 = ansmachineVoice2;
	}
	
	public int getAnsmachineVoice3() {
		return ansmachineVoice3;
	}

	public void setAnsmachineVoice3(int ansmachineVoice3) {
		this.ansmachineVoice3 = ansmachineVoice3;
	}
}
