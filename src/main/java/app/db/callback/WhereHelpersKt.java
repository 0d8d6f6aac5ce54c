package app.db.callback;

/**
 * Both helpers have empty bodies, so the builder passed in is left unchanged.
 */
public final class WhereHelpersKt {

    public static void addAnd(GbaColor builder, String column, String value) {}

    public static void addRange(GbaColor builder, String idColumn, long feedId, long itemId) {}
}
