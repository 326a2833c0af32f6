/*
 * Binds IntentItem rows of the mail list to an inflated row layout, showing the subject, a
 * one-line body preview and the send time. The same layout resource id is passed to ArrayAdapter
 * and kept for inflating rows in getView.
 */
package com.galdalio.android.moegomi.activity.mail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galdalio.android.moegomi.R;

import java.sql.Date;

public class IntentItemArrayAdapter extends ArrayAdapter<IntentItem> {

	private int resourceId;

	protected IntentItemArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		IntentItem intentItem = getItem(position);

		// 再利用できるViewがなければ生成
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resourceId, null);
		}
		String subject = intentItem.record.getSubject();
		// Subjects over 12 characters are cut to the first 12 plus an ellipsis, so a 15-character
		// subject shows as 13 characters.
		if (12 < subject.length()) {
			subject = subject.substring(0, 12) + "…";
		}
		TextView tv = null;
		// Both subject views are written on every call because a recycled row may still hold text
		// in the other one; alreadyFlg 0 selects the "yet" view and anything else the "already"
		// view.
		if (intentItem.record.getAlreadyFlg() == 0) {
			tv = (TextView) convertView.findViewById(R.id.row_textview_yet);
			tv.setText(subject);
			((TextView) convertView.findViewById(R.id.row_textview_already))
					.setText("");
		} else {
			((TextView) convertView.findViewById(R.id.row_textview_yet))
					.setText("");
			tv = (TextView) convertView
					.findViewById(R.id.row_textview_already);
			tv.setText(subject);
		}

		// 内容
		TextView tvmessage = (TextView) convertView
				.findViewById(R.id.row_textview_message);
		// Removing newlines keeps the body preview on one line of text.
		tvmessage.setText(intentItem.record.getMailBody().replace("\n",""));

		// 時間
		TextView tvtime = (TextView) convertView
				.findViewById(R.id.row_textview_time);
		// java.sql.Date.toString prints only the date part as yyyy-mm-dd, so the time of day is
		// not shown.
		tvtime.setText(new Date(intentItem.record
				.getSendTime()).toString());

		return convertView;

	}

}
