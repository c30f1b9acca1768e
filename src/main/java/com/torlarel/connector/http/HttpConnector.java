/*
 * HTTP transport over WebUtil.doPost. The ServiceMessage methods serialize the request with
 * MessageHelper in the configured charset, post it to one fixed URL and parse the reply through
 * MessageHeaderHelper; the String overload posts the text and returns the reply untouched. URL,
 * charset and both timeouts are read from properties once, at construction, and the setters can
 * replace them for later calls. IO failures are printed and never rethrown.
 */
package com.torlarel.connector.http;

import com.torlarel.connector.Connector;
import com.torlarel.model.ServiceMessage;
import com.torlarel.util.MessageHeaderHelper;
import com.torlarel.util.MessageHelper;
import com.torlarel.util.ParameterHelper;
import com.torlarel.util.WebUtil;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpConnector implements Connector {

	private static Log log = LogFactory.getLog(HttpConnector.class);

	/**
	 * Field initializers run on every construction, so a non-numeric timeout property makes
	 * Integer.parseInt throw and the connector cannot be created.
	 */
	private int connectTimeout = Integer
			.parseInt(ParameterHelper.getPropVaule("http.connection.timeout"));
	private int readTimeout = Integer
			.parseInt(ParameterHelper.getPropVaule("http.socket.timeout"));
	private String url = ParameterHelper.getPropVaule("http.url");
	private String charSet = ParameterHelper.getPropVaule("http.charSet");

	@Override
	public void send(ServiceMessage request) {
		String contentParam = MessageHelper.generateServiceMessage(request,
				charSet);
		log.info("Send HttpResponseMessage : " + contentParam);
		try {
			WebUtil.doPost(url, contentParam, charSet, connectTimeout,
					readTimeout);
		} catch (IOException e) {
			// The failure is only printed, so the caller of send gets no signal that the post did
			// not go through.
			e.printStackTrace();
		}

	}

	@Override
	public ServiceMessage sendAndReceive(ServiceMessage request) {
		String contentParam = MessageHelper.generateServiceMessage(request,
				charSet);
		log.info("Send HttpResponseMessage : " + contentParam);
		String textMessage;
		try {
			textMessage = WebUtil.doPost(url, contentParam, charSet,
					connectTimeout, readTimeout);
			log.info("Receive HttpResponseMessage : " + textMessage);
			return MessageHeaderHelper.toServiceMessage(textMessage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException, so null here means a transport failure, not an empty
		// reply.
		return null;
	}

	@Override
	public String sendAndReceive(String contentParam) {
		log.info("Send HttpResponseMessage : " + contentParam);
		String textMessage;
		try {
			textMessage = WebUtil.doPost(url, contentParam, charSet,
					connectTimeout, readTimeout);
			log.info("Receive HttpResponseMessage : " + textMessage);
			return textMessage;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public String getUrl() {
		return url;
	}

	public String getCharSet() {
		return charSet;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}
}
