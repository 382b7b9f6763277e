package com.dorvarex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Test harness: starts the backend stand-in (stubs/backend/server.py) once per test JVM, points the
 * app's backend.url at it (the visitors' chat accounts made on the Prosody of tools/prosody.cfg.lua, host
 * xmpp.host, default localhost), and runs the main looper while the app's tasks finish.
 */
public final class Backend {

	private Backend() {
	}

	/**
	 * The stand-in's base address; started on first use, stopped when the JVM ends. Also gives the
	 * test a Wi-Fi connection, as a device has (Robolectric's default network names no type).
	 */
	public static synchronized String start() throws Exception {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		if (System.getProperty("xmpp.host") == null) {
			System.setProperty("xmpp.host", "localhost"); // the chat's Prosody here (tools/prosody.sh)
		}
		String url = System.getProperty("backend.url");
		if (url != null && url.startsWith("http://127.0.0.1")) {
			return url;
		}
		ProcessBuilder builder = new ProcessBuilder("python3", new File("stubs/backend/server.py").getAbsolutePath(),
				"--port", "0", "--prosody-config", new File("tools/prosody.cfg.lua").getAbsolutePath(),
				"--xmpp-host", System.getProperty("xmpp.host"));
		builder.redirectErrorStream(true);
		final Process process = builder.start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String line = out.readLine();
		assertTrue("backend stand-in did not start: " + line, line != null && line.contains("http://"));
		url = line.substring(line.indexOf("http://")).trim();
		System.setProperty("backend.url", url);
		// keep reading its log so that it never blocks on a full pipe
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) {
				}
			} catch (Exception e) {
				// the stand-in ended
			}
		});
		drain.setDaemon(true);
		drain.start();
		return url;
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
