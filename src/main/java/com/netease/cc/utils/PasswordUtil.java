/*
 * Turns a password string into its MD5 digest as hex text; one static method, no state.
 */
package com.netease.cc.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordUtil {

    /**
     * Room and channel passwords travel as the lower-case hex MD5 of their UTF-8 bytes.
     */
    public static String encode(String password) {
        try {
            // A null password throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xFF gives 0..255 and %02x pads to two digits, e.g. 10 gives "0a", so 16
                // digest bytes always give 32 characters.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // The standard Java platform always provides MD5 and UTF-8, so these checked
            // exceptions become unchecked.
            throw new IllegalStateException(e);
        }
    }
}
