/*
 * Three choices: none, all, or only one.
 */
package app.cache.codec.image;

public enum GbaColor {
    NONE,
    ALL,
    ONLY_ONE
}
