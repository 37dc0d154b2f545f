package unnamed;

import android.util.Base64;

/**
 * Standard Base64 ('+' and '/', '=' padding, no line breaks) for the RSA keys and the data
 * exchanged with the billing server.
 */
public final class Base64Codec2 {

	private Base64Codec2() {
	}

	public static byte[] encode(byte[] data) {
		// NO_WRAP keeps the output on one line with no trailing newline. For example, 3 bytes give
		// 4 characters.
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
