/*
 * Turns encrypted ids back into text: decrypt splits its input into IV and ciphertext and gets the
 * key from readKey, which reads the raw resource again on every call.
 */
package com.ralbetec.ads.commons;

import android.content.Context;

import com.ralbetec.ads.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the confirm and reward ids the ad server sends: AES/CBC/PKCS5Padding, the first 16
 * bytes are the IV, the key is the hex line of the raw resource publickey.
 */
public class AESUtil {

	/**
	 * An input of 48 bytes gives 32 ciphertext bytes, which decrypt to 16 to 31 bytes once the
	 * padding is stripped; an input shorter than 16 bytes makes IvParameterSpec throw
	 * IllegalArgumentException.
	 */
	public static String decrypt(Context context, byte[] data) throws UnsupportedEncodingException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(readKey(context), "AES"),
					new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
		} catch (GeneralSecurityException e) {
			// A wrong key, IV or padding reaches the caller as an unchecked IllegalStateException.
			throw new IllegalStateException("Cannot decrypt the id", e);
		}
	}

	/**
	 * Each hex pair of the trimmed first line becomes one byte: "0aff" gives {10, -1}, because
	 * parseInt yields 255 and the cast wraps it. Thirty-two hex characters make a 16-byte AES-128
	 * key, and the halving drops an odd trailing character.
	 */
	private static byte[] readKey(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources()
					.openRawResource(R.raw.publickey), "UTF-8"));
			String hex = reader.readLine().trim();
			reader.close();
			byte[] key = new byte[hex.length() / 2];
			for (int i = 0; i < key.length; i++) {
				key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return key;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
