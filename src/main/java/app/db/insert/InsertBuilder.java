/*
 * Builds and runs one SQLite insert from column-to-literal pairs, then runs child builders in
 * insertion order. When children exist, execute opens a transaction before inserting.
 * executeChildren runs every child, marks the transaction successful and ends it, so a failing
 * child rolls back this row too. Children can have children of their own, giving a tree that runs
 * depth-first.
 */
package app.db.insert;

import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public final class InsertBuilder {
    public String tableName;
    public SQLiteDatabase db;
    /**
     * Ordered set that drops repeat adds of an equal builder; the children run after this
     * builder's own row.
     */
    public final java.util.LinkedHashSet<InsertBuilder> children;
    public final ConflictAlgorithm onConflict;
    /**
     * Maps each column to a ready-made SQL literal; insertion order keeps the column list and the
     * value list aligned.
     */
    public final Map<String, String> values;

    public InsertBuilder(final SQLiteDatabase db) {
        this(db, ConflictAlgorithm.REPLACE);
    }

    public final boolean execute() {
        // The transaction opened here is closed either by executeChildren or by the catch below.
        if (children.isEmpty() == false) {
            this.db.beginTransaction();
        }
        // With nothing to insert only the children run; if there are none, the result is false.
        if (this.values.isEmpty()) {
            return executeChildren();
        }
        String s = this.tableName;
        if (s == null || s.length() == 0) {
            return executeChildren();
        }

        String conflict = "";
        switch (this.onConflict) {
            case ROLLBACK:
                conflict = " or rollback";
                break;
            case ABORT:
                conflict = " or abort";
                break;
            case FAIL:
                conflict = " or fail";
                break;
            case IGNORE:
                conflict = " or ignore";
                break;
            case REPLACE:
                conflict = " or replace";
                break;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("insert");
        sql.append(conflict);
        sql.append(" into `");
        sql.append(this.tableName);
        sql.append("`");
        sql.append(" (");
        for (String column : this.values.keySet()) {
            sql.append("`" + column + "`,");
        }
        // Drops the trailing comma; values is non-empty here, so one exists.
        sql.deleteCharAt(sql.length() - 1);
        sql.append(") values(");
        for (String value : this.values.values()) {
            sql.append(value);
            sql.append(",");
        }
        sql.deleteCharAt(sql.length() - 1);
        sql.append(")");

        try {
            this.db.execSQL(sql.toString());
        } catch (RuntimeException e) {
            // The transaction ends without being marked successful, so it rolls back before the
            // exception propagates.
            if (children.isEmpty() == false) {
                this.db.endTransaction();
            }
            throw e;
        }
        // The children's result is ignored; true means this builder's own row was inserted.
        executeChildren();
        return true;
    }

    public final InsertBuilder addChild(InsertBuilder other) {
        // Keeps a builder from becoming its own child.
        if (this.equals(other)) {
            return this;
        }
        children.add(other);
        return this;
    }

    public final InsertBuilder setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public final InsertBuilder withNumber(String column, Number value) {
        // A null value is stored as 0, so withNumber("n", null) gives n=0.
        values.put(column, String.valueOf(value == null ? 0 : value));
        return this;
    }

    public final InsertBuilder withValue(String column, String value) {
        // Single quotes are doubled so the value stays a string literal
        values.put(column, "'" + (value == null ? "" : value).replace("'", "''") + "'");
        return this;
    }

    public InsertBuilder(SQLiteDatabase db, ConflictAlgorithm onConflict) {
        this.db = db;
        this.onConflict = onConflict;
        this.values = new LinkedHashMap();
        this.children = new LinkedHashSet();
    }

    /**
     * Returns true if any child inserted a row. It relies on the transaction begun by execute; a
     * throwing child skips setTransactionSuccessful, so endTransaction rolls it back.
     */
    public final boolean executeChildren() {
        boolean executed = false;
        if (this.children.isEmpty()) {
            return false;
        }
        try {
            for (InsertBuilder builder : this.children) {
                if (builder.execute()) {
                    executed = true;
                }
            }
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
        return executed;
    }
}
