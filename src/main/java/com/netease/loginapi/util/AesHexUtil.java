package com.netease.loginapi.util;

import android.text.TextUtils;

import com.netease.loginapi.library.exception.CryptoException;
import com.netease.loginapi.library.exception.DecryptException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hex-encoded symmetric encryption helpers. The cipher and key algorithm names come from
 * NELoginJni.getConsts(5) and getConsts(4).
 */
public class AesHexUtil {
    private static final String HEX_DIGITS = "0123456789abcdef";

    public static String emptyStub(String data, String key) {
        return new String();
    }

    /**
     * <ul>
     *     <li><b>method: generateHexKey</b></li>
     *     <li><b>description：generate a random 128-bit key</b></li>
     * </ul>
     * @return hex-encoded key, or null on failure
     */
    public static String generateHexKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(NELoginJni.getConsts(4));
            // 128 bits is 16 key bytes, so the returned string is 32 lowercase hex characters.
            keyGenerator.init(128);
            byte[] keyBytes = keyGenerator.generateKey().getEncoded();
            return toHex(keyBytes);
        } catch (Exception e) {
            // Any failure is logged and ends in a null return rather than an exception.
            Trace.pStack(AesHexUtil.class, e);
        }
        return null;
    }

    /**
     * <ul>
     *     <li><b>method: swapCase</b></li>
     *     <li><b>description: invert case of a String, dropping characters that are not letters</b></li>
     * </ul>
     * @param str string
     * @return inverted string
     */
    public static String swapCase(String str) {
        // Characters that are not letters are skipped, and null input gives an empty string. For
        // example, "aB3c" becomes "AbC".
        StringBuffer buffer = new StringBuffer();
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (Character.isUpperCase(ch)) {
                    ch = Character.toLowerCase(ch);
                } else if (Character.isLowerCase(ch)) {
                    ch = Character.toUpperCase(ch);
                } else {
                    continue;
                }
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /**
     * <ul>
     *     <li><b>method: encrypt</b></li>
     *     <li><b>description: encrypt data with a hex-encoded key</b></li>
     * </ul>
     * @param cs plain text
     * @param hexKey hex-encoded key
     * @return hex-encoded encrypted data
     */
    public static String encrypt(String cs, String hexKey) {
        // An empty or null key fails with "EK0" before any cipher work is done.
        if (TextUtils.isEmpty(hexKey)) {
            throw new CryptoException("EK0");
        } else {
            try {
                Cipher e = Cipher.getInstance(NELoginJni.getConsts(5));
                // Mode 1 is Cipher.ENCRYPT_MODE. The key hex must decode to a key length the
                // cipher accepts.
                e.init(1, new SecretKeySpec(hexToBytes(hexKey), NELoginJni.getConsts(4)));
                return toHex(e.doFinal(cs.getBytes()));
            } catch (Exception e) {
                Trace.p(AesHexUtil.class, Trace.simpleStackTrace(e));
                // Every failure, including a null cs or bad key hex, is logged and rethrown as
                // CryptoException.
                throw new CryptoException(e);
            }
        }
    }

    /**
     * <ul>
     *     <li><b>method: toHex</b></li>
     *     <li><b>description: convert byte to hex string</b></li>
     * </ul>
     * @param buf byte array
     * @return hex string
     */
    private static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        } else {
            // Each byte takes two hex characters, so this capacity is exact.
            StringBuffer result = new StringBuffer(buf.length * 2);

            for (int i = 0; i < buf.length; ++i) {
                appendHexByte(result, buf[i]);
            }

            return result.toString();
        }
    }

    private static void appendHexByte(StringBuffer buf, byte b) {
        // Masking with 15 after the shift drops the sign extension, so byte -91 (0xa5) gives "a5".
        buf.append("0123456789abcdef".charAt(b >> 4 & 15));
        buf.append("0123456789abcdef".charAt(b & 15));
    }

    /**
     * <ul>
     *     <li><b>method: decrypt</b></li>
     *     <li><b>description: decrypt hex-encoded data with a hex-encoded key</b></li>
     * </ul>
     * @param cs hex-encoded encrypted data
     * @param hexKey hex-encoded key
     * @return decrypted UTF-8 text
     */
    public static String decrypt(String cs, String hexKey) {
        // An empty or null key fails with "DK0". All other failures, including bad hex, become
        // DecryptException.
        if (TextUtils.isEmpty(hexKey)) {
            throw new CryptoException("DK0");
        } else {
            String simpleTrace = null;
            try {
                byte[] data = hexToBytes(cs);
                Cipher e = Cipher.getInstance(NELoginJni.getConsts(5));
                // Mode 2 is Cipher.DECRYPT_MODE. A wrong key or corrupted data fails in doFinal.
                e.init(2, new SecretKeySpec(hexToBytes(hexKey), NELoginJni.getConsts(4)));
                data = e.doFinal(data);
                return new String(data, "UTF-8");
            } catch (Exception e) {
                simpleTrace = Trace.simpleStackTrace(e);
                Trace.p(AesHexUtil.class, simpleTrace);
                throw new DecryptException(e);
            }
        }
    }

    /**
     * <ul>
     *     <li><b>method: hexToBytes</b></li>
     *     <li><b>description: hex string to byte</b></li>
     * </ul>
     * @param hex hex string
     * @return byte array
     */
    public static byte[] hexToBytes(String hex) {
        // Each pair of characters becomes one byte, and an odd trailing character is ignored, so
        // "0a1" gives {0x0a}. A non-hex pair throws NumberFormatException, and null throws
        // NullPointerException.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; ++i) {
            // byteValue keeps the low 8 bits, so "ff" becomes -1.
            result[i] = new Integer(Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16)).byteValue();
        }
        return result;
    }

}
