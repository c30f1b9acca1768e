/*
 * HTTP transport built on OkHttp. Each method posts a text/html body to the URL in http.url, and
 * the two request-reply forms decode the reply with http.charSet. Each connector instance creates
 * one OkHttpClient with its own connection pool, and every call on that instance reuses it. Unlike
 * HttpConnector, the URL and charset are read again from properties on every call, and failures
 * are logged and turned into null.
 */
package com.torlarel.connector.http;

import com.torlarel.connector.Connector;
import com.torlarel.model.ServiceMessage;
import com.torlarel.util.MessageHeaderHelper;
import com.torlarel.util.MessageHelper;
import com.torlarel.util.ParameterHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OkHttpConnector implements Connector {
	private static Log log = LogFactory.getLog(OkHttpConnector.class);

	public static final MediaType mediaType = MediaType.parse("text/html");

	/**
	 * Built during construction, so a non-numeric timeout property makes the constructor throw; a
	 * value of 30 means 30 seconds for connecting and 30 seconds for each read.
	 */
	private OkHttpClient client = new OkHttpClient.Builder()
			.connectionPool(new ConnectionPool())
			.connectTimeout(
					Integer.parseInt(ParameterHelper
							.getPropVaule("http.connection.timeout")),
					TimeUnit.SECONDS)
			.readTimeout(
					Integer.parseInt(ParameterHelper
							.getPropVaule("http.socket.timeout")),
					TimeUnit.SECONDS).build();

	@Override
	public void send(ServiceMessage request) {
		String message = MessageHelper.generateServiceMessage(request,
				ParameterHelper.getPropVaule("http.charSet"));
		log.info("OkTcp connector send request : " + message);
		// The media type names no charset, so OkHttp encodes the body as UTF-8; http.charSet is
		// only handed to MessageHelper and used to decode replies.
		RequestBody body = RequestBody.create(mediaType, message);
		String url = ParameterHelper.getPropVaule("http.url");
		Request okrequest = new Request.Builder().url(url).post(body).build();
		try {
			// execute
			Response response = client.newCall(okrequest).execute();
			if (!response.isSuccessful()) {
				log.error("OkHttpConnector Send Msg Failed!");
			}
			// Closing releases the connection back to the pool, because the body is never read
			// here.
			response.close();
		} catch (IOException e) {
			log.error("OkHttpConnector Send Msg Failed! " + e);
		}

	}

	@Override
	public ServiceMessage sendAndReceive(ServiceMessage request) {
		String message = MessageHelper.generateServiceMessage(request,
				ParameterHelper.getPropVaule("http.charSet"));
		RequestBody body = RequestBody.create(mediaType, message);
		String url = ParameterHelper.getPropVaule("http.url");
		Request okrequest = new Request.Builder().url(url).post(body).build();
		Response response;
		String textMessage = null;
		try {
			// execute
			response = client.newCall(okrequest).execute();
			if (!response.isSuccessful()) {
				log.error("OkHttpConnector sendAndReceive Msg Failed!");
				// Closed explicitly because this path skips reading the body, which would
				// otherwise keep the pooled connection held.
				response.close();
				return null;
			}
			// response Message
			textMessage = new String(response.body().bytes(),
					ParameterHelper.getPropVaule("http.charSet"));
			log.info("OkHttp connector receive response : " + textMessage);
		} catch (Exception e) {
			log.error("OkHttpConnector sendAndReceive Msg Failed! " + e);
			return null;
		}

		// change message to ServiceMessage
		return MessageHeaderHelper.toServiceMessage(textMessage);
	}

	@Override
	public String sendAndReceive(String message) {
		RequestBody body = RequestBody.create(mediaType, message);
		String url = ParameterHelper.getPropVaule("http.url");
		Request okrequest = new Request.Builder().url(url).post(body).build();
		Response response;
		String textMessage = null;
		try {
			// execute
			response = client.newCall(okrequest).execute();
			if (!response.isSuccessful()) {
				log.error("OkHttpConnector sendAndReceive Msg Failed!");
				response.close();
				return null;
			}
			// response Message
			textMessage = new String(response.body().bytes(),
					ParameterHelper.getPropVaule("http.charSet"));
			log.info("OkHttp connector receive response : " + textMessage);
		} catch (IOException e) {
			log.error("OkHttpConnector sendAndReceive Msg Failed! " + e);
			return null;
		}
		return textMessage;
	}
}
