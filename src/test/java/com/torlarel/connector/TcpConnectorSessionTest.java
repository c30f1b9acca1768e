/*
 * Checks that the TCP connector recovers from a server that was down and keeps replies matched to
 * their callers under concurrency.
 */
package com.torlarel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torlarel.util.ConnectorEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import esbserver.EsbServer;

/**
 * TcpConnector loads here before the stand-in listens (a JVM of its own, surefire's
 * reuseForks=false).
 */
public class TcpConnectorSessionTest {

	@Test
	public void reconnectsAndKeepsConcurrentRepliesApart() throws Exception {
		ConnectorTest.writeSettings();
		// With nothing listening yet, a call must give null rather than throw.
		assertNull(ConnectorFactory.createConnector(ConnectorEnum.Tcp).sendAndReceive("before the server"));
		EsbServer server = new EsbServer();
		server.start();
		ExecutorService threads = Executors.newFixedThreadPool(4);
		try {
			// Once the server is up on the same ports, a new call must succeed, so the connector
			// has reconnected.
			assertEquals("after the server", ConnectorFactory.createConnector(ConnectorEnum.Tcp).sendAndReceive("after the server"));

			List<Future<String>> replies = new ArrayList<Future<String>>();
			// Forty calls on four threads each expect their own text back; the echo makes any
			// crossed reply fail, and get rethrows a failed call.
			for (int i = 0; i < 40; i++) {
				String message = "call " + i;
				replies.add(threads.submit(() -> ConnectorFactory.createConnector(ConnectorEnum.Tcp).sendAndReceive(message)));
			}
			for (int i = 0; i < 40; i++) {
				assertEquals("call " + i, replies.get(i).get());
			}
		} finally {
			threads.shutdown();
			server.stop();
		}
	}
}
