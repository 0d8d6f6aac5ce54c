/*
 * Two static helpers taking a WhereBuilder; both bodies are empty, so calls leave the builder
 * unchanged.
 */
package app.db.callback;

import app.db.insert.WhereBuilder;

public final class WhereHelpersKt {

    public static void addAnd(WhereBuilder builder, String column, String value) {}

    public static void addRange(WhereBuilder builder, String idColumn, long feedId, long itemId) {}
}
