/*
 * Sends service messages over one shared MINA TCP connection to a configured host and port and,
 * for request-response calls, waits for the reply on the same session. A static block builds the
 * connector and connects once when the class loads: an optional SSL filter, then the text codec,
 * the handler and the timeouts. getConnectFuture reuses that connection while it is live;
 * otherwise it disposes the connector and rebuilds it with the same settings. The connector and
 * future are static and shared by all instances, so each send method fetches its session under a
 * lock on the class object.
 */
package com.torlarel.connector.tcp;

import com.torlarel.connector.Connector;
import com.torlarel.model.ServiceMessage;
import com.torlarel.util.MessageHeaderHelper;
import com.torlarel.util.MessageHelper;
import com.torlarel.util.ParameterHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class TcpConnector implements Connector {

	private static Log log = LogFactory.getLog(TcpConnector.class);
	/**
	 * Shared by every instance and replaced by getConnectFuture when the connection is found dead.
	 */
	private static IoConnector connector;
	/**
	 * Result of the latest connect attempt; the send methods write to its session.
	 */
	private static ConnectFuture future;

	static {
		// Any failure here, including a missing or non-numeric property, is only printed. That can
		// leave connector or future null or unconnected, and getConnectFuture then rebuilds them
		// on first use.
		try {
			connector = new NioSocketConnector();
			DefaultIoFilterChainBuilder chain = connector.getFilterChain();
			// The SSL filter is added before the codec, so outgoing text is encoded first and then
			// encrypted, and incoming bytes are decrypted before they are decoded.
			if ("true".equals(ParameterHelper.getPropVaule("sslEncrypt"))) {
				chain.addLast(
						"sslFilter",
						getSslFilter(ParameterHelper
								.getPropVaule("tcp.charSet")));
			}

			chain.addLast("codec", getCodecFilter(ParameterHelper
					.getPropVaule("tcp.charSet")));
			connector.setHandler(new TcpClientHandler());
			// The configured connect timeout is multiplied by 100 to give milliseconds, so a value
			// of 30 becomes 3000 ms.
			connector.setConnectTimeoutMillis(Integer.parseInt(ParameterHelper
					.getPropVaule("tcp.connect.timeout")) * 100);

			SocketSessionConfig sessionConfig = (SocketSessionConfig) connector
					.getSessionConfig();
			// Write timeout and writer idle time are passed on unchanged; MINA reads both in
			// seconds.
			sessionConfig.setWriteTimeout(Integer.parseInt(ParameterHelper
					.getPropVaule("tcp.send.timeout")));
			sessionConfig.setWriterIdleTime(Integer.parseInt(ParameterHelper
					.getPropVaule("tcp.idle.time")));

			String host = ParameterHelper.getPropVaule("tcp.ip");
			int port = Integer.parseInt(ParameterHelper
					.getPropVaule("tcp.port"));
			future = connector.connect(new InetSocketAddress(host, port));
			// Blocks until the attempt succeeds, fails or times out; a failed connect is not
			// thrown here but leaves the future unconnected.
			future.awaitUninterruptibly();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void send(ServiceMessage request) {
		if (request == null) {
			log.warn("ServiceMessage is null! ");
			return;
		}

		IoSession session = null;
		String message = MessageHelper.generateTcpServiceMessage(request);
		try {
			// Only fetching the session is locked; the write and the wait for it to finish run
			// outside the lock.
			synchronized (TcpConnector.class) {
				session = getConnectFuture().getSession();
			}
			// Waits until the write completes but reads no reply.
			session.write(message).awaitUninterruptibly();
			log.info("Tcp connector send request : " + message);
		} catch (Exception e) {
			log.error("SendAndReceive Tcp message failed! " + e);
		}
	}

	@Override
	public ServiceMessage sendAndReceive(ServiceMessage request) {
		if (request == null) {
			log.warn("ServiceMessage is null! ");
			return null;
		}

		IoSession session = null;
		String textMessage = null;
		String message = MessageHelper.generateTcpServiceMessage(request);
		try {
			// The write and the read stay inside the lock so that the reply read here belongs to
			// this request and not to another caller's.
			synchronized (TcpConnector.class) {
				session = getConnectFuture().getSession();
				// Read operations must be enabled so that received messages are queued for
				// session.read() to return.
				session.getConfig().setUseReadOperation(true);
				session.write(message);
				log.info("Tcp connector send request : " + message);

				// The receive timeout property is in seconds and is multiplied by 1000, so a value
				// of 5 waits up to 5000 ms. On expiry the thrown TimeoutException is caught below
				// and the call returns null.
				ReadFuture readFuture = session.read();
				// receiveTime:get from config file, unit:s

				if (!readFuture.awaitUninterruptibly(Integer.parseInt(ParameterHelper.getPropVaule("tcp.receive.timeout"))*1000, TimeUnit.MILLISECONDS)) {
					log.error("Tcp connector receive response Out of receiveTime!");
					throw new TimeoutException("The Remote Server Receive Message is TimeOut!!!");
				}
				Object response = readFuture.getMessage();
				// A read that completed without a message returns null without any parsing.
				if (response == null) {
					return null;
				}
				textMessage = response.toString();
			}
			log.info("Tcp connector receive response : " + textMessage);
		} catch (Exception e) {
			log.error("SendAndReceive Tcp message failed! " + e);
			return null;
		} 

		// Parsing into a ServiceMessage happens only after the lock is released.
		return MessageHeaderHelper.toServiceMessage(textMessage);
	}

	/**
	 * Charset.forName throws for an unknown or null name, which stops the connector from being
	 * built.
	 */
	private static IoFilter getCodecFilter(String charSet) {
		return new ProtocolCodecFilter(new TcpCodecFactory(
				Charset.forName(charSet)));
	}

	private static SslFilter getSslFilter(String charSet)
			throws GeneralSecurityException, IOException {
		SslServerContextFactory sslServerContextFactory = new SslServerContextFactory();
		SslFilter sslFilter = new SslFilter(sslServerContextFactory.getInstance());
		// Client mode makes this side start the TLS handshake as the connecting party.
		sslFilter.setUseClientMode(true);
		return sslFilter;
	}

	@Override
	public String sendAndReceive(String message) {
		// Blank covers null, empty and whitespace-only strings; nothing is written for them.
		if (StringUtils.isBlank(message)) {
			log.warn("ServiceMessage is null! ");
			return null;
		}
		IoSession session = null;
		String textMessage = null;
		try {
			// Same locked write-then-read sequence as the ServiceMessage variant, but the raw
			// string is sent and the reply text is returned unparsed.
			synchronized (TcpConnector.class) {
				session = getConnectFuture().getSession();
				session.getConfig().setUseReadOperation(true);
				session.write(message);
				log.info("Tcp connector send request : " + message);

				ReadFuture readFuture = session.read();

				if (!readFuture
						.awaitUninterruptibly(
								Integer.parseInt(ParameterHelper
										.getPropVaule("tcp.receive.timeout")) * 1000,
								TimeUnit.MILLISECONDS)) {
					log.error("Tcp connector receive response Out of receiveTime!");
					throw new TimeoutException(
							"The Remote Server Receive Message is TimeOut!!!");
				}
				Object response = readFuture.getMessage();
				if (response == null) {
					return null;
				}
				textMessage = response.toString();
			}
			log.info("Tcp connector receive response : " + textMessage);
		} catch (Exception e) {
			log.error("SendAndReceive Tcp message failed! " + e);
			return null;
		}
		return textMessage;
	}

	public ConnectFuture getConnectFuture() throws Exception {
		// A connection counts as live only when the connect attempt succeeded and its session is
		// still connected; anything else triggers a full rebuild.
		if (null != future && future.isConnected() && future.getSession().isConnected()) {
			return future;
		} else {
			if (null != connector) {
				// Disposing the old connector releases its threads and sessions before a new one
				// is created.
				connector.dispose();
			}
			// Repeats the static setup so that a reconnection gets the same filters, handler and
			// timeouts.
			connector = new NioSocketConnector();
			DefaultIoFilterChainBuilder chain = connector.getFilterChain();
			if ("true".equals(ParameterHelper.getPropVaule("sslEncrypt"))) {
				chain.addLast(
						"sslFilter",
						getSslFilter(ParameterHelper
								.getPropVaule("tcp.charSet")));
			}
			chain.addLast("codec", getCodecFilter(ParameterHelper
					.getPropVaule("tcp.charSet")));
			connector.setHandler(new TcpClientHandler());
			connector.setConnectTimeoutMillis(Integer.parseInt(ParameterHelper
					.getPropVaule("tcp.connect.timeout")) * 100);

			SocketSessionConfig sessionConfig = (SocketSessionConfig) connector
					.getSessionConfig();
			sessionConfig.setWriteTimeout(Integer.parseInt(ParameterHelper
					.getPropVaule("tcp.send.timeout")));
			sessionConfig.setWriterIdleTime(Integer.parseInt(ParameterHelper
					.getPropVaule("tcp.idle.time")));

			String host = ParameterHelper.getPropVaule("tcp.ip");
			int port = Integer.parseInt(ParameterHelper
					.getPropVaule("tcp.port"));
			future = connector.connect(new InetSocketAddress(host, port));
			future.awaitUninterruptibly();
			// The future is returned even when this attempt failed, in which case callers fail
			// when asking for its session and log the error.
			return future;
		}
	}
}
