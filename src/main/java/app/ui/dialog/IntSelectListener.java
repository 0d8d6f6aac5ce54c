/*
 * Callback that receives a single chosen int value.
 */
package app.ui.dialog;

public interface IntSelectListener  {
    void onIntSelected(int value);
}
