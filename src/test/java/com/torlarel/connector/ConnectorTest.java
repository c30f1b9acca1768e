/*
 * Runs the HTTP, OkHttp and short-TCP connectors against an EsbServer that echoes what it
 * receives, writing fresh home settings on new local ports before each server starts. exercise
 * checks the factory's class, both sendAndReceive forms and one-way send; the @After hook stops
 * any server a test started.
 */
package com.torlarel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torlarel.EsbSettings;
import com.torlarel.connector.http.HttpConnector;
import com.torlarel.connector.http.OkHttpConnector;
import com.torlarel.connector.tcp.ShortTcpConnector;
import com.torlarel.model.DefaultServiceMessage;
import com.torlarel.util.ConnectorEnum;
import com.torlarel.util.MessageHelper;
import com.torlarel.util.MessageHelperTest;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;

import esbserver.EsbServer;

public class ConnectorTest {

	private EsbServer server;

	/**
	 * Binding port 0 lets the OS choose an unused port, and the socket closes on return so the
	 * server can bind it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Writes the home esb.properties for two free ports, with the given pairs over it.
	 */
	public static void writeSettings(String... keyValues) throws Exception {
		// The four generated entries come first and the caller's pairs after, so a caller's key
		// overrides a generated one; keyValues must hold key/value pairs.
		String[] all = new String[keyValues.length + 4];
		all[0] = "http.url";
		all[1] = "http://127.0.0.1:" + freePort() + "/esb";
		all[2] = "tcp.port";
		all[3] = String.valueOf(freePort());
		System.arraycopy(keyValues, 0, all, 4, keyValues.length);
		EsbSettings.write(all);
	}

	public static EsbServer startServer(String... keyValues) throws Exception {
		// Settings are written first because EsbServer reads them in start.
		writeSettings(keyValues);
		EsbServer server = new EsbServer();
		server.start();
		return server;
	}

	public static void exercise(ConnectorEnum type, Class<? extends Connector> expected, EsbServer server)
			throws Exception {
		Connector connector = ConnectorFactory.createConnector(type);
		assertEquals(expected, connector.getClass());
		DefaultServiceMessage message = MessageHelperTest.fullMessage();
		MessageHelperTest.assertSameMessage(message, connector.sendAndReceive(message));
		// A plain string must come back unchanged, non-ASCII characters included.
		assertEquals("plain 文本 " + type, connector.sendAndReceive("plain 文本 " + type));

		// The round trips above also queued their messages, so the queue is cleared to leave only
		// what send delivers; poll waits because send returns without a reply.
		server.received.clear();
		connector.send(message);
		assertEquals(MessageHelper.generateServiceMessage(message, "UTF-8"),
				server.received.poll(10, TimeUnit.SECONDS));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void httpConnector() throws Exception {
		server = startServer();
		exercise(ConnectorEnum.Http, HttpConnector.class, server);
	}

	@Test
	public void okHttpConnector() throws Exception {
		server = startServer();
		exercise(ConnectorEnum.OkHttp, OkHttpConnector.class, server);

		OkHttpConnector connector = new OkHttpConnector();
		connector.send(MessageHelperTest.fullMessage());
		connector.send(MessageHelperTest.fullMessage());
		Field client = OkHttpConnector.class.getDeclaredField("client");
		client.setAccessible(true);
		// Two sequential sends on one connector must leave exactly one idle connection in its
		// private OkHttp pool.
		assertEquals(1, ((OkHttpClient) client.get(connector)).connectionPool().idleConnectionCount());
	}

	@Test
	public void shortTcpConnector() throws Exception {
		server = startServer();
		exercise(ConnectorEnum.ShortTcp, ShortTcpConnector.class, server);
	}

	@Test
	public void nothingListeningGivesNull() throws Exception {
		writeSettings();
		DefaultServiceMessage message = MessageHelperTest.fullMessage();
		// Nothing listens on the freshly chosen ports, so each connector must return null rather
		// than throw, for both request forms; TcpConnectorSessionTest covers Tcp.
		for (ConnectorEnum type : new ConnectorEnum[] { ConnectorEnum.Http, ConnectorEnum.OkHttp, ConnectorEnum.ShortTcp }) {
			assertNull(type.name(), ConnectorFactory.createConnector(type).sendAndReceive(message));
			assertNull(type.name(), ConnectorFactory.createConnector(type).sendAndReceive("text"));
		}
	}
}
