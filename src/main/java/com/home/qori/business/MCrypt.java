package com.home.qori.business;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with the key and IV that the app's data and media servers share with
 * it. The package name, encrypted and hex-encoded, is sent to them as cat_ext.
 */
public class MCrypt {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String SECRET_KEY = "q0r1AppDataKey16";
	private static final String IV = "q0r1AppDataIv016";

	private final SecretKeySpec keySpec;
	private final IvParameterSpec ivSpec;

	public MCrypt() {
		keySpec = new SecretKeySpec(SECRET_KEY.getBytes(UTF8), "AES");
		ivSpec = new IvParameterSpec(IV.getBytes(UTF8));
	}

	/**
	 * Encrypts the UTF-8 bytes of text. Throws when text is null or empty, or the cipher fails.
	 */
	public byte[] encrypt(String text) throws Exception {
		if (text == null || text.length() == 0) {
			throw new Exception("Empty string");
		}
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(text.getBytes(UTF8));
	}

	/**
	 * Lower-case hex of the bytes, two digits each; null gives null.
	 */
	public static String bytesToHex(byte[] data) {
		if (data == null) {
			return null;
		}
		final char[] digits = "0123456789abcdef".toCharArray();
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = digits[(data[i] >> 4) & 0x0f];
			out[i * 2 + 1] = digits[data[i] & 0x0f];
		}
		return new String(out);
	}
}
