/*
 * Lists five game versions plus an UNKNOWN constant, in fixed declaration order.
 */
package app.settings;

public enum GameVersion3 {
    EMERALD,
    RUBY,
    SAPPHIRE,
    FIRE_RED,
    LEAF_GREEN,
    UNKNOWN
}
