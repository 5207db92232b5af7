package com.ixrevex;

import android.provider.Settings;

import com.ixrevex.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Robolectric base for tests that reach the app's server: each test gets a fresh replacement
 * server (stubs/server) on a free loopback port, and MApplication's three addresses point at it.
 * The device gets the ANDROID_ID a phone has (CFun.getUUID, the mc of most requests).
 */
public abstract class ServerTestCase extends AppTestCase {

	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		startNewServer();
		// A fixed id, so the mc of every request stays the same within a test.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	/** A fresh server (also after a test stopped its own), with MApplication's addresses pointed at it. */
	protected void startNewServer() throws IOException {
		// Port 0 lets the system pick a free port, so servers of different tests never clash.
		server = AppServer.start(0);
		// All three addresses go to the one server, also after a test has started a new one.
		MApplication.WebUrl = MApplication.WebMUrl = MApplication.WebImgUrl = server.url();
	}

	@After
	public void stopServer() {
		// Stops only the latest server; a test that replaced it has to stop the earlier one
		// itself.
		server.stop();
	}
}
