package com.evvevik.util.crypto.cipher;

/**
 * Cipher of the middleware packets: a byte-permutation stream cipher keyed by
 * ServerConfig.cipherKey. The key schedule shuffles a permutation of 0..255 with the key bytes;
 * each data byte is XORed with the next byte the permutation generates. Decrypting repeats
 * the same XOR.
 */
public final class AppInitializer {
	private static int[] identity = null;

	/**
	 * One-time set-up of the starting permutation; later calls do nothing.
	 */
	public static synchronized void initialize() {
		if (identity == null) {
			identity = new int[256];
			for (int i = 0; i < 256; i++) {
				identity[i] = i;
			}
		}
	}

	public static byte[] encrypt(byte[] data, byte[] key) {
		int[] state = identity.clone();
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + state[i] + (key[i % key.length] & 0xff)) & 0xff;
			swap(state, i, j);
		}
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + state[i]) & 0xff;
			swap(state, i, j);
			out[n] = (byte) (data[n] ^ state[(state[i] + state[j]) & 0xff]);
		}
		return out;
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		return encrypt(data, key);
	}

	private static void swap(int[] state, int i, int j) {
		int t = state[i];
		state[i] = state[j];
		state[j] = t;
	}
}
