/*
 * The connector kinds passed to ConnectorFactory.createConnector; valueOf needs the exact name.
 */
package com.torlarel.util;

public enum ConnectorEnum {
	Http, OkHttp, Tcp, ShortTcp
}
