/*
 * Builds and runs one DELETE statement. table() and where() only record state, and delete() turns
 * them into SQL text and executes it on the given connection.
 */
package app.db.insert;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class TableEditor {

    public TableEditor table(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public TableEditor where(String column, String value) {
        where.and(column, value);
        return this;
    }

    public boolean delete() {
        if (TextUtils.isEmpty(tableName)) return false;
        // With no condition it returns false rather than clearing the whole table.
        if (where.isEmpty()) return false;
        final StringBuilder builder = new StringBuilder();
        // The table name is quoted in backticks.
        builder.append("delete from `").append(tableName).append("`");
        where.appendTo(builder);
        database.execSQL(builder.toString());
        return true;
    }

    public TableEditor(SQLiteDatabase sqlDb) {
        database = sqlDb;
        where = new WhereBuilder();
    }

    public final WhereBuilder where;
    public String tableName;
    public SQLiteDatabase database;

}
