package id.pelvetia.com;

import server.StoreServer;

/** Test helper: one local server for the whole test run, on the port the app's settings name. */
public final class TestServer {
	public static final int PORT = Integer.getInteger("test.server.port", 18080);
	private static StoreServer server;

	private TestServer() {
	}

	public static synchronized StoreServer start() throws Exception {
		if (server == null) {
			server = StoreServer.start(PORT);
		}
		return server;
	}

	/** Stops the server (for the paths taken when it cannot be reached); start() starts a fresh one. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
