package com.soldevia.tool;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the gesture pattern; the hex result is what "gesturePass" stores.
 */
public class Md5Utils {

	/**
	 * 返回 text + salt 的 UTF-8 字节的 MD5，小写十六进制
	 */
	public String toMd5(String text, String salt) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(text + salt).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps the signed byte to 0..255, so %02x always gives two digits. For
				// example, -1 gives "ff" and 10 gives "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these are rethrown unchecked
			// instead of being returned as a value.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
