/*
 * Wraps Android's Base64 with NO_WRAP, so encoded text never contains line breaks.
 */
package info.meltanix.core.toolkit;

import android.util.Base64;

public class Base64Encoder {
	public static char[] encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
