/*
 * Computes MD5 digests of strings, byte arrays, files and streams and renders them as 32-character
 * lowercase hex. String and file entry points funnel into the byte-array or stream versions, and
 * both of those end in padHex32 so that leading zeros dropped by BigInteger are restored.
 */
package app.activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileScanTask {
    public static String md5Hex(String str) {
        // Uses the platform default charset, so the hash of non-ASCII text depends on it.
        return md5Hex(str.getBytes());
    }

    public static String md5Hex(byte[] bytes) {
        // Signum 1 keeps the value positive; a digest whose first byte is 0x0F prints as 31 hex
        // digits and is padded back to 32.
        return padHex32(new BigInteger(1, md5Digest(bytes)).toString(16));
    }

    public static byte[] md5Digest(byte[] bytes) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes, 0, bytes.length);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new byte[]{0};
        }
        return md5.digest();
    }

    public static String md5File(File file, int skip) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
        // The stream is closed by md5Hex; an unopenable file yields null instead.
        return md5Hex(fis, skip);
    }

    public static String md5File(File file) {
        return md5File(file, 0);
    }

    public static String md5Hex(InputStream is, int skipBytes) {
        byte[] buffer = new byte[1024];
        int len;
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            if (skipBytes > 0) {
                // Bytes before the offset are left out of the hash.
                is.skip(skipBytes);
            }
            while ((len = is.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            try { is.close(); } catch (Exception ignored) { }
            return null;
        }
        // The stream has been closed on both the success and failure paths; null means the read
        // failed.
        return padHex32(new BigInteger(1, md5.digest()).toString(16));
    }

    // Left-pads with zeros, or truncates, to exactly 32 characters.
    public static String padHex32(String hex) {
        if (hex.length() == 32) {
            return hex;
        }
        if (hex.length() > 32) {
            return hex.substring(0, 32);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0, missing = 32 - hex.length(); i < missing; ++i) {
            sb.append("0");
        }
        return sb.append(hex).toString();
    }
}
