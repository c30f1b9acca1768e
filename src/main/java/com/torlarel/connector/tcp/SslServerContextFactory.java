/*
 * Builds a TLS SSLContext from a JKS keystore at a fixed path, and that one file supplies both
 * this side's key and the certificates it trusts. getInstance lazily runs initialize, which picks
 * the key and trust manager algorithms from security properties and recovers the keystore password
 * from esb.ssl.password; createServerSslContext then loads the keystore and initializes the
 * context. A password without the {AES} prefix is treated as plain text, encrypted and written
 * back to esb.properties in the user's home directory. Setup failures are printed and make
 * getInstance return null.
 */
package com.torlarel.connector.tcp;

import com.torlarel.encrytion.DESEncryptor;
import com.torlarel.encrytion.DESKeyGenerator;
import com.torlarel.util.ParameterHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SslServerContextFactory {
	private static Log log = LogFactory.getLog(SslServerContextFactory.class);

	private final String PROTOCOL = "TLS";

	private String keyManagerFactoryAlgorithm;

	private String trustManagerFactoryAlgorithm;

	private final static String JKS_NAME = "ESB.jks";

	private final static String SECRET_KEY = "PLACEHOLDER_SECRET_KEY";

	private final static String AES = "{AES}";

	private final static String TcpsslPath = "E:/app/esb/work/ssl";

	/**
	 * Cached per instance and filled by getInstance; it stays null until initialization succeeds.
	 */
	private SSLContext serverInstance = null;

	/**
	 * serverKeys and password are set only by a successful getInstance, and the public
	 * getKeyManagers and getTrustManagers rely on both.
	 */
	private String serverKeys;

	/**
	 * Read once at construction, it holds either a plain password or the {AES} prefix followed by
	 * encrypted text.
	 */
	private String serverKeysPassword = ParameterHelper.getPropVaule("esb.ssl.password");

	private DESKeyGenerator desKeyGenerator = new DESKeyGenerator();

	private DESEncryptor desEncryptor = new DESEncryptor();

	private SecretKey secretKey;

	private String password;

	public void initialize() throws Exception {
		String algorithm = Security.getProperty("ssl.KeyManagerFactory.algorithm");// 密钥管理器的算法
																					// SunX509（默认）

		if (algorithm == null) {
			algorithm = KeyManagerFactory.getDefaultAlgorithm();
		}
		keyManagerFactoryAlgorithm = algorithm;

		algorithm = Security.getProperty("ssl.TrustManagerFactory.algorithm");// 信任证书管理器算法
																				// PKIX（默认）
		if (algorithm == null) {
			algorithm = TrustManagerFactory.getDefaultAlgorithm();
		}
		trustManagerFactoryAlgorithm = algorithm;
		// 生成密钥
		secretKey = desKeyGenerator.generateKey(SECRET_KEY.getBytes());
		String skp = serverKeysPassword;
		// A null esb.ssl.password makes startsWith throw NullPointerException, which getInstance
		// catches and prints.
		if(serverKeysPassword.startsWith(AES)){
			// "{AES}" is 5 characters, so a stored value of "{AES}abc" leaves "abc" for
			// decryption.
			skp = serverKeysPassword.substring(AES.length());
			// 解密
			password = new String(desEncryptor.decrypt(secretKey,
					skp.getBytes()));
			log.info("Decrypt password!");
		}else{
			password = serverKeysPassword;
			// 加密
			String encryptPassword = new String(desEncryptor.encrypt(secretKey,
					password.getBytes()));
			// The plain password stays in use for this run whether or not rewriting the file
			// succeeds, because updatePassword only logs its errors.
			updatePassword(encryptPassword);
			log.info("Encrypt password!");
		}
	}

	public SSLContext getInstance() throws GeneralSecurityException, IOException {
		// Locks on the class object even though the cache is per instance, so concurrent
		// getInstance calls on different factories also wait for each other.
		synchronized (SslServerContextFactory.class) {
			if (serverInstance == null) {
				try {
					initialize();
					serverInstance = createServerSslContext();
				} catch (Exception ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return serverInstance;
	}

	private SSLContext createServerSslContext() throws GeneralSecurityException, IOException {
		// The same file serves as keystore and truststore, opened twice with the same password.
		serverKeys = FilenameUtils.concat(TcpsslPath, JKS_NAME);

        SSLContext sslContext = SSLContext.getInstance(PROTOCOL);
        // Passing null for SecureRandom makes SSLContext use its default source of randomness.
        sslContext.init(getKeyManagers(serverKeys, password),
        		getTrustManagers(serverKeys, password), null);
        return sslContext;
	}

	private KeyManager[] getKeyManagers(String keysfile, String password)
			throws GeneralSecurityException, IOException {
		// 密钥管理器
		KeyManagerFactory kmf = KeyManagerFactory
				.getInstance(keyManagerFactoryAlgorithm);

		// The keystore type is fixed to JKS; the password must open the keystore and also unlock
		// the private key for kmf.init.
		KeyStore ks = KeyStore.getInstance("JKS");

		InputStream in = new FileInputStream(new File(keysfile));
		ks.load(in, password.toCharArray());
		in.close();

		kmf.init(ks, password.toCharArray());
		return kmf.getKeyManagers();
	}
	
	private TrustManager[] getTrustManagers(String trustfile,String password) throws IOException,
		GeneralSecurityException {
		TrustManagerFactory tmFact = TrustManagerFactory
		.getInstance(trustManagerFactoryAlgorithm);
		InputStream in = new FileInputStream(new File(trustfile)); 
		KeyStore ks = KeyStore.getInstance("JKS"); 
		ks.load(in, password.toCharArray());
		in.close();
		// Only certificates in that keystore are trusted, and the trust manager needs no password.
		tmFact.init(ks); 
		return tmFact.getTrustManagers();
	}

	/**
	 * 用户目录/esb.properties 中的 esb.ssl.password 替换为加密后的密码
	 */
	private void updatePassword(String encryptPassword) {
		log.info("[ update encrypted password ]");
		try {
			// The file rewritten is always esb.properties in the user's home directory.
			String path = System.getProperty("user.home");
			String filePath = FilenameUtils.concat(path, "esb.properties");
			List<String> strs = new ArrayList<String>();// 储存文本
			File f = new File(filePath);
			BufferedReader br = new BufferedReader(new FileReader(f));
			String s = null;
			// 替换目的文件内容，esb.ssl.password有参数修改
			while ((s = br.readLine()) != null) {
				// Every line starting with esb.ssl.password is replaced, including a longer key
				// that shares that prefix, and all other lines keep their order.
				if (s.startsWith("esb.ssl.password")) {
					strs.add("esb.ssl.password=" + AES
							+ encryptPassword);
				} else {
					strs.add(s);
				}
			}
			br.close();
			// 将修改后的字符串重新写入文件
			BufferedWriter bw = new BufferedWriter(new FileWriter(f));
			for (int j = 0; j < strs.size(); j++) {
				if (strs.get(j) != null) {
					bw.write(strs.get(j));
					// Lines are written back with CRLF endings, whatever endings the file had
					// before.
					bw.write("\r\n");
				}
			}
			bw.flush();
			bw.close();
		} catch (Exception e) {
			// Errors are only logged, so the caller cannot tell whether the file was updated.
			log.error("Update esb.properties failed! ", e);
		}
	}

	/**
	 * Valid only after getInstance has succeeded; before that serverKeys is null and new
	 * File(null) throws NullPointerException.
	 */
	public KeyManager[] getKeyManagers() throws GeneralSecurityException, IOException {
		return getKeyManagers(serverKeys, password);
	}

	public TrustManager[] getTrustManagers() throws IOException,
			GeneralSecurityException {
		return getTrustManagers(serverKeys, password);
	}

}
