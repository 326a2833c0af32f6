package com.galdalio.android.moegomi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

/** The phone's state as tests set it (Robolectric is the host), and the server stand-in. */
public final class Device {

	private Device() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Every sound and video the app opens lasts durationMs. */
	public static void media(int durationMs) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	/** Lets the main looper's clock run for ms milliseconds. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A connected wifi network, so that the app's isNetwork() reads online. */
	public static void online() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/** The next activity the given one started, or null. */
	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts stubs/server/MoeGomiServer.java on 127.0.0.1:80 and waits until it listens. */
	public static Process server() throws Exception {
		Process p = new ProcessBuilder("java", "stubs/server/MoeGomiServer.java").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		for (String line = out.readLine(); line != null; line = out.readLine()) {
			if (line.contains("listening")) {
				return p;
			}
		}
		throw new IllegalStateException("server did not start");
	}
}
