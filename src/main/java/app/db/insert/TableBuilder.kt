/*
 * Collects column names with SQLite types through chained calls, then create() builds one CREATE
 * TABLE statement from them and runs it on the held database; a table name and at least one column
 * must be set first.
 */
package app.db.insert

import android.database.sqlite.SQLiteDatabase

class TableBuilder(
    var db: SQLiteDatabase
) {

    val columns = mutableMapOf<String, String>()
    var tableName: String? = null

    fun column(name: String, type: Class<*>) = addColumn(name, type, false)

    fun addColumn(name: String, clazz: Class<*>, primaryKey: Boolean): TableBuilder {
        // Matches on the lowercased Class.name, so primitive Int's "int" gives INTEGER; reusing a
        // name overwrites its earlier type.
        columns[name] =
            when (clazz.name.lowercase()) {
                "intger", "int" -> "INTEGER"
                "float" -> "REAL"
                else -> "TEXT"
            } + if (primaryKey) " UNIQUE PRIMARY KEY" else ""
        return this
    }

    fun tableName(tableName: String?) = apply { this.tableName = tableName }


    fun create(): Boolean {
        if (columns.isEmpty() or tableName.isNullOrEmpty()) {
            return false
        }

        val statement = StringBuilder()
            .append("create table `${tableName}` (")

        // mutableMapOf keeps insertion order, so columns appear in the order they were added.
        columns.forEach {
            statement.append("${it.key} ${it.value},")
        }

        // drop the trailing comma after the last column
        statement.deleteCharAt(statement.length - 1)
            .append(");")

        db.execSQL(statement.toString())

        return true
    }
}
