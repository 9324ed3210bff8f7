/*
 * Null-tolerant string helpers: an emptiness test through TextUtils, and UTF-8 URL decoding that
 * passes null through.
 */
package cc.dalrara.app.external.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	// URL解码(UTF-8)
	public static String utf8Decode(String str) {
		if (str == null) {
			return null;
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If the charset is unsupported, the input comes back undecoded.
			return str;
		}
	}
}
