package com.torlarel.connector.tcp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.service.IoHandlerAdapter;

/**
 * Handler of the long connection; replies are taken through session.read().
 */
public class TcpClientHandler extends IoHandlerAdapter {

	private Log log = LogFactory.getLog(TcpClientHandler.class);

}
