/*
 * Shows the about-this-app menu screen and wires its four buttons in onCreate. Each click first
 * plays the shared push-scale animation from AnimetionUtil. Two buttons then open another
 * activity: replay call start and the agreement screen. The other two open a modal alert dialog
 * with a fixed title and a string resource: the privacy policy and the notes. The back target, the
 * calendar main screen, is set into the inherited backintent field before any button is wired.
 */
package com.galdalio.android.moegomi.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.AbstractBaseActivity;
import com.galdalio.android.moegomi.activity.calender.CalenderMain;
import com.galdalio.android.moegomi.activity.call.ReplayCallStart;
import com.galdalio.android.moegomi.util.AnimetionUtil;

public class MenuThisApplication extends AbstractBaseActivity {

	/**
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below. Otherwise they return null
		// and setOnClickListener throws.
		setContentView(R.layout.menu_this_application);

		backintent = new Intent(getApplicationContext(), CalenderMain.class);
		
		// リプレイボタンのセット
		final Button rpButton = (Button) findViewById(R.id.menu_thisapp_replay_btn);
		rpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The animation runs on its own, so the next screen opens at once rather than
				// after the 200 ms shrink-and-restore.
				rpButton.startAnimation(AnimetionUtil.getAnimetionPush(rpButton));
				Intent intent = new Intent(getApplicationContext(), ReplayCallStart.class);
				startActivity(intent);
			}
		});
		
		// 免責事項のセット
		final Button agButton = (Button) findViewById(R.id.menu_thisapp_agreement_btn);
		agButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				agButton.startAnimation(AnimetionUtil.getAnimetionPush(agButton));
				Intent intent = new Intent(getApplicationContext(), MenuAgreement.class);
				startActivity(intent);
			}
		});
				
		// プライバシーポリシーのセット
		final Button ppButton = (Button) findViewById(R.id.menu_thisapp_ppolicy_btn);
		ppButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ppButton.startAnimation(AnimetionUtil.getAnimetionPush(ppButton));
				
				// The OK listener is empty because a positive button already dismisses the dialog.
				// The message is read from a string resource while the title is a literal.
				new AlertDialog.Builder(MenuThisApplication.this).setTitle("プライバシーポリシー").setMessage(
						R.string.agreement_policy).setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		});
		
		// 注意事項のセット
		final Button attentionBtn = (Button) findViewById(R.id.menu_thisapp_attention_btn);
		attentionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attentionBtn.startAnimation(AnimetionUtil.getAnimetionPush(attentionBtn));
				
				new AlertDialog.Builder(MenuThisApplication.this).setTitle("注意事項").setMessage(
						R.string.agreement_tyuui).setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		});
	}
}
