/*
 * Single-method callback receiving an Android View, a position and a checked flag.
 */
package app.db.callback;

import android.view.View;

public interface ViewCallback {
    void onItem(View view, int pos, boolean checked);
}
