/*
 * Encrypts text with AES in CBC mode, using a key and IV made from the bytes of two strings, and
 * converts between byte arrays and lowercase hex strings. encrypt pads the text with spaces to a
 * multiple of 16 bytes before ciphering, because the cipher adds no padding of its own. decrypt
 * turns hex back into bytes before deciphering. Both re-initialise the one shared Cipher with the
 * same key and IV on every call.
 */
package id.pelvetia.com.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    public AesCipher(String ivKey, String secretKey) {
        iv = new IvParameterSpec(ivKey.getBytes());
        k = new SecretKeySpec(secretKey.getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    private Cipher cipher;
    private IvParameterSpec iv;
    private SecretKeySpec k;

    // The cipher runs without padding, so the text is filled up with spaces to a whole block
    private static String padToBlockSize(String text) {
        // Counts bytes, not characters, so the padded byte length comes out a multiple of 16.
        // Example: 5 bytes gives 16 - 5 = 11 spaces, and an exact 16 bytes gives 16 - 0 = 16, so a
        // full block of spaces is added and at least one space always is.
        int i = 16 - text.getBytes().length % 16;
        int j = 0;
        while (j < i) {
            text = text + ' ';
            j++;
        }
        return text;
    }

    public final byte[] encrypt(String text) throws Exception {
        if ((text == null) || (text.length() == 0))
            throw new Exception("Empty string");
        try {
            // Init runs on every call, so each message starts from the same IV rather than from
            // the previous call's state.
            cipher.init(Cipher.ENCRYPT_MODE, k, iv);
            byte[] result = cipher.doFinal(padToBlockSize(text).getBytes());
            return result;
        } catch (Exception e) {
            // Any failure is rethrown as a plain Exception that keeps only the message.
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

    private byte[] decrypt(String hexText) throws Exception {
        if ((hexText == null) || (hexText.length() == 0))
            throw new Exception("Empty string");
        try {
            cipher.init(Cipher.DECRYPT_MODE, k, iv);
            byte[] result = cipher.doFinal(fromHex(hexText));
            return result;
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }

    /**
     * Reads two hex digits per byte. For example "0aff" gives {10, -1}. A trailing odd digit is
     * dropped, and input under two characters gives null.
     */
    private static byte[] fromHex(String hex) {
        int i = 0;
        byte[] result = null;
        if ((hex != null) && (hex.length() >= 2)) {
            int j = hex.length() / 2;
            byte[] bytes = new byte[j];
            while (i < j) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, 2 + i * 2), 16);
                i++;
            }
            result = bytes;
        }
        return result;
    }

    /**
     * Writes two lowercase hex digits per byte, adding a leading zero below 16, so 10 becomes "0a"
     * and -1 becomes "ff". Null gives null and an empty array gives "".
     */
    public static String toHex(byte[] bytes) {
        String str;
        if (bytes == null) {
            str = null;
        } else {
            str = "";
            int i = bytes.length;
            for (int j = 0; j < i; j++)
                if ((bytes[j] & 0xFF) < 16)
                    str = str + "0" + Integer.toHexString(0xFF & bytes[j]);
                else
                    str = str + Integer.toHexString(0xFF & bytes[j]);
        }
        return str;
    }
}
