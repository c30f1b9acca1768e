/*
 * Maps a ConnectorEnum constant to a newly constructed connector. Every call builds a fresh
 * instance, so callers share no connection state through this factory.
 */
package com.torlarel.connector;

import com.torlarel.connector.http.HttpConnector;
import com.torlarel.connector.http.OkHttpConnector;
import com.torlarel.connector.tcp.ShortTcpConnector;
import com.torlarel.connector.tcp.TcpConnector;
import com.torlarel.util.ConnectorEnum;

public class ConnectorFactory {
	/**
	 * 根据不同的ConnectorType创建不同的连接器
	 */
	public static Connector createConnector(ConnectorEnum connectorType){
		
		// A null connectorType throws NullPointerException here, since switch dereferences the
		// enum.
		switch (connectorType) {
			case Http:
				return  new HttpConnector();
			case OkHttp:
				return  new OkHttpConnector();
			case Tcp:
				return new TcpConnector();
			case ShortTcp:
				return new ShortTcpConnector();
			// Any constant without a case here yields null, so callers must check the result
			// before using it.
			default:
				return null;
		}
	}
}
