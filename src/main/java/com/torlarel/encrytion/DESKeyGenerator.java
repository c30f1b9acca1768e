/*
 * Builds DES SecretKey objects, either freshly random or from given key bytes, and logs the cause
 * and returns null when the provider or the input is rejected.
 */
package com.torlarel.encrytion;

import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DESKeyGenerator implements KeyGenerator {
	private static Log log = LogFactory.getLog(DESKeyGenerator.class);

	@Override
	public SecretKey generateKey() {
		try {
			javax.crypto.KeyGenerator keyGenerator = javax.crypto.KeyGenerator
					.getInstance(ALGORITHM_DES);
			SecureRandom random = new SecureRandom();
			// Only the random source is set, so the key size is the provider's DES default.
			keyGenerator.init(random);
			return keyGenerator.generateKey();
		} catch (Exception e) {
			log.error("Generate the key for DES failed", e);
		}
		return null;
	}

	@Override
	public SecretKey generateKey(byte[] key) {
		try {
			// DESKeySpec reads the first 8 bytes of the array and throws if there are fewer, which
			// ends in a null result here.
			KeySpec keySpec = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance(ALGORITHM_DES);
			return keyFactory.generateSecret(keySpec);
		} catch (Exception e) {
			log.error("Generate the key for DES failed", e);
		}
		return null;
	}

}
