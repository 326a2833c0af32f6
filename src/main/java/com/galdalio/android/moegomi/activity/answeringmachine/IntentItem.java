/*
 * Holds one answering-machine message, copied field by field from an AnsmachineRecord. The list
 * rows read these fields, playback uses the three voice resource ids, and deletion uses the id.
 */
package com.galdalio.android.moegomi.activity.answeringmachine;

import com.galdalio.android.moegomi.database.ansmachine.AnsmachineRecord;

/**
 * 1件の留守番電話に相当するクラス.
 *
 */
public class IntentItem {

	protected String name;
	protected long time;
	protected long id;
	protected int voice1;
	protected int voice2;
	protected int voice3;

	protected IntentItem(final AnsmachineRecord record) {
		this.name = record.getAnsmachineName();
		this.time = record.getAnsmachineTime();
		this.id = record.getAnsmachineId();
		this.voice1 = record.getAnsmachineVoice1();
		this.voice2 = record.getAnsmachineVoice2();
		this.voice3 = record.getAnsmachineVoice3();
	}

}
