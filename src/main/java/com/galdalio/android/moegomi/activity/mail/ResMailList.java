/*
 * Lists received mails for one character. It reads every mail record through MailQuery, keeps
 * those whose character id is 1, and shows them through IntentItemArrayAdapter. Tapping a row sets
 * already_flg to 1 for that mail in the mail table, plays a sound, and opens MailDetail with the
 * record's fields as Intent extras, then closes this list. The back target is CalenderMain.
 */
package com.galdalio.android.moegomi.activity.mail;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.AbstractBaseActivity;
import com.galdalio.android.moegomi.activity.calender.CalenderMain;
import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.database.mail.MailQuery;
import com.galdalio.android.moegomi.database.mail.MailRecord;
import com.galdalio.android.moegomi.util.HeaderMessage;
import com.galdalio.android.moegomi.util.MPUtil;

import java.util.ArrayList;

/**
 * おはようレスメール一覧
 */
public class ResMailList extends AbstractBaseActivity {

	/** キャラクター名 */
	private String cName = "はるか";

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_list);
		backintent = new Intent(this,CalenderMain.class);
		HeaderMessage.create(this);

		TextView titleTxt = (TextView)findViewById(R.id.title_txt);
	    titleTxt.setText("受信一覧");
	    TextView nameTxt = (TextView)findViewById(R.id.calecter_name_txt);
	    nameTxt.setText(cName);
	    ListView listview = (ListView)findViewById(R.id.mail_list);
	    ArrayAdapter<IntentItem> adapter = new IntentItemArrayAdapter(this,R.layout.mail_list_row);
	    ArrayList<MailRecord> recordlist = MailQuery.selectMaillist(getApplicationContext());
	    MailRecord record;

	    for(int listCount = 0; listCount < recordlist.size(); listCount++){
	    	record = recordlist.get(listCount);
	    	// Only records with character id 1 are added; the adapter and the click listener are
	    	// attached once such a record is found, so with none the list view gets no adapter.
	    	if(record.getCharaId()==1){
	    		adapter.add(new IntentItem(record));
	    	    listview.setAdapter(adapter);
	    		listview.setOnItemClickListener(new OnItemClickListener (){
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						@SuppressWarnings("unchecked")
						ArrayAdapter<IntentItem> adapter =
									(ArrayAdapter<IntentItem>)parent.getAdapter();
						// The record comes from the clicked adapter item, so the position refers
						// to the filtered list, not to recordlist.
						MailRecord record = adapter.getItem(position).record;
						Intent intent =
							createIntent(new Intent(ResMailList.this,MailDetail.class),
										adapter.getItem(position).record);
						// The row is updated by its record id to mark it as read before leaving,
						// and the helper is closed with clasedb right after.
						ContentValues values =new ContentValues();
						values.put("already_flg",1);
						MPUtil.onDeterminationSE(ResMailList.this);
						SqlDatabase db = new SqlDatabase(getApplicationContext());
						db.update("mail",record.getId(),values, null, null);
						db.clasedb();
						startActivity(intent);
						finish();
					}
					// Extra keys such as _id, server_id, mail_subject and answer_one match the
					// ones Questionnaire reads from its bundle.
					private Intent createIntent(Intent intent,MailRecord record){
						intent.putExtra("_id", record.getId());
						intent.putExtra("server_id", record.getServerMailId());
						intent.putExtra("mail_subject", record.getSubject());
						intent.putExtra("mail_text", record.getMailBody());
						intent.putExtra("replay_type", record.getReplyType());
						intent.putExtra("answer_one", record.getAns1());
						intent.putExtra("answer_two", record.getAns2());
						intent.putExtra("answer_thr", record.getAns3());
						intent.putExtra("answer_one_sub", record.getAns1Sub());
						intent.putExtra("answer_two_sub", record.getAns2Sub());
						intent.putExtra("answer_thr_sub", record.getAns3Sub());
						intent.putExtra("character_id", record.getCharaId());
						intent.putExtra("send_time", record.getSendTime());
						intent.putExtra("send_mail_flg", record.getSendmailFlg());
						return intent;
					}
	    		});
	    	}
	    }
	}
}
