/*
 * Contract for symmetric byte encryption and decryption under a SecretKey.
 */
package com.torlarel.encrytion;

import javax.crypto.SecretKey;

public interface Encryptor {
	
	String ALGORITHM_DES = "DES";

	byte[] encrypt(SecretKey key, byte[] input);
	
	byte[] decrypt(SecretKey key, byte[] input);

}
