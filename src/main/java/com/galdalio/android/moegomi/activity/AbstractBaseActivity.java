/*
 * Base screen whose back key plays a sound, opens backintent if a subclass set it, and always
 * closes this screen.
 */
package com.galdalio.android.moegomi.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.galdalio.android.moegomi.util.MPUtil;

/**
 * 各画面の基底クラス
 */
public abstract class AbstractBaseActivity extends Activity {

	/** 戻るキーで遷移する画面(nullなら終了のみ) */
	protected Intent backintent;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MPUtil.onBackSE(this);
			if (backintent != null) {
				startActivity(backintent);
			}
			finish();
			// True consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
