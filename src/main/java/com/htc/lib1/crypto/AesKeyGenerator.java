/*
 * Builds a fresh 256-bit AES key from the JCE KeyGenerator seeded by SecureRandom, returning null
 * when no AES provider exists.
 */
package com.htc.lib1.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class AesKeyGenerator {
	public static SecretKey createAesKey() {
		SecureRandom rand = new SecureRandom();

		KeyGenerator kgen = null;
		try {
			kgen = KeyGenerator.getInstance("AES");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			return null;
		}
		// The key size is fixed at 256 bits.
		kgen.init(256, rand);

		SecretKey skey = kgen.generateKey();
		return skey;
	}
}
