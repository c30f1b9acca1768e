/*
 * Adds no overrides, so every MINA event gets IoHandlerAdapter's empty defaults, and callers read
 * replies through session.read().
 */
package com.torlarel.connector.tcp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.service.IoHandlerAdapter;

public class ShortTcpClientHandler extends IoHandlerAdapter {

	private Log log = LogFactory.getLog(ShortTcpClientHandler.class);

}
