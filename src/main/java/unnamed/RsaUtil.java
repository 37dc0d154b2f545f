/*
 * Turns Base64 key text into key objects and uses them to encrypt, decrypt, sign and verify.
 * initKey makes a new key pair and keeps it in a map. getPublicKey and getPrivateKey read that map
 * back as Base64 text, so they need a map made by initKey.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA for the billing server: public keys are standard-Base64 X.509 text, private keys
 * standard-Base64 PKCS#8 text. Encryption uses PKCS#1 v1.5 padding and works block by block, so
 * data longer than one block (key bytes - 11) can be sent; signatures are SHA1withRSA in Base64.
 */
public final class RsaUtil {

	private static final String KEY_ALGORITHM = "RSA";
	private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * These map keys are shared by initKey and the two getters; the getters fail on a map without
	 * them.
	 */
	private static final String PUBLIC_KEY = "RSAPublicKey";
	private static final String PRIVATE_KEY = "RSAPrivateKey";

	private RsaUtil() {
	}

	private static PublicKey toPublicKey(String key) throws Exception {
		X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64Codec2.decode(key));
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(spec);
	}

	private static PrivateKey toPrivateKey(String key) throws Exception {
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64Codec2.decode(key));
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(spec);
	}

	// runs data through the cipher in pieces of at most blockSize bytes
	private static byte[] doBlocks(Cipher cipher, byte[] data, int blockSize) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offset = 0;
		// Empty data never enters the loop and gives an empty array.
		while (offset < data.length) {
			int len = Math.min(blockSize, data.length - offset);
			// Each doFinal resets the cipher, so the same instance can process the next block.
			out.write(cipher.doFinal(data, offset, len));
			offset += len;
		}
		return out.toByteArray();
	}

	private static int keyBytes(Key key) {
		// The key size in bytes, rounded up. For example, a 1024-bit modulus gives (1024 + 7) / 8
		// = 128.
		return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
	}

	public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
		PublicKey key = toPublicKey(publicKey);
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 v1.5 padding takes 11 bytes of each block. With a 1024-bit key, 300 bytes are
		// split 117 + 117 + 66, and the result is 3 × 128 = 384 bytes.
		return doBlocks(cipher, data, keyBytes(key) - 11);
	}

	public static byte[] decryptByPrivateKey(byte[] data, String privateKey) throws Exception {
		PrivateKey key = toPrivateKey(privateKey);
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Ciphertext is cut into whole key-size blocks, so its length must be a multiple of the
		// key size for each piece to decrypt.
		return doBlocks(cipher, data, keyBytes(key));
	}

	public static String sign(byte[] data, String privateKey) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(toPrivateKey(privateKey));
		signature.update(data);
		return new String(Base64Codec2.encode(signature.sign()));
	}

	public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initVerify(toPublicKey(publicKey));
		signature.update(data);
		// A signature that does not match returns false; a malformed one can throw instead.
		return signature.verify(Base64Codec2.decode(sign));
	}

	/**
	 * keySize is the modulus length in bits.
	 */
	public static Map initKey(int keySize) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
		generator.initialize(keySize);
		KeyPair keyPair = generator.generateKeyPair();
		Map keyMap = new HashMap();
		keyMap.put(PUBLIC_KEY, keyPair.getPublic());
		keyMap.put(PRIVATE_KEY, keyPair.getPrivate());
		return keyMap;
	}

	public static String getPrivateKey(Map keyMap) throws Exception {
		Key key = (Key) keyMap.get(PRIVATE_KEY);
		// getEncoded gives PKCS#8 here and X.509 for the public key, the formats that toPrivateKey
		// and toPublicKey read back.
		return new String(Base64Codec2.encode(key.getEncoded()));
	}

	public static String getPublicKey(Map keyMap) throws Exception {
		Key key = (Key) keyMap.get(PUBLIC_KEY);
		return new String(Base64Codec2.encode(key.getEncoded()));
	}
}
