package app.cache.codec.gba.color;

/**
 * An entry that may or may not hold an image yet.
 */
public interface AppActivityManager {
    boolean hasImage();
}
