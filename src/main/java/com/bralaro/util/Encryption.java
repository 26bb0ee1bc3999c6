/*
 * Encrypts and decrypts UTF-8 text with DES in ECB mode with PKCS5 padding. The key is made from
 * the UTF-8 bytes of DES_KEY, and the cipher text is carried as Base64 without line breaks.
 */
package com.bralaro.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES, as Base64 text, for the SDK config kept on the device ("sdk_config_str").
 */
public class Encryption {
	private static final String DES_KEY = "DES_KEY_PLACEHOLDER";

	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses only the first 8 bytes of the key and throws if there are fewer.
		cipher.init(mode, factory.generateSecret(new DESKeySpec(DES_KEY.getBytes("UTF-8"))));
		return cipher;
	}

	public static String encryptDES(String text) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decryptDES(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}
}
