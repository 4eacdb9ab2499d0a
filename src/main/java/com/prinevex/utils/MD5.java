/*
 * Turns text into its MD5 digest as 32 lowercase hex characters, encoding the text as UTF-8 first.
 */
package com.prinevex.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5 {

	/**
	 * 返回文字（UTF-8）的MD5，32位小写十六进制
	 */
	public static String encrypByMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
				// digits, so byte 0x0a becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is an algorithm every Java platform must provide, so the checked exception is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
