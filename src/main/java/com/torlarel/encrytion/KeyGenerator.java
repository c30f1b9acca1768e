/*
 * Contract for producing SecretKeys, either random or from raw bytes.
 */
package com.torlarel.encrytion;

import javax.crypto.SecretKey;

public interface KeyGenerator {

	String ALGORITHM_DES = "DES";
	
	
	
	SecretKey generateKey();
	
	SecretKey generateKey(byte[] key);
}
