/*
 * Shows a splash layout, then after a short delay opens Start when fStart is true or CalenderMain
 * when it is false. A missing fStart key counts as true, so a fresh install goes to Start.
 */
package com.galdalio.android.moegomi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.calender.CalenderMain;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

public class Splashscreen extends Activity {

	private SharedPreferences sp;
	private static final String PRE_KEY_FSTART = "fStart";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp =  StrPreFerencesUtl.getSharedPreferences(getApplicationContext());
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);

		// The wait is 500 ms, or 800 ms when fStart is true.
		int delayTime = 500;
		if (sp.getBoolean(PRE_KEY_FSTART, true)) {
			delayTime = 800;
		}
		final Handler hdl = new Handler();
		hdl.postDelayed(new splashHandler(), delayTime);
	}

	class splashHandler implements Runnable {

		@Override
		public void run() {
			// The flag is read again when the delay ends, with the same default of true, and the
			// splash finishes in both branches.
			if (sp.getBoolean(PRE_KEY_FSTART, true)) {
				final Intent intent = new Intent(getApplication(), Start.class);
				startActivity(intent);
				finish();
			} else {
				final Intent intent = new Intent(getApplication(), CalenderMain.class);
				startActivity(intent);
				finish();
			}
		}
	}

}
