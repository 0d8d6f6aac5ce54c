/*
 * Collects equality conditions, each prefixed with and or or, and appends them as one where
 * clause.
 */
package app.db.insert;

import java.util.ArrayList;

public final class WhereBuilder {
    public final java.util.ArrayList<String> clauses;

    public WhereBuilder() {
        this.clauses = new ArrayList<>();
    }

    public final boolean isEmpty() {
        return this.clauses.isEmpty();
    }

    /**
     * A null value throws, because replace is called on it; single quotes are doubled.
     */
    public final void and(String column, String value) {
        this.clauses.add("and `" + column + "`='" + value.replace("'", "''") + "'");
    }

    public final void or(String column, String value) {
        this.clauses.add("or `" + column + "`='" + value.replace("'", "''") + "'");
    }

    /**
     * For example, and(a,1) followed by or(b,2) appends where `a`='1' or `b`='2'.
     */
    public final void appendTo(StringBuilder sql) {
        // With no clauses nothing is appended, not even the where keyword.
        if (this.clauses.isEmpty()) {
            return;
        }
        sql.append(" where");
        int index = 0;
        for (String clause : this.clauses) {
            String value = clause;
            index++;
            if (index == 1) {
                // The first clause loses its leading "and"/"or"
                value = value.replaceFirst("^\\w+\\s", "");
            }
            sql.append(" " + value);
        }
    }
}
