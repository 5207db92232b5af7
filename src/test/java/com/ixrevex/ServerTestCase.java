package com.ixrevex;

import com.ixrevex.server.AppServer;

import org.junit.After;
import org.junit.Before;

/**
 * Robolectric base for tests that reach the app's server: each test gets a fresh replacement
 * server (stubs/server) on a free loopback port, and MApplication's three addresses point at it.
 */
public abstract class ServerTestCase extends AppTestCase {

	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start(0);
		MApplication.WebUrl = MApplication.WebMUrl = MApplication.WebImgUrl = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
