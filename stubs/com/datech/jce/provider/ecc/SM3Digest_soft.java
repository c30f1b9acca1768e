/*
 * Stand-in for the vendor's SM3 software digest of its JCE provider, which no registry serves:
 * only the members SecurityHelper calls, the digest computed by BouncyCastle's SM3Digest.
 */
package com.datech.jce.provider.ecc;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Base64;

public class SM3Digest_soft {

	private final SM3Digest digest = new SM3Digest();

	public void update(byte[] in, int inOff, int len) {
		digest.update(in, inOff, len);
	}

	/**
	 * Writes the Base64 text of the digest (44 bytes) into out at outOff and resets the digest.
	 */
	public int doFinal(byte[] out, int outOff) {
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		byte[] text = Base64.encode(hash);
		System.arraycopy(text, 0, out, outOff, text.length);
		return text.length;
	}
}
