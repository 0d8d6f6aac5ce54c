/*
 * Static no-op versions of three of the four AppActivityManager callbacks; each takes the listener
 * as its first argument and ignores every argument.
 */
package app.common.core.text;

import app.color.picker.WhereClause;

/** {@link AppActivityManager} callbacks that do nothing. */
public final class ElementConsumer {

    public static void onColorAdded(AppActivityManager listener, WhereClause color, int index) {
    }

    public static void onColorUpdated(AppActivityManager listener, WhereClause color) {
    }

    public static void onColorRemoved(AppActivityManager listener, WhereClause color,
                                               int index) {
    }

}
