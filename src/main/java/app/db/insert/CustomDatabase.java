/*
 * Wraps one SQLite file that must already exist. open() attaches to it on demand, and insert,
 * builder, edit and select each give the current connection to a new builder bound to one table.
 * Builders made before open() or after close() get a null connection. close() also deletes the
 * sibling journal file.
 */
package app.db.insert;

import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.io.File;

import app.assets.io.FileDeleter;
import app.cache.JsonList;

public class CustomDatabase implements Closeable {

    public CustomDatabase(File dbFile) {
        this(dbFile, false);
    }

    public CustomDatabase(File dbFile, boolean autoOpen) {
        file = dbFile;
        // For a file app.db the journal is app.db-journal in the same directory.
        journal = new File(dbFile.getParent(), dbFile.getName() + "-journal");
        if (autoOpen) {
            open();
        }
    }

    public InsertBuilder insert(String table) {
        InsertBuilder builder = new InsertBuilder(database);
        builder.setTableName(table);
        return builder;
    }

    public void open() {
        // Repeated calls keep the first connection, and a missing file leaves database null.
        if (database == null && file.exists()) {
            // This flag alone opens read-write, with no localized collators.
            database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
    }

    public TableBuilder builder(String table) {
        TableBuilder insertBuilder = new TableBuilder(database);
        insertBuilder.tableName(table);
        return insertBuilder;
    }

    public TableEditor edit(String table) {
        TableEditor updateBuilder = new TableEditor(database);
        updateBuilder.table(table);
        return updateBuilder;
    }

    public TileSet<JsonList> select(String table) {
        TileSet<JsonList> builder = TileSet.of(database);
        builder.from(table);
        return builder;
    }

    @Override
    public void close() {
        // The null check lets close() run more than once; the journal is deleted only after the
        // connection is closed.
        if (database != null) {
            database.close();
            database = null;
            FileDeleter.delete(journal);
        }
    }

    public SQLiteDatabase database = null;

    public final File file;
    public final File journal;

}
