/*
 * Robolectric tests of the launcher screen's routing and timing. launch() resolves the manifest's
 * launch intent, builds that activity, and advances the main looper to 1 ms before the expected
 * delay to check that nothing has started yet. It then advances 1 ms more and returns what was
 * started. The first test runs on empty preferences; the second commits fStart=false and a
 * start_time before launching. print() then builds the target screen and dumps its visible texts.
 */
package com.galdalio.android.moegomi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdalio.android.moegomi.activity.Start;
import com.galdalio.android.moegomi.activity.calender.CalenderMain;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher activity routes a first run to Start and later runs to CalenderMain. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Starts the manifest's launcher activity, lets the given delay pass and returns what it opened. */
	static Intent launch(long delayMs) {
		Context context = Device.context();
		// Set before the splash exists so any sound it plays is recorded and has a finite
		// duration.
		Device.media(1000);
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Read before setup(): with a delay of 800 and no clock movement during setup, the first
		// idle runs 799 ms. Any time setup spends is taken out of that.
		long start = SystemClock.uptimeMillis();
		Activity splash = Robolectric.buildActivity(
				(Class<? extends Activity>) classOf(launcher), launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(start + delayMs - 1 - SystemClock.uptimeMillis()));
		// Guards against an early start: the target must not open at delay - 1 ms.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		// Null when nothing started at the deadline, which makes the callers' getComponent()
		// throw.
		return shadowOf(splash).getNextStartedActivity();
	}

	static Class<?> classOf(Intent intent) {
		try {
			// An intent with no explicit component makes getComponent() null and throws here.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A missing class becomes a test failure rather than a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Prints the screen an intent opens: its activity and its visible texts. */
	static void print(Intent next) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				(Class<? extends Activity>) classOf(next), next).setup();
		Activity screen = controller.get();
		StringBuilder sb = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
		texts(screen.getWindow().getDecorView(), sb);
		System.out.print(sb);
		// setup() ran create, start and resume, so the screen is paused after its texts are read.
		controller.pause();
	}

	/**
	 * Depth-first over the view tree in child order. An invisible or gone view hides its whole
	 * subtree. Buttons extend TextView, so their labels are listed too.
	 */
	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("  ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void firstRunOpensStartAfter800ms() {
		// Fresh preferences in each test make this a first run.
		Intent next = launch(800);
		assertEquals(Start.class.getName(), next.getComponent().getClassName());
		print(next);
	}

	@Test
	public void laterRunOpensCalendarAfter500ms() {
		Context context = Device.context();
		// commit() writes synchronously so the launcher already reads these values when it is
		// built.
		StrPreFerencesUtl.getSharedPreferences(context).edit().putBoolean("fStart", false)
				.putLong("start_time", System.currentTimeMillis()).commit();
		Intent next = launch(500);
		assertEquals(CalenderMain.class.getName(), next.getComponent().getClassName());
		print(next);
	}
}
