/*
 * Single-method callback that receives the clicked view, shaped like View.OnClickListener.
 */
package app.ui.dialog;

import android.view.View;

public interface ViewClickListener {
    void onClick(View view);
}
