package lib.io;

import java.io.Closeable;

/**
 * Closing streams in finally blocks.
 */
public final class IoUtils {

    /**
     * Closes each one that is not null; an exception while closing is ignored, and the rest are
     * still closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
