package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of text under a text key; the cipher text is standard Base64. The key
 * text must be 16, 24 or 32 bytes long.
 */
public final class AesUtil {

	private AesUtil() {
	}

	public static String encrypt(String key, String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key length counts UTF-8 bytes: 16 ASCII characters give AES-128. Any other length
		// makes init throw.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return new String(Base64Codec2.encode(cipher.doFinal(plain.getBytes("UTF-8"))));
	}

	public static String decrypt(String key, String cipherText) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		// A wrong key or altered cipher text usually fails the padding check and throws.
		return new String(cipher.doFinal(Base64Codec2.decode(cipherText)), "UTF-8");
	}
}
