/*
 * Stand-in for the ESB server that the connectors talk to, which can't be had here. It reads
 * ~/esb.properties and answers each message with the message it received: over HTTP on the port of
 * http.url, and over TCP on tcp.port through the project's own TcpCodecFactory, in TLS server mode
 * with the key store of SslServerContextFactory when sslEncrypt=true. It prints each message it
 * receives.
 */
package esbserver;

import com.sun.net.httpserver.HttpServer;
import com.torlarel.connector.tcp.SslServerContextFactory;
import com.torlarel.connector.tcp.TcpCodecFactory;
import com.torlarel.util.ParameterHelper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.io.IOUtils;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class EsbServer {

	public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	private HttpServer httpServer;

	private NioSocketAcceptor acceptor;

	public static void main(String[] args) throws Exception {
		new EsbServer().start();
	}

	public void start() throws Exception {
		URL url = new URL(ParameterHelper.getPropVaule("http.url"));
		String httpCharSet = ParameterHelper.getPropVaule("http.charSet");
		httpServer = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		httpServer.createContext("/", exchange -> {
			String message = IOUtils.toString(exchange.getRequestBody(), httpCharSet);
			receive("HTTP", message);
			byte[] reply = message.getBytes(httpCharSet);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		httpServer.start();

		acceptor = new NioSocketAcceptor();
		if ("true".equals(ParameterHelper.getPropVaule("sslEncrypt"))) {
			acceptor.getFilterChain().addLast("sslFilter", new SslFilter(new SslServerContextFactory().getInstance()));
		}
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(
				new TcpCodecFactory(Charset.forName(ParameterHelper.getPropVaule("tcp.charSet")))));
		acceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				receive("TCP", message.toString());
				session.write(message);
			}
		});
		acceptor.setReuseAddress(true);
		InetSocketAddress tcpAddress = new InetSocketAddress(ParameterHelper.getPropVaule("tcp.ip"),
				Integer.parseInt(ParameterHelper.getPropVaule("tcp.port")));
		acceptor.bind(tcpAddress);
		System.out.println("ESB stand-in: HTTP on " + httpServer.getAddress() + ", TCP on " + tcpAddress);
	}

	private void receive(String transport, String message) {
		System.out.println(transport + " received: " + message);
		received.add(message);
	}

	public void stop() {
		httpServer.stop(0);
		acceptor.dispose(true);
	}
}
