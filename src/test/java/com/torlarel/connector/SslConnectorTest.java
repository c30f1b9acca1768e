/*
 * Tests the short-TCP connector over TLS. keytool generates a JKS key pair when the fixed key
 * store file is absent, and the server starts with sslEncrypt on. The connector must echo messages
 * and leave its password encrypted in the home settings.
 */
package com.torlarel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlarel.EsbSettings;
import com.torlarel.model.DefaultServiceMessage;
import com.torlarel.util.ConnectorEnum;
import com.torlarel.util.MessageHelperTest;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import esbserver.EsbServer;

public class SslConnectorTest {

	private static String homeSettings() throws Exception {
		// ISO 8859-1 matches the encoding that Properties.store writes.
		return FileUtils.readFileToString(new File(EsbSettings.home(), "esb.properties"), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void shortTcpOverTlsEncryptsThePasswordAndKeepsWorking() throws Exception {
		File jks = new File("E:/app/esb/work/ssl/ESB.jks");
		if (!jks.exists()) {
			jks.getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "esb", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "JKS",
					"-keystore", jks.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
			assertEquals(0, keytool.waitFor());
		}
		EsbServer server = ConnectorTest.startServer("sslEncrypt", "true", "esb.ssl.password", "changeit");
		try {
			// The password line is put back in plaintext after the server has started, so the
			// connector's first call begins from the plain value; the regex stops at the line end.
			FileUtils.writeStringToFile(new File(EsbSettings.home(), "esb.properties"),
					homeSettings().replaceAll("esb.ssl.password=.*", "esb.ssl.password=changeit"), StandardCharsets.ISO_8859_1);
			Connector connector = ConnectorFactory.createConnector(ConnectorEnum.ShortTcp);
			DefaultServiceMessage message = MessageHelperTest.fullMessage();

			MessageHelperTest.assertSameMessage(message, connector.sendAndReceive(message));
			// After one call the line must read {AES} plus Base64 with a CRLF end, and a second
			// call must still work from that stored form.
			assertTrue(homeSettings(), homeSettings().matches("(?s).*esb\\.ssl\\.password=\\{AES\\}[A-Za-z0-9+/=]+\r\n.*"));
			assertEquals("second call", connector.sendAndReceive("second call"));
		} finally {
			server.stop();
		}
	}
}
