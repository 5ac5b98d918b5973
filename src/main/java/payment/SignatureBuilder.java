/*
 * Appends a signature to a string: the text, a bar, then the lowercase hex MD5 of the text
 * followed by KEY. For example, "a" becomes "a|" followed by 32 hex digits.
 */
package payment;

import java.security.MessageDigest;

/**
 * 请求内容签名：原文|MD5(原文+签名密钥)
 */
public class SignatureBuilder {
	public static final String KEY = "jianzao2-sign";

	public String sign(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((s + KEY).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes as two hex digits rather than a
				// sign-extended value.
				hex.append(String.format("%02x", b & 0xff));
			}
			return s + "|" + hex;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
