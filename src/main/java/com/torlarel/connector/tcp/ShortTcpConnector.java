/*
 * Short-lived TCP transport on Apache MINA. Every call builds its own single-processor
 * NioSocketConnector and a filter chain of optional TLS followed by the text codec. It then opens
 * one connection to tcp.ip:tcp.port, writes one message and, in the request-reply forms, waits for
 * one reply, and a finally block closes the session and disposes the connector. All settings are
 * read from properties on each call, so calls share no connection state, and failures are logged
 * and turned into null or, for send, into nothing.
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ShortTcpConnector implements Connector {
	private static Log log = LogFactory.getLog(ShortTcpConnector.class);

	@Override
	public void send(ServiceMessage request) {
		// A null request is rejected before any connector is created, so no thread or socket is
		// spent on it.
		if (request == null) {
			log.warn("ServiceMessage is null! ");
			return;
		}
		ConnectFuture future = null;
		IoSession session = null;
		// One I/O processor is enough, since the connector serves exactly one session and is
		// disposed of at the end of the call.
		SocketConnector connector = new NioSocketConnector(1);
		String message = MessageHelper.generateTcpServiceMessage(request);
		try {
			// The TLS filter goes in before the codec so it sits nearer the socket: outgoing text
			// is encoded and then encrypted, and incoming bytes are decrypted and then decoded.
			DefaultIoFilterChainBuilder chain = connector.getFilterChain();
			// 获取配置文件加密参数
			String sslEncrypt = ParameterHelper.getPropVaule("sslEncrypt");
			// Only the exact string "true" enables TLS; any other value, including null, leaves
			// the chain plain.
			if ("true".equals(sslEncrypt)) {
				// 设置安全证书
				chain.addLast("sslFilter",
						getSslFilter(ParameterHelper.getPropVaule("tcp.charSet")));
			}
			// 设置消息编解码器
			chain.addLast("codec",
					getCodecFilter(ParameterHelper.getPropVaule("tcp.charSet")));
			// 设置Tcp客户端handler
			connector.setHandler(new ShortTcpClientHandler());
			// 设置连接超时
			connector.setConnectTimeoutMillis(Integer
					.parseInt(ParameterHelper.getPropVaule("tcp.connect.timeout")) * 100);
			// The connect timeout above is tcp.connect.timeout times 100, used as milliseconds, so
			// a value of 30 allows 3000 ms; MINA's write timeout below is in seconds and takes
			// tcp.send.timeout unchanged.
			SocketSessionConfig sessionConfig = connector
					.getSessionConfig();
			// 设置发送报文超时时间
			sessionConfig.setWriteTimeout(Integer.parseInt(ParameterHelper
					.getPropVaule("tcp.send.timeout")));
			// 获取ip和端口号
			String host = ParameterHelper.getPropVaule("tcp.ip");
			// A non-numeric port throws NumberFormatException, and InetSocketAddress rejects ports
			// outside 0 to 65535; the catch below logs both.
			int port = Integer
					.parseInt(ParameterHelper.getPropVaule("tcp.port"));

			// 建立连接并获取
			future = connector.connect(new InetSocketAddress(host, port));
			// Blocks until the connect succeeds, fails or times out, and interrupts do not end the
			// wait.
			future.awaitUninterruptibly();
			// If the connection failed, getSession rethrows that failure, so the catch logs it and
			// session stays null.
			session = future.getSession();

			log.info("ShortTcp connector send request : " + message);
			// Waiting for the write matters because the finally block closes the session
			// immediately, which would drop a message still queued.
			session.write(message).awaitUninterruptibly();
		} catch (Exception e) {
			log.error("SendAndReceive shortTcp message failed! " + e);
		} finally {
			// close(true) closes at once without flushing, and dispose(true) then waits for the
			// connector to release its resources before the method returns.
			if (session != null)
				session.close(true);
			if (connector != null)
				connector.dispose(true);
		}

	}

	@Override
	public ServiceMessage sendAndReceive(ServiceMessage request) {
		if (request == null) {
			log.warn("ServiceMessage is null! ");
			return null;
		}
		ConnectFuture future = null;
		IoSession session = null;
		String textMessage = null;
		SocketConnector connector = new NioSocketConnector(1);
		String message = MessageHelper.generateTcpServiceMessage(request);
		// One charset feeds both the TLS and codec filters, and an unknown or null name makes
		// Charset.forName throw inside the try, which yields null.
		String charSet = ParameterHelper.getPropVaule("tcp.charSet");
		try {
			DefaultIoFilterChainBuilder chain = connector.getFilterChain();
			// 获取配置文件加密参数
			String sslEncrypt = ParameterHelper.getPropVaule("sslEncrypt");
			if ("true".equals(sslEncrypt)) {
				// 设置安全证书
				chain.addLast("sslFilter", getSslFilter(charSet));
			}
			// 设置消息编解码器
			chain.addLast("codec", getCodecFilter(charSet));
			// 设置Tcp客户端handler
			connector.setHandler(new ShortTcpClientHandler());
			// 设置连接超时
			connector.setConnectTimeoutMillis(Integer
					.parseInt(ParameterHelper
							.getPropVaule("tcp.connect.timeout")) * 100);
			SocketSessionConfig sessionConfig = connector
					.getSessionConfig();
			// 设置发送报文超时时间
			sessionConfig.setWriteTimeout(Integer.parseInt(ParameterHelper
					.getPropVaule("tcp.send.timeout")));
			// 获取ip和端口号
			String host = ParameterHelper.getPropVaule("tcp.ip");
			int port = Integer
					.parseInt(ParameterHelper.getPropVaule("tcp.port"));

			// 建立连接并获取
			future = connector.connect(new InetSocketAddress(host, port));
			future.awaitUninterruptibly();
			session = future.getSession();

			log.info("ShortTcp connector send request : " + message);
			// 设置loca读操作
			session.getConfig().setUseReadOperation(true);
			// session.read() only works because the read operation was enabled just before; the
			// write is not awaited, and the read future completes when the codec delivers the next
			// decoded message.
			session.write(message);
			// 从服务端接收数据
			ReadFuture readFuture = session.read();
			// tcp.receive.timeout is in seconds, so 30 becomes 30000 ms; a false result means no
			// reply arrived in time, and the session is closed with nothing read.
			if (readFuture.awaitUninterruptibly(
					Integer.parseInt(ParameterHelper
							.getPropVaule("tcp.receive.timeout")) * 1000,
					TimeUnit.MILLISECONDS)) {
				Object response = readFuture.getMessage();
				// A completed read that carries no message gives null, the same result as a
				// timeout.
				if (response == null) {
					return null;
				}
				// toString is the only conversion, so whatever object the codec decoded becomes
				// the text that MessageHeaderHelper parses.
				textMessage = response.toString();
				log.info("ShortTcp connector receive response : " + textMessage);
				return MessageHeaderHelper.toServiceMessage(textMessage);
			} else {
				log.error("ShortTcp connector receive response Out of receiveTime!");
				return null;

			}
		} catch (Exception e) {
			// Any exception thrown in the try ends here as null, and the finally block still runs.
			log.error("SendAndReceive shortTcp message failed! " + e);
			return null;
		} finally {
			// Also runs after the early returns inside the try, so every path releases the session
			// and the connector.
			if (session != null)
				session.close(true);
			if (connector != null)
				connector.dispose(true);
		}
	}

	/**
	 * 获取TcpCode编解码器
	 * 
	 * @param charSet
	 * @return ProtocolCodecFilter
	 */
	private IoFilter getCodecFilter(String charSet) {
		// Each call wraps a new TcpCodecFactory for the given charset, and Charset.forName throws
		// IllegalArgumentException for a null or unsupported name.
		return new ProtocolCodecFilter(new TcpCodecFactory(
				Charset.forName(charSet)));
	}

	/**
	 * 获取SSL安全链接证书
	 * 
	 * @param charSet
	 * @return SslFilter
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	private SslFilter getSslFilter(String charSet)
			throws GeneralSecurityException, IOException {
		// A new context factory for every call means the keystore is loaded again and the password
		// handled again for each connection.
		SslServerContextFactory sslServerContextFactory = new SslServerContextFactory();
		// getInstance returns null when its initialization failed.
		SslFilter sslFilter = new SslFilter(sslServerContextFactory
				.getInstance());
		// Client mode makes this end start the TLS handshake as the side that opened the
		// connection.
		sslFilter.setUseClientMode(true);
		return sslFilter;
	}

	@Override
	public String sendAndReceive(String message) {
		// Works like the ServiceMessage overload, but sends the text as given and returns the raw
		// reply, with neither MessageHelper nor MessageHeaderHelper involved.
		if (message == null) {
			log.warn("ServiceMessage is null! ");
			return null;
		}
		ConnectFuture future = null;
		IoSession session = null;
		String textMessage = null;
		SocketConnector connector = new NioSocketConnector(1);
		try {
			DefaultIoFilterChainBuilder chain = connector.getFilterChain();
			// 获取配置文件加密参数
			String sslEncrypt = ParameterHelper.getPropVaule("sslEncrypt");
			String charSet = ParameterHelper.getPropVaule("tcp.charSet");
			if ("true".equals(sslEncrypt)) {
				// 设置安全证书
				chain.addLast("sslFilter", getSslFilter(charSet));
			}
			// 设置消息编解码器
			chain.addLast("codec", getCodecFilter(charSet));
			// 设置Tcp客户端handler
			connector.setHandler(new ShortTcpClientHandler());
			// 设置连接超时
			connector.setConnectTimeoutMillis(Integer
					.parseInt(ParameterHelper
							.getPropVaule("tcp.connect.timeout")) * 100);
			SocketSessionConfig sessionConfig = connector
					.getSessionConfig();
			// 设置发送报文超时时间
			sessionConfig.setWriteTimeout(Integer.parseInt(ParameterHelper
					.getPropVaule("tcp.send.timeout")));
			// 获取ip和端口号
			String host = ParameterHelper.getPropVaule("tcp.ip");
			int port = Integer
					.parseInt(ParameterHelper.getPropVaule("tcp.port"));
			// 建立连接并获取
			future = connector.connect(new InetSocketAddress(host, port));
			future.awaitUninterruptibly();
			session = future.getSession();

			log.info("ShortTcp connector send request : " + message);
			// 设置loca读操作
			session.getConfig().setUseReadOperation(true);
			session.write(message);
			// 从服务端接收数据
			ReadFuture readFuture = session.read();
			if (readFuture.awaitUninterruptibly(
					Integer.parseInt(ParameterHelper
							.getPropVaule("tcp.receive.timeout")) * 1000,
					TimeUnit.MILLISECONDS)) {
				Object response = readFuture.getMessage();
				if (response == null) {
					return null;
				}
				textMessage = response.toString();
				log.info("ShortTcp connector receive response : " + textMessage);
				// Returned unparsed; the other exits give null for a failure, a timeout or an
				// empty read.
				return textMessage;
			} else {
				log.error("ShortTcp connector receive response Out of receiveTime!");
				return null;

			}
		} catch (Exception e) {
			log.error("SendAndReceive shortTcp message failed! " + e);
			return null;
		} finally {
			if (session != null)
				session.close(true);
			if (connector != null)
				connector.dispose(true);
		}
	}
}
