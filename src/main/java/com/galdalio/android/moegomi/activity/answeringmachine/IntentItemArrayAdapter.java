/*
 * Adapter for the answering-machine list that inflates one row layout per item and fills it with
 * the caller's name and the entry's date.
 */
package com.galdalio.android.moegomi.activity.answeringmachine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galdalio.android.moegomi.R;

import java.sql.Date;

/**
 * 留守番電話一覧の行(名前と時間)
 */
public class IntentItemArrayAdapter extends ArrayAdapter<IntentItem> {

	private int resourceId;

	protected IntentItemArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		// Kept so getView can inflate the same layout the adapter was built with.
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// time is epoch millis, and java.sql.Date.toString gives only yyyy-mm-dd, so rows show the
		// day, not the hour.
		IntentItem intentItem = getItem(position);

		// 再利用できるViewがなければ生成
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resourceId, null);
		}
		// 名前
		((TextView) convertView.findViewById(R.id.ansmachine_list_name))
				.setText(intentItem.name);
		// 時間
		((TextView) convertView.findViewById(R.id.ansmachine_list_time))
				.setText(new Date(intentItem.time).toString());

		return convertView;
	}

}
