/*
 * Thin wrapper over the platform encoder for byte arrays.
 */
package cc.dalrara.app.external.secure;

public class Base64 {

	// 标准Base64, 不换行
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
