/*
 * Gives the MD5 digest of a string, encoded with the platform default charset, as lowercase
 * hexadecimal.
 */
package app.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] input = text.getBytes(Charset.defaultCharset());
            digest.update(input);
            byte[] output = digest.digest();
            BigInteger bi = new BigInteger(1, output);
            // Padding to 32 digits restores leading zeros that the BigInteger conversion drops.
            return String.format("%032x", bi);
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

}
