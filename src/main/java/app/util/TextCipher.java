package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's wire and bundle encoding: the crash-log and text encryption, the
 * decryption of server payloads, the signed request values and the plug-in bundle sections.
 * This is an own simple reversible scheme (bytes XORed with a key stream drawn from a long key,
 * Base64 for text), not the maker's: it cannot read data that the maker's server or bundles
 * wrote. Each encrypt has the decrypt beside it that reads it back.
 */
public class TextCipher {
    // Fixed keys of the forms that carry no key of their own.
    public static final long LOG_KEY = 0x4C4F475F4B455931L;
    public static final long TEXT_KEY = 0x544558545F4B4559L;
    public static final long INFO_KEY = 0x494E464F5F4B4559L;
    public static final long BUNDLE_KEY = 0x42554E444C455F4BL;

    /**
     * XORs data with a key stream drawn from key (xorshift64*), eight bytes a step. The same call
     * undoes it. Returns a new array.
     */
    public static byte[] xorStream(byte[] data, long key) {
        byte[] out = new byte[data.length];
        long state = key ^ 0x9E3779B97F4A7C15L;
        if (state == 0) {
            state = 1;
        }
        long word = 0;
        for (int i = 0; i < data.length; i++) {
            if ((i & 7) == 0) {
                state ^= state >>> 12;
                state ^= state << 25;
                state ^= state >>> 27;
                word = state * 0x2545F4914F6CDD1DL;
            }
            out[i] = (byte) (data[i] ^ (word >>> ((i & 7) * 8)));
        }
        return out;
    }

    /**
     * Text encrypted with key, as Base64 on one line. decrypt(String, long) reads it back.
     */
    public static String encrypt(String text, long key) {
        byte[] bytes = xorStream(text.getBytes(StandardCharsets.UTF_8), key);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Reads back what encrypt(text, key) wrote (a server payload is keyed by its TimeStamp).
     * Null or text that is not Base64 gives null.
     */
    public static String decrypt(String data, long key) {
        if (data == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            return new String(xorStream(bytes, key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A crash or event log as it is stored in the analytics folder; decrypt(text, LOG_KEY) reads
     * it back.
     */
    public static String encryptLog(String content) {
        return encrypt(content, LOG_KEY);
    }

    /**
     * Text sent to the server as it is; decrypt(text, TEXT_KEY) reads it back.
     */
    public static String encryptText(String text) {
        return encrypt(text, TEXT_KEY);
    }

    /**
     * A request value signed with the request's timestamp and retry count: the value encrypted
     * with the key timestamp + retryCount, so decrypt(signature, timestamp + retryCount) reads it
     * back.
     */
    public static String buildSignature(String value, long timestamp, int retryCount) {
        return encrypt(value, timestamp + retryCount);
    }

    /**
     * The content section of a bundle (format 2); decryptBytes reads it back.
     */
    public static byte[] encryptBytes(byte[] data) {
        return xorStream(data, BUNDLE_KEY);
    }

    public static byte[] decryptBytes(byte[] data) {
        return xorStream(data, BUNDLE_KEY);
    }

    /**
     * The info section of a bundle (format 2); decodeText reads it back.
     */
    public static byte[] encodeText(String text) {
        return xorStream(text.getBytes(StandardCharsets.UTF_8), INFO_KEY);
    }

    public static String decodeText(byte[] data) {
        return new String(xorStream(data, INFO_KEY), StandardCharsets.UTF_8);
    }

    /**
     * The info and content sections of a format 1 bundle; decrypt(byte[]) and decryptToString
     * read them back.
     */
    public static byte[] encryptToBytes(String text) {
        return xorStream(text.getBytes(StandardCharsets.UTF_8), TEXT_KEY);
    }

    public static byte[] decrypt(byte[] data) {
        return xorStream(data, TEXT_KEY);
    }

    public static String decryptToString(byte[] data) {
        return new String(decrypt(data), StandardCharsets.UTF_8);
    }
}
