/*
 * Lists answering-machine messages from AnsmachineQuery.selectAll, one IntentItem per row. A tap
 * copies the row's three voice resource ids into vList, shows a spinner dialog, and plays the
 * clips on a background thread. isPlay is shared by both threads: the dialog's stop button and its
 * dismiss listener clear it, which ends the playback loops, and both delete the record by id and
 * remove its row. When playback ends, the thread posts the dialog dismissal back to the UI thread
 * through hdl. Back plays a sound effect and returns to CalenderMain.
 */
package com.galdalio.android.moegomi.activity.answeringmachine;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.AbstractBaseActivity;
import com.galdalio.android.moegomi.activity.calender.CalenderMain;
import com.galdalio.android.moegomi.database.ansmachine.AnsmachineQuery;
import com.galdalio.android.moegomi.database.ansmachine.AnsmachineRecord;
import com.galdalio.android.moegomi.util.HeaderMessage;
import com.galdalio.android.moegomi.util.MPUtil;

import java.util.ArrayList;

/**
 * 留守番電話一覧画面.
 *
 */
public class AnsmachineList extends AbstractBaseActivity implements DialogInterface.OnDismissListener {

	private ArrayAdapter<IntentItem> adapter;

	/**
	 * vList is static, so it is shared across instances. A tap fills it and the playback thread
	 * clears it when done.
	 */
	private static ArrayList<Integer> vList = new ArrayList<Integer>(3);

	/**
	 * isPlay is volatile because the UI thread writes it while the playback thread polls it in
	 * busy loops.
	 */
	private volatile boolean isPlay = false;
	private Thread th = null;
	private Handler hdl = new Handler();
	private ProgressDialog pdialog;
	private Runnable runnable = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ansmachine_list);

		final ListView listview = (ListView) findViewById(R.id.ansmachine_list);

		/* 戻る時はカレンダーに戻る */
		backintent = new Intent(AnsmachineList.this, CalenderMain.class);

		HeaderMessage.create(this);
		final TextView textView = (TextView) findViewById(R.id.title_txt);
		textView.setText("留守番電話");

		adapter = new IntentItemArrayAdapter(this, R.layout.ansmachine_list_row);

		//留守番電話の履歴を取得する
		final AnsmachineQuery ansmachineQuery = new AnsmachineQuery(AnsmachineList.this);
		final ArrayList<AnsmachineRecord> table = ansmachineQuery.selectAll();

		for(final AnsmachineRecord record : table){
			adapter.add(new IntentItem(record));
		}

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1,
					final int position, final long arg3) {
				final ListView listView = (ListView) arg0;
				final IntentItem item = (IntentItem) listView.getItemAtPosition(position);
				// add(index, value) inserts, so on an empty list these three calls give [voice1,
				// voice2, voice3].
				vList.add(0,item.voice1);
				vList.add(1,item.voice2);
				vList.add(2,item.voice3);

				// isPlay must be true before startVoice, or the playback loop never runs.
				isPlay = true;

				startVoice(item);
				return;
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void startVoice(final IntentItem item) {
			pdialog = new ProgressDialog(this);
			pdialog.setMessage("録音データ再生中");
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The stop button deletes the record and then sleeps 600 ms on the UI thread before
			// removing the row from the adapter.
			pdialog.setButton("停止して削除",
					new DialogInterface.OnClickListener(){
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					isPlay = false;

					final AnsmachineQuery ansmachineQuery = new AnsmachineQuery(AnsmachineList.this);
					ansmachineQuery.delete(item.id);

					try {
						Thread.sleep(600);
					} catch (final InterruptedException e) {
						//ignore
					}
					adapter.remove(item);
				}
			});

			// This runs on any dismissal, including the dismiss() posted by the playback thread,
			// so a message that finishes playing is deleted here as well.
			pdialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(final DialogInterface dialog) {
					isPlay=false;

					final AnsmachineQuery ansmachineQuery = new AnsmachineQuery(AnsmachineList.this);
					ansmachineQuery.delete(item.id);

					try {
						Thread.sleep(600);
					} catch (final InterruptedException e) {
						//ignore
					}
					adapter.remove(item);
				}
			});
			pdialog.show();

			runnable = new Runnable() {
				@Override
				public void run() {
					// voiseCount is the index of the next clip; it starts at 1 because clip 0 is
					// started just below.
					int voiseCount = 1;
					MediaPlayer mp = MediaPlayer.create(AnsmachineList.this, vList.get(0));
					mp.start();
					// A zero second id marks a one-clip message, which skips this loop. For ids
					// [a, b, c]: a plays, then b (voiseCount becomes 2), then c, and the loop
					// waits for c to end or for isPlay to be cleared before breaking.
					while (isPlay && vList.get(1) != 0) {
						if(!mp.isPlaying()){
							mp.release();
							mp = MediaPlayer.create(AnsmachineList.this, vList.get(voiseCount));
							try {
					            mp.prepare();
					        } catch (final Exception e) {
					        }
					        mp.start();
					        if (voiseCount == 1){
					        	voiseCount = voiseCount + 1;
					        } else if (voiseCount == 2){
					        	while (mp.isPlaying() && isPlay) {
					        		//終了を待つ
					        	}
					        	break;
					        }
						}
					}
					// In the one-clip case, this waits for the first clip to end or for isPlay to
					// be cleared.
					while (vList.get(1) == 0 && mp.isPlaying() && isPlay) {
						//終了を待つ
					}

					mp.release();
					// Clearing the list lets the next tap's add(0..2) fill indices 0 to 2 again.
					vList.clear();

					// The dialog and adapter are touched only on the UI thread, so dismissal and
					// row removal are posted through hdl.
					hdl.post(new Runnable(){
		                @Override
		                public void run(){
		               		pdialog.dismiss();
			                try {
								Thread.sleep(600);
							} catch (final InterruptedException e) {
								Toast.makeText(getApplicationContext(),
										"音声ファイルの再生に失敗しました。", Toast.LENGTH_SHORT).show();
							}
			        		adapter.remove(item);
		                }
		            });

					// The record is deleted here only if isPlay is still true at this point.
					if (isPlay){
						final AnsmachineQuery ansmachineQuery = new AnsmachineQuery(AnsmachineList.this);
						ansmachineQuery.delete(item.id);
					}

					// isPlay is left true for the next run; a tap sets it to true anyway.
					isPlay = true;
				}
			};
		th = new Thread(runnable);
		th.start();
		return;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		// As a DialogInterface.OnDismissListener, the activity only clears isPlay so the playback
		// loops exit.
		isPlay = false;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
	    // Only ACTION_DOWN of the back key is handled here; its ACTION_UP and all other keys go to
	    // the superclass.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
	    		&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
	      /*  B A C K S E */
	      MPUtil.onBackSE(getApplicationContext());

	      /* 戻り先Intentに移動 */
	      if (backintent != null) {
	        startActivity(backintent);
	      }
	      /* 終了 */
	      finish();

	      return true;
	    }
	    return super.dispatchKeyEvent(event);
	}
}
