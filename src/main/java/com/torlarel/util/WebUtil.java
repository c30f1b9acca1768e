/*
 * Sends the content as a text/plain POST in the given charset and returns the response body
 * decoded with the same charset.
 */
package com.torlarel.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * HTTP POST through HttpURLConnection.
 */
public class WebUtil {

	public static String doPost(String url, String content, String charset,
			int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Both timeouts are in milliseconds, as HttpURLConnection takes them; zero means wait
			// without limit.
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestProperty("Content-Type", "text/plain;charset=" + charset);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(content.getBytes(charset));
			}
			int status = conn.getResponseCode();
			// Any status outside 2xx throws before the body is read; the disconnect in finally
			// runs on every path.
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP status " + status + " from " + url);
			}
			try (InputStream in = conn.getInputStream()) {
				return IOUtils.toString(in, charset);
			}
		} finally {
			conn.disconnect();
		}
	}
}
