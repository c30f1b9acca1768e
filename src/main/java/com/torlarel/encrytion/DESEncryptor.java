/*
 * Encrypts and decrypts bytes with DES under a supplied key, carrying the ciphertext as Base64
 * bytes. encrypt returns Base64 of the cipher output, and decrypt expects that form. Both log the
 * cause and return null when any step fails.
 */
package com.torlarel.encrytion;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DESEncryptor implements Encryptor{
	private static Log log = LogFactory.getLog(DESEncryptor.class);

	@Override
	public byte[] encrypt(SecretKey key, byte[] input) {
		try{
			// The bare algorithm name leaves mode and padding to the provider's DES default.
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			SecureRandom random = new SecureRandom();
			cipher.init(Cipher.ENCRYPT_MODE, key, random);
			return Base64.encodeBase64(cipher.doFinal(input));
		}catch (Exception e) {
			log.error("Encrypt failed!",e);
		}
		return null;
	}

	@Override
	public byte[] decrypt(SecretKey key, byte[] input) {
		// Base64 decoding comes before the cipher, so the input must be what encrypt produced.
		input = Base64.decodeBase64(input);
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			SecureRandom random = new SecureRandom();
			cipher.init(Cipher.DECRYPT_MODE, key, random);
			return cipher.doFinal(input);
		} catch (Exception e) {
			log.error("Decrypt failed!",e);
		}

		return null;
	}
	

}
