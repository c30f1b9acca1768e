/*
 * Exercises DES encryption of raw bytes and message content, and MD5 and SM3 digests of messages,
 * all through SecurityHelper; the digest tests write their settings to the home file before each
 * call.
 */
package com.torlarel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torlarel.EsbSettings;
import com.torlarel.encrytion.DESEncryptor;
import com.torlarel.encrytion.DESKeyGenerator;
import com.torlarel.model.DefaultServiceMessage;

import java.io.File;

import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class SecurityHelperTest {

	@Test
	public void desRoundTrips() throws Exception {
		SecretKey key = new DESKeyGenerator().generateKey("8bytekey".getBytes());
		DESEncryptor encryptor = new DESEncryptor();
		byte[] secret = encryptor.encrypt(key, "password".getBytes());
		assertEquals("password", new String(encryptor.decrypt(key, secret)));
		assertEquals("password", new String(SecurityHelper.decrypt(key, secret)));
		// Decrypting with a different key must give null rather than throw.
		assertNull(encryptor.decrypt(new DESKeyGenerator().generateKey("otherkey".getBytes()), secret));

		DefaultServiceMessage message = new DefaultServiceMessage();
		message.setContent("报文 content");
		// Encrypting a message returns a String whose bytes the DES decryptor turns back into the
		// content in the given charset.
		String encrypted = new SecurityHelper().encrypt(message, key, "UTF-8");
		assertNotEquals("报文 content", encrypted);
		assertEquals("报文 content", new String(encryptor.decrypt(key, encrypted.getBytes()), "UTF-8"));
		assertArrayEquals(SecurityHelper.decrypt(key, SecurityHelper.encrypt(key, new byte[] { 1, 2, 3 })),
				new byte[] { 1, 2, 3 });

		// Binary content, including bytes invalid in UTF-8, must come back byte for byte, so byte
		// content is not passed through the charset.
		byte[] binary = { (byte) 0xff, (byte) 0xfe, 0, (byte) 0x80 };
		message.setContent(binary);
		assertArrayEquals(binary, encryptor.decrypt(key, new SecurityHelper().encrypt(message, key, "UTF-8").getBytes()));
	}

	@Test
	public void md5DigestCoversContentAttachmentsOrBoth() throws Exception {
		File dir = new File(EsbSettings.home(), "files");
		FileUtils.writeStringToFile(new File(dir, "a.txt"), "attachment A", "UTF-8");
		FileUtils.writeStringToFile(new File(dir, "sub/b.txt"), "attachment B", "UTF-8");
		DefaultServiceMessage message = new DefaultServiceMessage();
		message.setContent("content");
		message.setAttachments(new String[] { "a.txt", "sub/b.txt" });

		// digestType 1 covers the content, 2 the attachments read from localFileDir in the listed
		// order, and 3 the content followed by them.
		String[] expected = { "content", "attachment Aattachment B", "contentattachment Aattachment B" };
		for (int type = 1; type <= 3; type++) {
			EsbSettings.write("digestType", String.valueOf(type), "localFileDir", dir.getAbsolutePath());
			SecurityHelper.genDigest(message, "UTF-8");
			// The stored digest is the Base64 of the MD5 of that text, and checkDigest must accept
			// it.
			assertEquals("digestType " + type, Base64.encodeBase64String(DigestUtils.md5(expected[type - 1])),
					message.getBase64Digest());
			assertTrue("digestType " + type, SecurityHelper.checkDigest(message, "UTF-8"));
		}
		// With digestType still 3, changed content must fail the check; the byte-array form must
		// likewise reject bytes whose MD5 differs from the given digest.
		message.setContent("altered");
		assertFalse(SecurityHelper.checkDigest(message, "UTF-8"));
		assertFalse(SecurityHelper.checkDigest("altered".getBytes(), DigestUtils.md5("content")));
	}

	@Test
	public void sm3DigestChecksTheContent() throws Exception {
		EsbSettings.write("digestType", "1");
		DefaultServiceMessage message = new DefaultServiceMessage();
		message.setContent("abc");
		// With digestType 1, the SM3 digest of abc is stored as Base64 in base64Digest.
		SecurityHelper.genSoftDigest(message, "UTF-8");
		assertEquals("Zsfw9GLu7dnR8tRr3BDk4kFnxIdc8veiKX2gK49LqOA=", message.getBase64Digest());
		assertTrue(SecurityHelper.checkSoftDigest(message, "UTF-8"));

		message.setContent("abd");
		assertFalse(SecurityHelper.checkSoftDigest(message, "UTF-8"));

		// Byte content is digested as its bytes, so a digest of 0xff must not check against 0xfe.
		message.setContent(new byte[] { (byte) 0xff });
		SecurityHelper.genSoftDigest(message, "UTF-8");
		message.setContent(new byte[] { (byte) 0xfe });
		assertFalse(SecurityHelper.checkSoftDigest(message, "UTF-8"));
	}
}
