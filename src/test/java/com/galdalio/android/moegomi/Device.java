/*
 * Test-side helpers that set up and read the Robolectric-hosted device state: media() installs a
 * duration provider and a create listener that fills the shared PLAYERS list, which players(),
 * sounds() and resId() then read. until() and idle() drive the paused main looper, and mobile()
 * and wifiOnly() rewrite the ConnectivityManager shadow. mail() and insert() build and store
 * database rows, and server() starts a separate JVM. Call media() before the app creates any
 * player, because it empties the list and only players created afterwards are recorded.
 */
package com.galdalio.android.moegomi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galdalio.android.moegomi.database.SqlDatabase;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.invoke.VarHandle;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The phone's state as tests set it (Robolectric is the host), and the server stand-in. */
public final class Device {

	/**
	 * Filled by the create listener and read by tests; a copy-on-write list lets a test iterate it
	 * without a ConcurrentModificationException even while another thread adds a player.
	 */
	private static final List<MediaPlayer> PLAYERS = new CopyOnWriteArrayList<>();

	/**
	 * The stock shadow's state is a plain field: a worker thread spinning on isPlaying() must re-read it.
	 * robolectric.properties registers it for every test.
	 */
	@Implements(MediaPlayer.class)
	public static class FencedMediaPlayer extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected boolean isPlaying() {
			// The fence orders this read after every earlier write, so a thread polling in a loop
			// cannot keep seeing a stale state.
			VarHandle.fullFence();
			return super.isPlaying();
		}
	}

	/**
	 * Robolectric with the Apache HTTP classes from httpclient alone: android-all holds a few old
	 * ones (conn.ssl among them) that do not fit it, and an HTTPS request would mix the two. The
	 * class named too keeps this sandbox apart from the others, whose cache ignores packages.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Starts from the default configuration so every other instrumentation setting is
			// kept, and only leaves the named package and class to the parent class loader instead
			// of the sandbox.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.")
					.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
		}
	}

	/**
	 * Static helpers only; never instantiated.
	 */
	private Device() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Every sound and video the app opens lasts durationMs; sounds() lists them from here on. */
	public static void media(int durationMs) {
		// Each data source reports a duration of durationMs and a preparation delay of 0; with
		// media(1000), a started player completes after 1000 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		// The list is static, so it is cleared here to make players() and sounds() count from this
		// call on.
		PLAYERS.clear();
		// Runs once for each MediaPlayer created and appends it, keeping creation order.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> PLAYERS.add(mp));
	}

	/** The players the app created since media(), in order. */
	public static List<MediaPlayer> players() {
		return PLAYERS;
	}

	/** The resource ids of the sounds the app opened since media(), in order. */
	public static List<Integer> sounds() {
		// Keeps the same order and length as players(), so an index found in sounds() selects the
		// matching player.
		return PLAYERS.stream().map(Device::resId).collect(Collectors.toList());
	}

	/** The raw resource a player plays: MediaPlayer.create's, or an android.resource:// source's. */
	private static int resId(MediaPlayer mp) {
		// A player with no data source yields an empty string, which fails the prefix test below.
		DataSource source = shadowOf(mp).getDataSource();
		// Reads the private dataSource field of the shadow's DataSource by reflection.
		String uri = source == null ? "" : ReflectionHelpers.getField(source, "dataSource");
		return shadowOf(mp).getSourceResId() == 0 && uri.startsWith("android.resource://")
				? Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1)) : shadowOf(mp).getSourceResId();
	}

	/** Runs the main looper's due tasks until the app's worker threads make done hold (at most 5 s). */
	public static void until(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms of real sleep, about 5 s; the sleep lets worker threads run,
		// and idle(0) then runs only the tasks already due without moving the clock.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle(0);
		}
		// Checked once more so a condition met during the last round still passes.
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Lets the main looper's clock run for ms milliseconds. */
	public static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every task due by then; 0 runs
		// only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Connects or drops the mobile network (connected by default), which the app's isNetwork() reads. */
	public static void mobile(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the mobile entry with a ShadowNetworkInfo of subtype 0 that is marked
		// available, whose detailed and plain state both follow connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** A device with no mobile radio (no mobile info at all), connected over Wi-Fi. */
	public static void wifiOnly() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mapping the mobile type to null leaves no network info at all for it, unlike
		// mobile(false), which reports a disconnected one.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The next activity the given one started, or null. */
	public static Intent next(Activity activity) {
		// Robolectric removes the intent from the started-activity queue, so each call returns the
		// following intent, and null once the queue is empty.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A mail row of character 1, due now, with the columns every mail needs. */
	public static ContentValues mail(int serverId, String subject) {
		ContentValues v = new ContentValues();
		// Only the server id varies; callers overwrite any other column after this returns.
		v.put("server_id", serverId);
		v.put("character_id", 1);
		v.put("charge", 0);
		v.put("pass_days", 0);
		v.put("mail_subject", subject);
		v.put("mail_text", subject);
		// One millisecond in the past, so the row is already due when the app compares it with the
		// current time.
		v.put("send_time", System.currentTimeMillis() - 1);
		return v;
	}

	/** Inserts values into the app's table. */
	public static void insert(String table, ContentValues values) {
		// Each call opens its own SqlDatabase and closes it with clasedb, so no connection stays
		// open between inserts.
		SqlDatabase db = new SqlDatabase(context());
		db.insert(table, values);
		db.clasedb();
	}

	/** Starts stubs/server/MoeGomiServer.java on 127.0.0.1:80, and :443 with the keystore this JVM trusts, and waits until it listens. */
	public static Process server() throws Exception {
		// Runs the server source in a child JVM with port 80 and the trust store path. If
		// javax.net.ssl.trustStore is unset, the null argument makes start() throw
		// NullPointerException.
		Process p = new ProcessBuilder("java", "stubs/server/MoeGomiServer.java", "80",
				System.getProperty("javax.net.ssl.trustStore")).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		// readLine blocks with no timeout; the process is returned still running, and the caller
		// owns it and must destroy it.
		for (String line = out.readLine(); line != null; line = out.readLine()) {
			if (line.contains("listening")) {
				return p;
			}
		}
		// Reached when the output ends before any "listening" line, which happens when the child
		// exited.
		throw new IllegalStateException("server did not start");
	}
}
