package com.torlarel.example;

import com.torlarel.connector.Connector;
import com.torlarel.connector.ConnectorFactory;
import com.torlarel.model.DefaultServiceMessage;
import com.torlarel.util.ConnectorEnum;

/**
 * Sends one message through the connector named on the command line and prints the reply:
 * ConnectorExample Http|OkHttp|Tcp|ShortTcp serviceCode content [send|string]
 */
public class ConnectorExample {

	public static void main(String[] args) {
		if (args.length < 3) {
			System.err.println("usage: ConnectorExample Http|OkHttp|Tcp|ShortTcp serviceCode content [send|string]");
			System.exit(2);
		}
		Connector connector = ConnectorFactory.createConnector(ConnectorEnum.valueOf(args[0]));
		DefaultServiceMessage request = new DefaultServiceMessage();
		request.setServiceCode(args[1]);
		request.setContent(args[2]);
		String mode = args.length > 3 ? args[3] : "";
		if ("send".equals(mode)) {
			connector.send(request);
			System.out.println("Sent: " + request);
		} else if ("string".equals(mode)) {
			System.out.println("Reply: " + connector.sendAndReceive(args[2]));
		} else {
			System.out.println("Reply: " + connector.sendAndReceive(request));
		}
		// TcpConnector's connection and its I/O threads stay open for the life of the JVM.
		System.exit(0);
	}
}
