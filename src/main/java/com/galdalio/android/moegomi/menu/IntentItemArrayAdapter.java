package com.galdalio.android.moegomi.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalio.android.moegomi.R;

/**
 * Binds IntentItem rows in one of two layouts, chosen by the resource id passed in. One layout
 * shows a server entry with play and stop images. The other shows a mail outline or "locked" text.
 */
public class IntentItemArrayAdapter extends ArrayAdapter<IntentItem> {

	private int resourceId;

	public IntentItemArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		// The same id picks the inflated layout and the branch in getView.
		this.resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		final IntentItem intentItem = getItem(position);

		switch (this.resourceId) {

		// Row for MenuOkosite. It uses name, uploadTime and comment, which only the three-string
		// constructor sets.
		case R.layout.menu_okosite_list_row:

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated only when there is no recycled view; otherwise the old row is rebound.
				view = inflater.inflate(resourceId, null);
			} else {
				view = convertView;
			}
	
			TextView tv1 = (TextView) view.findViewById(R.id.row_textview_name);
			tv1.setText(intentItem.name);
			TextView tv2 = (TextView) view.findViewById(R.id.row_textview_time);
			tv2.setText(intentItem.uploadTime);
			TextView tv3 = (TextView) view.findViewById(R.id.row_textview_message);
			tv3.setText(intentItem.comment);
			// The row's image views are stored on the item, so MenuOkosite can switch play and
			// stop through the item. Every bind resets the row to play shown and stop hidden.
			intentItem.iv1 = (ImageView)view.findViewById(R.id.menu_mcall_row_img_play);
			intentItem.iv1.setVisibility(View.VISIBLE);
			intentItem.iv2 = (ImageView)view.findViewById(R.id.menu_mcall_row_img_stop);
			intentItem.iv2.setVisibility(View.GONE);

			break;


		// Row for MenuOsiete. It reads record, which only the MailRecord constructor sets.
		case R.layout.menu_osiete_list_row:

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(resourceId, null);
				// The layout's own text colours, for a recycled row that was gray.
				view.setTag(((TextView) view).getTextColors());
			} else {
				view = convertView;
			}

			// Also finds the root itself when the root carries this id.
			TextView tv = (TextView) view.findViewById(R.id.row_textview_yet);
			// Flag 1 shows the outline in the colours kept in the tag. Any other value shows gray
			// "locked" text.
			if(intentItem.record.getSendmailFlg()==1){
    			tv.setTextColor((ColorStateList) view.getTag());
    			tv.setText(intentItem.record.getOutline());
			}else{
    			tv.setTextColor(getContext().getResources().getColor(R.color.gray));
    			tv.setText("locked");
			}
    				
			break;
	
		default:
			// Any other layout id returns convertView as it came, with nothing bound.
			view = convertView;
			break;
		}
		return view;
	}
}
