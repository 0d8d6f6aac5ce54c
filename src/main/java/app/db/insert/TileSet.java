/*
 * A fluent SELECT builder over one SQLite connection, whose generic type follows the requested
 * result type. from, where, limit and ofType only record state. execute() builds the SQL and reads
 * every row into an ExtensionFragment of column names to strings, collected in a JsonList. It then
 * converts that list according to resultType. emptyResult() supplies the value used when there is
 * no table or no row.
 */
package app.db.insert;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Type;
import java.util.HashSet;

import app.cache.JsonList;
import app.cache.ExtensionFragment;

import kotlin.jvm.internal.Intrinsics;

public final class TileSet<T> {

    public static final Companion COMPANION = new Companion();

    public static TileSet<JsonList> of(SQLiteDatabase sqlDb) {
        return COMPANION.create(sqlDb);
    }

    /**
     * Narrows the result to the first row, so the query ends in limit 1.
     */
    public TileSet<ExtensionFragment> first() {
        ofType(ExtensionFragment.class);
        limit(1);
        //noinspection unchecked
        return (TileSet<ExtensionFragment>) this;
    }

    /**
     * Only boolean.class, JsonList.class and ExtensionFragment.class are handled later; any other
     * type ends in IllegalArgumentException.
     */
    public <M> TileSet<M> ofType(Class<M> type) {
        this.resultType = type;
        //noinspection unchecked
        return (TileSet<M>) this;
    }

    /**
     * Zero or a negative value leaves out the limit clause; the constructor starts it at -1.
     */
    public TileSet<T> limit(int num) {
        this.limit = num;
        return this;
    }

    public TileSet<T> where(final String column, final String value) {
        where.and(column, value);
        return this;
    }

    public TileSet<T> from(final String tableName) {
        this.tableName = tableName;
        return this;
    }

    public T execute() {
        // With no table, no query runs and the empty value for the type is returned.
        if (TextUtils.isEmpty(tableName)) return emptyResult();
        final StringBuilder sb = new StringBuilder();
        sb.append("select ");
        // Listed columns are joined with commas and the trailing comma is removed, so {a, b} gives
        // a,b in HashSet order; with no columns the query selects *.
        if (!columns.isEmpty()) {
            for (String column : columns) {
                sb.append(column).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
        } else {
            sb.append("*");
        }
        sb.append(" from `").append(tableName).append("`");
        where.appendTo(sb);
        if (limit > 0) {
            sb.append(" limit ").append(limit);
        }
        final JsonList list = new JsonList();

        Object object = list;

        // Every column is read with getString, so numbers come back as text.
        final Cursor cursor = database.rawQuery(sb.toString(), null);
        while (cursor.moveToNext()) {
            final ExtensionFragment map = new ExtensionFragment();
            final int columnCount = cursor.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                map.put(cursor.getColumnName(i), cursor.getString(i));
            }
            list.put(map);
        }
        cursor.close();

        // Only the primitive boolean.class matches, and the result says whether any row came back.
        if (Intrinsics.areEqual(resultType, boolean.class)) {
            object = list.hasItems();
        } else if (Intrinsics.areEqual(resultType, JsonList.class)) {
            //noinspection unchecked
            return (T) list;
        } else if (Intrinsics.areEqual(resultType, ExtensionFragment.class)) {
            object = list.optWrapper(0);
            // When optWrapper finds no first row and gives null, an empty ExtensionFragment is
            // returned instead.
            if (object == null) {
                object = emptyResult();
            }
        } else {
            // Unsupported types reach emptyResult and throw, after the query has already run.
            object = emptyResult();
        }
        //noinspection unchecked
        return (T) object;
    }

    public T emptyResult() {
        Object object;
        if (Intrinsics.areEqual(resultType, boolean.class)) {
            object = false;
            //noinspection unchecked
            return (T) object;
        } else if (Intrinsics.areEqual(resultType, JsonList.class)) {
            object = new JsonList();
            //noinspection unchecked
            return (T) object;
        } else if (Intrinsics.areEqual(resultType, ExtensionFragment.class)) {
            object = new ExtensionFragment();
            //noinspection unchecked
            return (T) object;
        } else {
            throw new IllegalArgumentException("Unsupported result type");
        }
    }

    public TileSet(SQLiteDatabase sqlDb, Type resultType) {
        database = sqlDb;
        this.resultType = resultType;
        columns = new HashSet<>();
        where = new WhereBuilder();
        limit = -1;
    }

    public static final class Companion {

        public TileSet<JsonList> create(SQLiteDatabase sqlDb) {
            return new TileSet<>(sqlDb, JsonList.class);
        }

    }

    public final WhereBuilder where;
    public final HashSet<String> columns;
    public int limit;

    public SQLiteDatabase database;
    public String tableName;
    public Type resultType;

}
