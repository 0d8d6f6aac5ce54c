/*
 * Callback that receives a selected position as an int.
 */
package app.main.core.dialog;

public interface OnSelectListener {
    void onSelect(int position);
}
