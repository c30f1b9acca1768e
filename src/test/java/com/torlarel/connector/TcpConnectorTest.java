package com.torlarel.connector;

import com.torlarel.connector.tcp.TcpConnector;
import com.torlarel.util.ConnectorEnum;

import org.junit.Test;

import esbserver.EsbServer;

/**
 * TcpConnector connects once, when the class loads: the stand-in starts before that, and this
 * class runs in a JVM of its own (surefire's reuseForks=false).
 */
public class TcpConnectorTest {

	@Test
	public void tcpConnector() throws Exception {
		EsbServer server = ConnectorTest.startServer();
		try {
			ConnectorTest.exercise(ConnectorEnum.Tcp, TcpConnector.class, server);
		} finally {
			server.stop();
		}
	}
}
