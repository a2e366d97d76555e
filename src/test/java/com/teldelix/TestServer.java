package com.teldelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teldelix.stub.StubServer;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The backend stand-in for the tests, started once on the free port that the build reserved and
 * handed to the app as its address setting (teldelix.server).
 */
public final class TestServer {
	public static final StubServer SERVER;

	static {
		try {
			int port = Integer.parseInt(System.getProperty("teldelix.server").replaceAll(".*:", ""));
			SERVER = new StubServer(port, new File("stubs/server/seed.json")).start();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private TestServer() {
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
