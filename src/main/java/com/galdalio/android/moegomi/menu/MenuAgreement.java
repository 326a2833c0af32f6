/*
 * Shows the agreement screen. Tapping its image opens a fixed web address through an ACTION_VIEW
 * intent, so the system picks an app that handles the link.
 */
package com.galdalio.android.moegomi.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.AbstractBaseActivity;

public class MenuAgreement extends AbstractBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_agreement);
		ImageView iv_salt =(ImageView)findViewById(R.id.menu_agreement_salt_iv);
		iv_salt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		           Uri uri = Uri.parse("http://vendor.example/");
		           Intent i = new Intent(Intent.ACTION_VIEW, uri);
		    	   startActivity(i);
				
			}
		});
	}
}
