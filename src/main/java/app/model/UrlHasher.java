/*
 * Turns a string into a fixed-length file name: the MD5 digest of its UTF-8 bytes, written as 32
 * lower-case hex characters.
 */
package app.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names files after their url: the lower-case hex MD5 of the string's UTF-8 bytes.
 */
public class UrlHasher {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Each of the 16 digest bytes becomes exactly two characters. For example, byte -1 is
            // masked to 255 and written "ff", and byte 10 is written "0a".
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so this path means a broken
            // runtime and is not reported as a checked error. A null text throws earlier, at
            // getBytes.
            throw new IllegalStateException(e);
        }
    }
}
