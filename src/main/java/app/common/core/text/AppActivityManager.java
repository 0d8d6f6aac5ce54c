/*
 * Callback contract for a WhereClause color that is added, updated, removed or moved at an index.
 */
package app.common.core.text;

import app.color.picker.WhereClause;

public interface AppActivityManager {

    void onColorAdded(WhereClause color, int index);

    void onColorUpdated(WhereClause color);

    void onColorRemoved(WhereClause color, int index);

    void onColorMoved(WhereClause color, int index);

}
