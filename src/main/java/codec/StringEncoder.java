/*
 * Turns a string into single-line Base64 of its UTF-8 bytes for form parameters.
 */
package codec;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 提交给服务器的参数编码：UTF-8字节的Base64
 */
public class StringEncoder {
	public String encode(String s) {
		return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
