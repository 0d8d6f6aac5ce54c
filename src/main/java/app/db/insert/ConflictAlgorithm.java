/*
 * Conflict clauses InsertBuilder can put into an insert; NONE adds no clause.
 */
package app.db.insert;

public enum ConflictAlgorithm {
    NONE,
    REPLACE,
    ROLLBACK,
    ABORT,
    FAIL,
    IGNORE
}
