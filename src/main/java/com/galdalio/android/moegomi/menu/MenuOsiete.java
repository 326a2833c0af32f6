/*
 * Lists mail outlines from MailQuery.selectOsietelist and opens MenuOsieteDetail for unlocked
 * rows. The BackGroundMusic service starts in onCreate. onStop stops it unless the detail screen
 * was opened. The detail screen returning RESULT_CANCELED clears that flag again. Back stops the
 * music, starts backintent when set, and finishes.
 */
package com.galdalio.android.moegomi.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.AbstractBaseActivity;
import com.galdalio.android.moegomi.activity.calender.CalenderMain;
import com.galdalio.android.moegomi.database.mail.MailQuery;
import com.galdalio.android.moegomi.database.mail.MailRecord;
import com.galdalio.android.moegomi.service.BackGroundMusic;
import com.galdalio.android.moegomi.util.HeaderMessage;
import com.galdalio.android.moegomi.util.MPUtil;

import java.util.ArrayList;

public class MenuOsiete extends AbstractBaseActivity {
	/**
	 * True while the detail screen is open, so the music keeps playing across this screen's
	 * onStop.
	 */
	private boolean isMoveactivity = false;
	/**
	 * Checked in onActivityResult to match the detail screen's result.
	 */
	private int REQUEST_CODE = 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menu_osiete);

		ListView listview = (ListView) findViewById(R.id.menu_osiete_list);

		/* バックボタンで遷移するActivityを設定 */
		backintent = new Intent(this, CalenderMain.class);

		/* HeaderMessageのオブジェクトを生成 */
		HeaderMessage.create(this);


		TextView titleTxt = (TextView) findViewById(R.id.title_txt);

		titleTxt.setText("教えて！お兄ちゃん");

		titleTxt.setTextSize(18);

		// サービス起動
		Intent bgmIntent = new Intent(MenuOsiete.this,BackGroundMusic.class);
		// Started on every onCreate.
		startService(bgmIntent);

		ArrayAdapter<IntentItem> adapter = new IntentItemArrayAdapter(
				this,
				R.layout.menu_osiete_list_row);

		ArrayList<MailRecord> maillist = MailQuery.selectOsietelist(getApplicationContext());
		for (MailRecord record  : maillist) {
			adapter.add(new IntentItem(record));
		}
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

	        	MPUtil.onDeterminationSE(MenuOsiete.this);

				IntentItem item = (IntentItem) arg0.getItemAtPosition(position);

				// Rows whose flag is not 1 only play the tap sound.
				if(item.record.getSendmailFlg()==1){

					/* メール詳細へ */
					Intent intent = createIntent(
							new Intent(MenuOsiete.this, MenuOsieteDetail.class), position, item);

					startActivityForResult(intent, REQUEST_CODE);
					// Set right after starting the detail screen. This screen's onStop comes later
					// and finds the flag already true.
					isMoveactivity = true;
				}

			}

			private Intent createIntent(Intent intent, int position, IntentItem item) {

				intent.putExtra("server_id", item.record.getServerMailId());
				intent.putExtra("outline", item.record.getOutline());
				return intent;
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_CANCELED clears the flag. Any other result leaves it true, so the next
		// onStop keeps the music running.
		if(requestCode==REQUEST_CODE && resultCode==RESULT_CANCELED){
			isMoveactivity = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if(!isMoveactivity){
			// サービス停止
			Intent stopintent = new Intent(getBaseContext(), BackGroundMusic.class);
			stopService(stopintent);
		}

	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean isConsumed;

		// Only the key-down event is handled; every other key event goes to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			MPUtil.onBackSE(getApplicationContext());
			// With no backintent the service is not stopped here, but onStop still stops it while
			// isMoveactivity is false.
			if (backintent != null) {

				// サービス停止
				Intent intent = new Intent(getBaseContext(),BackGroundMusic.class);
				stopService(intent);
				startActivity(backintent);
			}
			finish();
			isConsumed = true;
		} else {
			isConsumed = super.dispatchKeyEvent(event);
		}

		return isConsumed;
	}

}
