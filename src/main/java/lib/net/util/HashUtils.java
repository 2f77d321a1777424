/*
 * Encodes the input as UTF-8, digests it with MD5, and writes each of the 16 bytes as two
 * lowercase hex digits, giving a 32-character string.
 */
package lib.net.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digest (MD5, lowercase) used to sign request parameters and URLs.
 */
public class HashUtils {

    public static String hash(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte unsigned and zero-padded; for example, byte -1 becomes "ff"
                // and byte 5 becomes "05".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
