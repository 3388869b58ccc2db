/*
 * Encrypts and decrypts byte arrays with AES in CBC mode. Both calls derive the key the same way
 * from salt, iterations and password, so all three must match for a round trip.
 */
package info.meltanix.core.toolkit;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES/CBC with a random IV stored in front of the cipher text.
public class AESEncryptor {
	public static byte[] encrypt(byte[] salt, int iterations, String password, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// No IV is passed, so the cipher makes a random one, and getIV reads it back for the
		// output.
		cipher.init(Cipher.ENCRYPT_MODE, key(salt, iterations, password));
		byte[] iv = cipher.getIV();
		byte[] text = cipher.doFinal(data);
		// The output is the 16-byte IV followed by the cipher text; for example, 10 bytes of data
		// pad to 16, giving 32 bytes in all.
		byte[] res = Arrays.copyOf(iv, iv.length + text.length);
		System.arraycopy(text, 0, res, iv.length, text.length);
		return res;
	}

	public static byte[] decrypt(byte[] salt, int iterations, String password, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The first 16 bytes are taken as the IV, so data shorter than that throws; a wrong key
		// usually fails the padding check in doFinal.
		cipher.init(Cipher.DECRYPT_MODE, key(salt, iterations, password), new IvParameterSpec(data, 0, 16));
		return cipher.doFinal(data, 16, data.length - 16);
	}

	// The key is SHA-256 over the salt and the password, repeated iterations times.
	private static SecretKeySpec key(byte[] salt, int iterations, String password) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] key = password.getBytes("UTF-8");
		// With iterations at 0 the raw password bytes become the key, and init then throws unless
		// they are 16, 24 or 32 bytes long.
		for (int i = 0; i < iterations; i++) {
			md.update(salt);
			// Each round hashes the salt followed by the previous key, so from one round on the
			// key is 32 bytes, making it AES-256.
			key = md.digest(key);
		}
		return new SecretKeySpec(key, "AES");
	}
}
