package com.ibm.ad.internal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts passwords so that files never hold them in clear.
 */
public class PasswordUtils {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecretKeySpec KEY = new SecretKeySpec(
			"ad.createdb.key!".getBytes(StandardCharsets.US_ASCII), "AES");
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Encrypts a password with AES and a fresh IV.
	 *
	 * @param password the password, may be null
	 * @return the IV followed by the cipher text, as Base64 text; "" for a null password
	 */
	public static String encrypt(String password) {
		if (password == null) {
			return "";
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(
					ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot encrypt the password", e);
		}
	}
}
